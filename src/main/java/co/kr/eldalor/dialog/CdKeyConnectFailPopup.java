/*
 * Popup shown after a CD-key authentication failure, with fixed texts. Both buttons run the same
 * shutdown: stop the Slink service, re-enable the main menu after a delay, and close. The third
 * text line is hidden, and four spacer images are registered as click targets. The finish override
 * and onDestroy both turn off the exit animation.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

public class CdKeyConnectFailPopup extends Activity implements OnClickListener{

	private ImageButton okButton;
    private ImageButton noButton;
    
    private TextView okText;
    private TextView noText;
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    
    private ImageView emptyView1;
    private ImageView emptyView2;
    private ImageView emptyView3;
    private ImageView emptyView4;
    
    private DebugLog logger = new DebugLog();
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    
    /**
     * The controller and the main activity are read from static instances and skipped when null,
     * so the popup still closes when either is missing.
     */
    private void finishAuthFlow() {
        SlinkController controller = SlinkController.instance;
        if(controller != null) {
            controller.stopSlinkService(false);
            logger.print("AUTHFailPopup slinkFinish");
        }
        SmartSearchMainActivity instance = SmartSearchMainActivity.instance;
        if(instance != null) {
            instance.enableMenuDelayed();
        }
        finish();
    }

	@Override
	public void onClick(View v) {
		// Only btnok and btnno act, and both lead to the same finishAuthFlow.
		switch(v.getId())
		{
		case R.id.btnok:
            okButton.setSelected(true);
            finishAuthFlow();
			break;
		case R.id.btnno:
            noButton.setSelected(true);
            finishAuthFlow();
			break;
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authfailpopup);
        // Alpha 100 of 255 on black gives 0x64000000, a translucent dark backdrop.
        Paint mainPaint = new Paint();
        mainPaint.setColor(Color.BLACK);
        mainPaint.setAlpha(100);
        LinearLayout mainLayout=(LinearLayout)findViewById(R.id.authpopupmain);
        mainLayout.setBackgroundColor(mainPaint.getColor());
        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.btnno);
        noButton.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.textok);
        noText = (TextView) findViewById(R.id.textno);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
        text3View = (TextView) findViewById(R.id.text3);
	    okText.setText(R.string.slink_authfail);
	    noText.setText(R.string.slink_authfail1);
	    text1View.setText(R.string.slink_cdkeyfail1);
	    text2View.setText(R.string.slink_cdkeyfail2);
	    // INVISIBLE keeps the line's space in the layout, so the other texts stay in place.
	    text3View.setVisibility(View.INVISIBLE);
	    emptyView1 = (ImageView) findViewById(R.id.empty1);
	    emptyView2 = (ImageView) findViewById(R.id.empty2);
	    emptyView3 = (ImageView) findViewById(R.id.empty3);
	    emptyView4 = (ImageView) findViewById(R.id.empty4);
	    // Setting a listener makes each spacer clickable. Their ids match no case in onClick, so a
	    // tap on them is consumed and does nothing.
	    emptyView1.setOnClickListener(this);
	    emptyView2.setOnClickListener(this);
	    emptyView3.setOnClickListener(this);
	    emptyView4.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }
}
