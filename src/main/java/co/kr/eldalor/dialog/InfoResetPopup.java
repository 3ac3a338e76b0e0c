/*
 * Confirms a reset of the stored device information. OK asks the main activity to send a reset for
 * the stored MAC address and passes it two runnables. The first stops the service, clears the four
 * stored device values and, if the option dialog is alive, sends it message 1 and finishes with
 * RESULT_OK. The second only shows a toast and leaves the popup open. Cancel finishes with
 * RESULT_CANCELED. In state 3 on Android O or later, alternative texts are shown until a resume
 * finds the hotspot off.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

@SuppressWarnings("deprecation")
public class InfoResetPopup extends Activity implements OnClickListener {
	private ImageButton okButton;
	private ImageButton cancelButton;
	private TextView titleText;
	private TextView memoText;
	
	private SlinkPreferences appSettings = null;
	
	private ImageView empty1;
	private ImageView empty2;
	private ImageView empty3;
	private ImageView empty4;
	
	private Boolean showTitle = true;
	
	private void resetInfo() {
		SmartSearchMainActivity.instance.sendResetDevice(appSettings.getAvnMacAddress(), new Runnable() {
			
			@Override
			public void run() {
				SmartSearchMainActivity.hotspotController.stopSlinkService(false);
				appSettings.setProductKey("");
				appSettings.setAvnVersion("");
				appSettings.setAvnMacAddress("");
				appSettings.setAvnAccessMacAddress("");
				
				// When the option dialog is not alive, the data is still cleared, but this popup
				// neither sets a result nor finishes.
				if(OptionMainAlertDlg_portrait.instance != null)
				{
					// Message.obtain takes a message from the shared pool. The value what = 1 is
					// what the option dialog's handler receives.
					Message msg = Message.obtain();
					msg.what = 1;
					OptionMainAlertDlg_portrait.instance.handler.sendMessage(msg);
					setResult(RESULT_OK);
					finish();
				}
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				// The failure runnable shows the failed_avn_reset text and does not close the
				// popup, so OK can be pressed again.
				Toast.makeText(InfoResetPopup.this, getResources().getString(R.string.failed_avn_reset), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.info_reset_btnok:
            // The popup stays open after this call. Only the success runnable closes it, and only
            // when the option dialog exists.
            okButton.setSelected(true);
            resetInfo();
            break;
        case R.id.info_reset_btncancle:
            cancelButton.setSelected(true);
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inforesetpopup);
        appSettings = new SlinkPreferences(this);
        
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(100);

        LinearLayout layout = (LinearLayout)findViewById(R.id.authpopupmain);
		layout.setBackgroundColor(paint.getColor());

        
		okButton = (ImageButton) findViewById(R.id.info_reset_btnok);      
		okButton.setOnClickListener(this);
		
		cancelButton = (ImageButton) findViewById(R.id.info_reset_btncancle);      
		cancelButton.setOnClickListener(this);
		
		// These filler views get this activity as their listener below, but onClick has no case
		// for their ids.
		empty1 = (ImageView)findViewById(R.id.empty1);
		empty2 = (ImageView)findViewById(R.id.empty2);
		empty3 = (ImageView)findViewById(R.id.empty3);
		empty4 = (ImageView)findViewById(R.id.empty4);
		
		memoText = (TextView) findViewById(R.id.text2);
        titleText = (TextView) findViewById(R.id.text1);

		// State 3 on O or newer swaps in alternative title and memo texts. Clearing showTitle
		// makes each later onResume check the hotspot.
		if(appSettings.getState() == 3 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			titleText.setText(R.string.slink_option32);
			memoText.setText(R.string.slink_info_reset_memo_oreo);
			showTitle = false;
		}

		empty1.setOnClickListener(this);
		empty2.setOnClickListener(this);
		empty3.setOnClickListener(this);
		empty4.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        overridePendingTransition(0, 0);        
    }
    
    @Override
    protected void onResume() {
    	// Runs before super.onResume. While showTitle is false and the controller exists, a resume
    	// that finds the hotspot off restores the standard texts and sets showTitle back to true,
    	// which ends the check.
    	if(!showTitle) {
	    	if(SmartSearchMainActivity.hotspotController != null) {
	    		if(SmartSearchMainActivity.hotspotController.isHotspotOn() == false) {
					titleText.setText(R.string.slink_info_reset_title);
					memoText.setText(R.string.slink_info_reset_memo);
					showTitle = true;
	    		}
	    	}
    	}
    	
    	super.onResume();
    }

}
