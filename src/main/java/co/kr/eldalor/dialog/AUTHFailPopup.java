/*
 * Shows a dimmed two-button popup with text from the slink_authfail strings and a third line
 * showing SlinkController.extraParam as a MAC address. When the launching intent carries a
 * matching popup_type extra, the second and third lines are replaced by a model-name or
 * connected-version message. Either button stops the Slink service through the SlinkController
 * singleton, calls the main activity's enableMenuDelayed and closes the popup without a transition
 * animation. The four empty image views share the click listener but match no case in onClick, so
 * taps on them are caught and ignored.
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

import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.DebugLog;

public class AUTHFailPopup extends Activity implements View.OnClickListener
{
	private DebugLog logger = new DebugLog();
	private TextView okLabel;
	private TextView cancelLabel;
	private TextView textLine1;
	private TextView textLine2;
	private TextView textLine3;
	private ImageButton okButton;
	private ImageButton cancelButton;
	private ImageView emptyView1;
	private ImageView emptyView2;
	private ImageView emptyView3;
	private ImageView emptyView4;
	
	public AUTHFailPopup()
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
		Bundle extras = null;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authfailpopup);
		
		// transparent
		paint = new Paint();
		paint.setColor(Color.BLACK);
		// Opaque black with alpha 100 out of 255 gives a roughly 39% dark overlay; getColor() then
		// hands that ARGB value to the root layout as its background.
		paint.setAlpha(100);
		
		layout = (LinearLayout)findViewById(R.id.authpopupmain);
		layout.setBackgroundColor(paint.getColor());
		
		// Read here but used only after the default text is set, so the popup_type branch can
		// overwrite the default second and third lines.
		extras = getIntent().getExtras();
		
		okButton = (ImageButton)findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
	
		cancelButton = (ImageButton)findViewById(R.id.btnno);
		cancelButton.setOnClickListener(this);
		
		okLabel = (TextView)findViewById(R.id.textok);
		cancelLabel = (TextView)findViewById(R.id.textno);
		textLine1 =  (TextView)findViewById(R.id.text1);
		textLine2 =  (TextView)findViewById(R.id.text2);
		textLine3 =  (TextView)findViewById(R.id.text3);
		
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			okLabel.setText(R.string.slink_authfail);
			cancelLabel.setText(R.string.slink_authfail1);
			textLine1.setText(R.string.slink_authfail2);
			textLine2.setText(R.string.slink_authfail3);
			// extraParam is read straight from the static SlinkController field when the popup is
			// created; later changes to it are not reflected.
			textLine3.setText("Mac Address : " + SlinkController.extraParam);
		} else {
			okLabel.setText(R.string.slink_authfail);
			cancelLabel.setText(R.string.slink_authfail1);
			textLine1.setText(R.string.slink_authfail2);
			textLine2.setText(R.string.slink_authfail3);
			textLine3.setText("Mac Address : " + SlinkController.extraParam);
		}

		// With no extras, no popup_type, or an unknown popup_type, the default text set above
		// stays on screen.
		if (extras != null) {
			String popupType = extras.getString("popup_type");
			if (popupType != null) {
				if (popupType.equals("not_support_model")) {
					String productId = extras.getString("PRODUCT_ID");
					// Each listed product ID, for example F24A10 or F26A10, is replaced by a
					// display name; any other ID is shown unchanged after the model label.
					if (productId.equals("F24A00") || (productId.equals("F26A00"))) {
						productId = "푸조"; 
					} else if (productId.equals("F24A10") || (productId.equals("F26A10"))){
						productId = "시트로엥";
					} else if (productId.equals("F24A20") || (productId.equals("F26A20"))){
						productId = "포드&링컨";
					}
					textLine2.setText(R.string.slink_authfail4);
					textLine3.setText("모델명 : " + productId);
				} else if (popupType.equals("not_support_avn_version")) {
					textLine2.setText(R.string.slink_authfail5);
					// Whatever SocketRegistry.pendingPackage holds at creation time is shown as
					// the connected device's version.
					textLine3.setText("연결된 단말기 버전" + " : " + SocketRegistry.pendingPackage);
				}
			}
		}
		
		emptyView1 = (ImageView)findViewById(R.id.empty1);
		emptyView2 = (ImageView)findViewById(R.id.empty2);
		emptyView3 = (ImageView)findViewById(R.id.empty3);
		emptyView4 = (ImageView)findViewById(R.id.empty4);
		
		// These views have no case in onClick, so a tap on them reaches the listener and does
		// nothing.
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
	}

	/**
	 * Stops the service only if a SlinkController instance exists, then calls enableMenuDelayed on
	 * the main activity only if its static instance is set, and finally closes this popup in every
	 * case.
	 */
	private void stopSlinkAndFinish()
	{
		SlinkController controller = null;
		SmartSearchMainActivity mainActivity = null;
		
		controller = SlinkController.instance;
		if (controller != null) {
			controller.stopSlinkService(false);
			logger.print("AUTHFailPopup slinkFinish");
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
	 * Overridden as well as onDestroy so the popup closes without an exit animation whichever path
	 * calls finish().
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
		// OK and cancel take the same stop-and-close path; only the selected state of the pressed
		// button differs.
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
