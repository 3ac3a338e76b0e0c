/*
 * Popup that asks the user to register a CD key for the connected AVN. OK opens a registration URL
 * through UpdateChecker, carrying the "cdkey_url" extra, shows the main loading dialog and stores
 * AVN access state false. No stores true, clears the handler's accessAllowed flag, sends a packet
 * and stops the Slink session. If the popup is paused before either button is pressed, onPause
 * runs a cancel path that stops the service and opens the access-lock result popup.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.AvnCommandHandler;
import app.settings.SlinkPreferences;
import app.update.UpdateChecker;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.ForegroundTracker;
import co.kr.eldalor.util.DebugLog;

public class CdKeyConnectPopup extends Activity implements OnClickListener {

	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static CdKeyConnectPopup instance;

    private ImageButton okButton;
    private ImageButton noButton;
    
    private TextView okText;
    private TextView noText;
    private TextView text1View;
    private TextView text2View;
    
    private ImageView emptyView1;
    private ImageView emptyView2;
    private ImageView emptyView3;
    private ImageView emptyView4;

    /**
     * Set by either button before finish. finish triggers onPause, and without this flag onPause
     * would also run its cancel path.
     */
    private boolean actionTaken;
    /**
     * Null when the intent lacks the extra. String concatenation then appends the text "null" to
     * the URL.
     */
    private String cdKeyUrl;
    private DebugLog logger = new DebugLog();
	private UpdateChecker urlOpener;
	private Context context;
	private SlinkPreferences accessSession;
    
    /**
     * Static instances are skipped when null, so the popup always closes even if the controller or
     * the main activity is gone.
     */
    private void finishSlinkSession() {
        SlinkController controller = SlinkController.instance;
        if(controller != null) {
            controller.stopSlinkService(false);
            logger.print("AUTHPopup slinkFinish");
        }
        SmartSearchMainActivity instance = SmartSearchMainActivity.instance;
        if(instance != null) {
            instance.enableMenuDelayed();
        }
        finish();
    }

    /**
     * Returns ForegroundTracker's foreground state. onPause uses it to decide whether to bring up
     * the main activity.
     */
    public boolean isPackageInstalled(String string) {
    	return ForegroundTracker.getInstance().isForeground();
	}

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnok:
			actionTaken = true;
            // urlOpener is already set here, because it is created at the end of onCreate before
            // any click can arrive.
            urlOpener.downloadFromUrl("https://auth-server.example/authentication/register.aspx?authInfo="+cdKeyUrl);
            // SmartSearchMainActivity.loadingDialog is static and must already exist.
            SmartSearchMainActivity.loadingDialog.show();
            if(AvnCommandHandler.instance != null) {
                accessSession.setAvnAccessState(false);
                logger.print("access 확인");
            }
            this.finish();
			break;
		case R.id.btnno:
            actionTaken = true;
            if(AvnCommandHandler.instance != null) {
                Toast.makeText(this, context.getResources().getString(R.string.access_cancel), Toast.LENGTH_SHORT).show();
                logger.print("access 취소");
                accessSession.setAvnAccessState(true);
                AvnCommandHandler parser = AvnCommandHandler.instance;
                parser.accessAllowed = false;
                // buildPacket takes the byte values 17 and 16. ConnectAccessPopup sends the same
                // packet when the user refuses.
                parser.sendPacket(parser.buildPacket((byte) 17, (byte) 16));
            }
            // Unlike OK, No also stops the service and re-enables the main menu before closing.
            finishSlinkSession();
			break;
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authpopup);
        CdKeyConnectPopup.instance = this;
        this.context = this;
        Paint mainPaint = new Paint();
        mainPaint.setColor(Color.BLACK);
        mainPaint.setAlpha(100);
        LinearLayout mainLayout=(LinearLayout)findViewById(R.id.authpopupmain);
        mainLayout.setBackgroundColor(mainPaint.getColor());
        this.accessSession = new SlinkPreferences(this);
        this.cdKeyUrl = getIntent().getStringExtra("cdkey_url");

        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.btnno);
        noButton.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.textok);
        noText = (TextView) findViewById(R.id.textno);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
	    okText.setText(R.string.slink_authpopup);
	    noText.setText(R.string.slink_authpopup1);
	    text1View.setText(R.string.slink_cdkeypopup1);
	    text2View.setText(R.string.slink_cdkeypopup2);
	    
	    emptyView1 = (ImageView) findViewById(R.id.empty1);
	    emptyView2 = (ImageView) findViewById(R.id.empty2);
	    emptyView3 = (ImageView) findViewById(R.id.empty3);
	    emptyView4 = (ImageView) findViewById(R.id.empty4);
	    emptyView1.setOnClickListener(this);
	    emptyView2.setOnClickListener(this);
	    emptyView3.setOnClickListener(this);
	    emptyView4.setOnClickListener(this);
	    // A result code that starts with "err:40" (any case) retries with the authentication page
	    // and closes. A code shorter than six characters does not match.
	    UpdateChecker.ResultCallback resultCallback = new UpdateChecker.ResultCallback() {
			@Override
			public void onResult(String error_code, String status) {
				if(error_code.regionMatches(true, 0, "err:40", 0, 6)) {
					urlOpener.downloadFromUrl("https://auth-server.example/authentication/auth.aspx?authInfo="+cdKeyUrl);
		        	CdKeyConnectPopup.this.finish();
				}
			}
	    };
	    // The callback reads urlOpener, which is assigned here before any download can report a
	    // result.
	    this.urlOpener = new UpdateChecker(this.context, resultCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only while it still points here, so a newer popup's reference survives
        // this one's teardown.
        if(CdKeyConnectPopup.instance == this) {
            CdKeyConnectPopup.instance = null;
        }
        overridePendingTransition(0, 0);
    }
    
    @Override
	protected void onPause() {
        super.onPause();
        logger.print("access onPause");
        // Reached when the popup loses the foreground without a button press, for example when the
        // user switches away.
        if(!actionTaken) {
            SlinkController slinkController = SlinkController.instance;
            // Without both the controller and the AVN handler, the cancel path is skipped and
            // nothing else happens.
            if(slinkController != null && AvnCommandHandler.instance != null) {
                Toast.makeText(this, context.getResources().getString(R.string.access_cancel), Toast.LENGTH_SHORT).show();
                accessSession.setAvnAccessState(true);
                logger.print("access onDestroy 취소");
                // finish comes first and the service is stopped while the popup is closing. No
                // packet is sent on this path.
                finish();
                slinkController.stopSlinkService(false);

                // When the app is not in the foreground, the main activity is started in a new
                // task before the result popup.
                if(!this.isPackageInstalled("co.kr.eldalor.slink")) {
                    Intent intent = new Intent(context, SmartSearchMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                Intent resultIntent = new Intent(this, ConnectAccessLockResultPopup.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            }       
        }
    }
}
