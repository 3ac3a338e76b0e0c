/*
 * Shows a dimmed two-button popup with two lines of text from the slink_authpopup strings. Either
 * button stops the Slink service through the SlinkController singleton, calls the main activity's
 * enableMenuDelayed and closes the popup with no transition animation. The four empty image views
 * share the click listener but match no case, so taps on them are swallowed.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.DebugLog;

public class AUTHPopup extends Activity implements View.OnClickListener
{
	private DebugLog logger = new DebugLog();
	private TextView okLabel;
	private TextView cancelLabel;
	private TextView textLine1;
	private TextView textLine2;
	private ImageButton okButton;
	private ImageButton cancelButton;
	private ImageView emptyView1;
	private ImageView emptyView2;
	private ImageView emptyView3;
	private ImageView emptyView4;
	
	public AUTHPopup()
	{
	}
	
	/***************************************************************
	 * Framework Methods
	 ***************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LinearLayout layout = null;
		Paint paint = null;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authpopup);
		
		// transparent
		paint = new Paint();
		paint.setColor(Color.BLACK);
		// Alpha 100 of 255 on black gives about a 39% dark overlay, applied below as the root
		// layout's background colour.
		paint.setAlpha(100);
		
		layout = (LinearLayout)findViewById(R.id.authpopupmain);
		layout.setBackgroundColor(paint.getColor());
		
		okButton = (ImageButton)findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
	
		cancelButton = (ImageButton)findViewById(R.id.btnno);
		cancelButton.setOnClickListener(this);
		
		okLabel = (TextView)findViewById(R.id.textok);
		cancelLabel = (TextView)findViewById(R.id.textno);
		textLine1 =  (TextView)findViewById(R.id.text1);
		textLine2 =  (TextView)findViewById(R.id.text2);
		
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			okLabel.setText(R.string.slink_authpopup);
			cancelLabel.setText(R.string.slink_authpopup1);
			textLine1.setText(R.string.slink_authpopup2);
			textLine2.setText(R.string.slink_authpopup3);
		} else {
			okLabel.setText(R.string.slink_authpopup);
			cancelLabel.setText(R.string.slink_authpopup1);
			textLine1.setText(R.string.slink_authpopup2);
			textLine2.setText(R.string.slink_authpopup3);
		}
		
		emptyView1 = (ImageView)findViewById(R.id.empty1);
		emptyView2 = (ImageView)findViewById(R.id.empty2);
		emptyView3 = (ImageView)findViewById(R.id.empty3);
		emptyView4 = (ImageView)findViewById(R.id.empty4);
		
		// Registered so taps outside the buttons reach onClick, where no case matches them and
		// nothing happens.
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
	}

	/**
	 * Each static instance is null-checked before use; finish() is reached even when both are
	 * null, so the popup always closes.
	 */
	private void stopSlinkAndFinish()
	{
		SlinkController controller = null;
		SmartSearchMainActivity mainActivity = null;
		
		controller = SlinkController.instance;
		if (controller != null) {
			controller.stopSlinkService(false);
			logger.print("AUTHPopup slinkFinish");
		}
		
		mainActivity = SmartSearchMainActivity.instance;
		if (mainActivity != null) {
			mainActivity.enableMenuDelayed();
		}
		
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		overridePendingTransition( 0, 0);
	}
	
	/**
	 * Passing 0, 0 right after finishing suppresses the exit animation; onDestroy repeats it for
	 * the same reason.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition( 0, 0);
	}

	@Override
	public void onClick(View btn)
	{
		// Both buttons mark themselves selected and then run the same stop-and-close routine.
		switch (btn.getId())
		{
			case R.id.btnok:
			{
				okButton.setSelected(true);

				stopSlinkAndFinish();
				
				break;
			}
			
			case R.id.btnno:
			{
				cancelButton.setSelected(true);

				stopSlinkAndFinish();
				
				break;
			}
		}
	}
}
