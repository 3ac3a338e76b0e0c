/*
 * Shows a dimmed popup that asks the user to update and cannot be closed with Back. Both buttons
 * stop the Slink service through SlinkController.instance, close this popup and finish
 * SmartSearchMainActivity.instance when it is set. OK first opens the app's store page.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;

public class VersionCheckPopup extends Activity
 implements OnClickListener{

    private ImageButton okButton, noButton;
    private TextView  okText, noText,text1,text2;
    
    /**
     * stopSlinkService(true) runs only when the controller exists, but finish runs either way.
     */
    private void closeWithResult() {
    	if(SlinkController.instance != null)
    		SlinkController.instance.stopSlinkService(true);
    	finish();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(0, 0);
    }
    
    /**
     * The empty body swallows Back, so only a button closes the popup.
     */
    @Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnok:
			// The selected state shows the button as pressed while the store opens.
			okButton.setSelected(true);
			Intent intent = new Intent(Intent.ACTION_VIEW); // 패키지 사이트 연결
			intent.setData(Uri.parse("market://details?id=co.kr.eldalor.slink"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can open the store page; the popup still closes below.
			}
			// The store activity is started before this popup and the main activity finish.
			closeWithResult();
			if(SmartSearchMainActivity.instance != null)
				SmartSearchMainActivity.instance.finish();
			break;
		case R.id.btnno:
			noButton.setSelected(true);
			closeWithResult();
			// No break: control falls into default, which only breaks.
			if(SmartSearchMainActivity.instance != null)
				SmartSearchMainActivity.instance.finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioncheckpopup);
		
		Paint _dimPainter = new Paint();
    	_dimPainter.setColor(Color.BLACK);
    	_dimPainter.setAlpha(100);
    	LinearLayout panel = (LinearLayout) findViewById(R.id.versioncheckpopup);
		panel.setBackgroundColor(_dimPainter.getColor());
		
    	okButton = (ImageButton)findViewById(R.id.btnok);
    	okButton.setOnClickListener(this);
    	
    	noButton = (ImageButton)findViewById(R.id.btnno);
    	noButton.setOnClickListener(this);
    	
        okText = (TextView)findViewById(R.id.textok);
        noText = (TextView)findViewById(R.id.textno);
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
		
		okText.setText(R.string.slink_version_check);
		noText.setText(R.string.slink_version_check1);
		text1.setText(R.string.slink_version_check2);
		text2.setText(R.string.slink_version_check3);
             
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	overridePendingTransition(0, 0);
    }



	


}
