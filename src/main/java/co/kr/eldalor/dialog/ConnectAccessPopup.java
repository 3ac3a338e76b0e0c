/*
 * Popup asking whether the connected AVN may access the app. onCreate keeps the product id, MAC
 * address and version from the extras, builds the message from SocketRegistry.statusText and posts
 * a notification through SlinkController. OK stores AVN access state false plus those three values
 * in SlinkPreferences. No stores true, clears the handler's accessAllowed flag, sends a packet and
 * stops the Slink service. Leaving without a choice runs the same refusal in onPause and then
 * shows the access-lock result popup.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.ForegroundTracker;
import co.kr.eldalor.util.DebugLog;

public class ConnectAccessPopup extends Activity implements OnClickListener {

    /**
     * Assigned in onCreate to the newest popup and readable from other classes.
     */
    public static ConnectAccessPopup instance;

    private ImageButton okButton;
    private ImageButton noButton;
    /**
     * Set by both buttons before finish. onPause, which finish triggers, skips its refusal path
     * when this is true.
     */
    private boolean actionTaken;
    private TextView okText;
    private TextView noText;
    private TextView text1View;
    private TextView text2View;
    
    private SlinkPreferences accessSession;
    private Context context;

    /**
     * Each of these stays null when the extras are missing, and that null is then passed to
     * SlinkPreferences on OK.
     */
    private String productId = null;
    private String macAddress = null;
    private String avnVersion = null;

    private DebugLog logger = new DebugLog();
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns ForegroundTracker's foreground state. onPause starts the main activity when it is
     * false.
     */
    public boolean isPackageInstalled(String string) {
    	return ForegroundTracker.getInstance().isForeground();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnok:
            actionTaken = true;
            // Without an AVN handler nothing is stored and OK just closes.
            if(AvnCommandHandler.instance != null) {
	            this.accessSession.setAvnAccessState(false);
	            logger.print("access 확인");
	            this.accessSession.setProductKey(this.productId);
	            this.accessSession.setAvnMacAddress(this.macAddress);            
	            this.accessSession.setAvnVersion(this.avnVersion);
	        }
			this.finish();
			break;
		case R.id.btnno:
            actionTaken = true;
            SlinkController controller = SlinkController.instance;
            // Needs both the controller and the handler. Otherwise No only closes the popup.
            if(controller != null && AvnCommandHandler.instance != null) {
	            Toast.makeText(this, context.getResources().getString(R.string.access_cancel), Toast.LENGTH_SHORT).show();
	            logger.print("access 취소");
	            this.accessSession.setAvnAccessState(true);
	            AvnCommandHandler parser = AvnCommandHandler.instance;
            	parser.accessAllowed = false;
            	parser.sendPacket(parser.buildPacket((byte) 17, (byte) 16));
	            controller.stopSlinkService(false);
	        }
			this.finish();
			break;
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_access_popup);
        ConnectAccessPopup.instance = this;
        this.context = this;
        this.accessSession = new SlinkPreferences(this);
        Paint mainPaint = new Paint();
        mainPaint.setColor(Color.BLACK);
        mainPaint.setAlpha(100);
        LinearLayout mainLayout=(LinearLayout)findViewById(R.id.authpopupmain);
        mainLayout.setBackgroundColor(mainPaint.getColor());

        // getExtras is null when nothing was attached, and the three fields then stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            this.productId = bundle.getString("PRODUCT_ID");
            this.macAddress = bundle.getString("AVN_MacAddress");
            this.avnVersion = bundle.getString("AVN_Version");
        }

        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.btnno);
        noButton.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.textok);
        noText = (TextView) findViewById(R.id.textno);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
        String blueToothNotSearch = this.context.getResources().getString(R.string.slink_connect_access_popup3);
        // SocketRegistry.statusText must be non-null here. Six known codes, two per label, are
        // replaced by a display label. Any other value is shown as received in front of the
        // message text.
        String productInfo = SocketRegistry.statusText;
        if(productInfo.equals("F24A00") || productInfo.equals("F26A00")) {
            productInfo = "푸조";
        } else if(productInfo.equals("F24A10") || productInfo.equals("F26A10")) {
            productInfo = "시트로엥";
        } else if(productInfo.equals("F24A20") || productInfo.equals("F26A20")) {
            productInfo = "포드&링컨";
        }
        // The country check chooses between two branches that set the same four texts.
        int lang = SlinkFlags.country;
        int ctry = SlinkFlags.KOREA;
        if(lang == ctry) {
            okText.setText(R.string.slink_connect_access_popup);
            noText.setText(R.string.slink_connect_access_popup1);
            text1View.setText(R.string.slink_connect_access_popup2);
            // For example, statusText "F26A20" becomes the third label. An unlisted code such as
            // "X1" is shown as "X1", a space, then the message.
            text2View.setText(productInfo + " " + blueToothNotSearch);
        } else {
            okText.setText(R.string.slink_connect_access_popup);
            noText.setText(R.string.slink_connect_access_popup1);
            text1View.setText(R.string.slink_connect_access_popup2);
            text2View.setText(productInfo + " " + blueToothNotSearch);
        }
        // SlinkController.instance must be non-null here, unlike the null-checked uses elsewhere
        // in this class.
        SlinkController.instance.notifyUser(this.context.getResources().getString(R.string.slink_connectaccess_message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }
    
    @Override
	protected void onPause() {
        super.onPause();
        logger.print("access onPause");
        if(!actionTaken) {
            SlinkController slinkController = SlinkController.instance;
            if(slinkController != null && AvnCommandHandler.instance != null) {
                Toast.makeText(this, context.getResources().getString(R.string.access_cancel), Toast.LENGTH_SHORT).show();
                this.accessSession.setAvnAccessState(true);
                AvnCommandHandler parser = AvnCommandHandler.instance;
            	parser.accessAllowed = false;
            	// Unlike CdKeyConnectPopup, this pause path also sends the packet to the AVN
            	// before stopping the service.
            	parser.sendPacket(parser.buildPacket((byte) 17, (byte) 16));
                logger.print("access onDestroy 취소");
                finish();
                slinkController.stopSlinkService(false);

                // When the app is not in the foreground, the main activity is brought up in a new
                // task first.
                if(!this.isPackageInstalled("co.kr.eldalor.slink")) {
                    Intent intent = new Intent(this.context, SmartSearchMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                }

                // Started last, so the access-lock notice opens after the service has been
                // stopped.
                Intent resultIntent = new Intent(this, ConnectAccessLockResultPopup.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            }       
        }
    }
}
