/*
 * Lets the user pick wifi mode or bluetooth mode and applies the choice through the preferences
 * and the shared controller. On a first selection, when the mode-select flag is unset, it saves
 * the mode and the flag, then closes. It then schedules the notification access popup at 500 ms
 * and a start check at 2000 ms. On later selections, tapping the mode already set only closes the
 * popup. Switching modes stops the service, closes this popup and one open option dialog, and
 * requests a restart 1000 ms later. Bluetooth first opens the uninstall screen when the checked
 * package is installed. Back closes both this popup and the main activity.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;

public class ModeSettingPopup extends Activity implements OnClickListener
{
	private ImageButton wifiButton;
	private ImageButton bluetoothButton;
	
	private ImageView empty1;
	private ImageView empty2;
	private ImageView empty3;
	private ImageView empty4;
	
	private SlinkPreferences appSettings = null;
	
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static ModeSettingPopup instance;
	
	/**
	 * Guards against repeated taps. It is reset in onResume and onDestroy, so taps are ignored
	 * until the popup comes back to the foreground.
	 */
	private boolean busy = false;
	/**
	 * Main-looper handler used only for the delayed ShowSearchRunnable.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	private void finishAll()
	{
		finish();
		if(SmartSearchMainActivity.instance != null)
		{
			SmartSearchMainActivity.instance.finish();
		}	
	}
	
	private void applyModeAndClose()
	{
		// Stops the service now and leaves the restart to closeRunnable. That runnable runs on the
		// static handler 1000 ms later, even though this popup is finishing.
		if(SlinkController.instance != null)
			SlinkController.instance.stopSlinkService(false);
		handler2.postDelayed(closeRunnable, 1000);
		finish();
		// Only one option dialog is finished. The portrait one takes precedence when both
		// instances exist.
		if(OptionMainAlertDlg_portrait.instance != null) {
			OptionMainAlertDlg_portrait.instance.finish();
		} else if(BLE_OptionMainAlertDlg_portrait.instance != null) {
			(BLE_OptionMainAlertDlg_portrait.instance).finish();
		}
	}
	
	/**
	 * Runs 2000 ms after a first selection. With auto start on Android below O, it starts the
	 * session at once. On O and later, it starts the session when the hotspot is on and the
	 * use-service setting is off, or asks for a start 500 ms later when the hotspot is off.
	 * Without auto start, it sends what = 0 to the main activity's circle icon handler. In every
	 * case, it then asks the main activity about its remove-app popup.
	 */
	class ModeCheckRunnable implements Runnable
	{
		public void run()
		{
			if(SmartSearchMainActivity.hotspotController != null)
			{
				if(appSettings.isAutoStart())
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
					{
						SmartSearchMainActivity.hotspotController.startSlinkSession();
					}
					else
					{
						if(!SlinkController.instance.isHotspotOn())
						{
							handler.postDelayed(new ShowSearchRunnable(), 500);
						}
						else
						{
							if(!appSettings.isUseService())
								SmartSearchMainActivity.hotspotController.startSlinkSession();
						}
					}
				}
				else
				{
					if(SmartSearchMainActivity.instance != null)
					{
						Message msg = Message.obtain();
						msg.what = 0;
						SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
					}
				}
			}
			
			if(SmartSearchMainActivity.instance != null)
			{
				SmartSearchMainActivity.instance.showRemoveAppPopupIfInstalled();
			}
		}
	}
	
	class ShowSearchRunnable implements Runnable
	{
		public void run()
		{
			SmartSearchMainActivity.hotspotController.requestSlinkStart();
		}
	}
	
	class LaunchSettingsRunnable implements Runnable
	{
		/**
		 * Uses the application context with FLAG_ACTIVITY_NEW_TASK because it runs after this
		 * popup has finished. Starting an activity from a non-activity context requires a new
		 * task.
		 */
		public void run()
		{
			Intent it = new Intent(getApplicationContext(), NotificationAccessPopup.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(it);
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Static, so posted runnables outlive this instance. closeRunnable removes itself after
	 * requesting the start, and does nothing when no controller exists.
	 */
	private static Handler handler2 = new Handler();
	public static Runnable closeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(SlinkController.instance != null) {
				SlinkController.instance.requestSlinkStart();
				handler2.removeCallbacks(closeRunnable);
			}
		}
	};
	
	@Override
	public void onBackPressed()
	{
		finishAll();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.btnwifi:
			// The button is marked selected before the busy check, so an ignored repeat tap still
			// changes its look.
			wifiButton.setSelected(true);
			
			if(busy) return;
			busy = true;
						
			// Once a mode has been selected, tapping the current mode only closes the popup.
			// Tapping the other mode saves it, stops the service and schedules the restart.
			if(appSettings.isModeSelect())
			{
				if(!appSettings.isSlinkMode())
				{
					appSettings.setSlinkMode(true);
					SlinkController.instance.serviceBoxEnabled = true;

					applyModeAndClose();
				}
				else
				{
					finish();
				}				
			}
			else
			{
				// First selection: the mode and the select flag are saved before finish. The two
				// delayed runnables then run on the static handler after the popup is gone.
				appSettings.setSlinkMode(true);
				SlinkController.instance.serviceBoxEnabled = true;
				appSettings.setModeSelect(true);
				
				finish();
				
				handler2.postDelayed(new LaunchSettingsRunnable(), 500);
				
				handler2.postDelayed(new ModeCheckRunnable(), 2000);
			}
			
			break;
		case R.id.btnbluetooth:
			bluetoothButton.setSelected(true);

			if(busy) return;
			busy = true;
			
			// The separate BLE app is uninstalled first if it is present
			if(getPackageManager().getLaunchIntentForPackage("co.kr.eldalor.slink_BLE") != null) {
				Uri packageURI = Uri.parse("package:co.kr.eldalor.slink_BLE");
				Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// busy stays true after the uninstall screen is opened, so this popup ignores
				// further taps until it resumes.
				startActivity(intent);
			}
			else {
				// Mirrors the wifi branch with the mode set to false.
				if(appSettings.isModeSelect())
				{
					if(appSettings.isSlinkMode())
					{
						appSettings.setSlinkMode(false);
						SlinkController.instance.serviceBoxEnabled = false;

						applyModeAndClose();
					}
					else
					{
						finish();
					}
				}
				else
				{
					appSettings.setSlinkMode(false);
					SlinkController.instance.serviceBoxEnabled = false;
					appSettings.setModeSelect(true);

					finish();
					
					handler2.postDelayed(new LaunchSettingsRunnable(), 500);
					
					handler2.postDelayed(new ModeCheckRunnable(), 2000);
				}
			}
			
			break;
			
		default:
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modesettingpopup);

        Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);

        LinearLayout layout = (LinearLayout)findViewById(R.id.authpopupmain);
		layout.setBackgroundColor(paint.getColor());
		
		appSettings = new SlinkPreferences(this);
		
		// Published before the views are wired, so other code sees this popup as soon as it is
		// created.
		instance = this;

        wifiButton = (ImageButton) findViewById(R.id.btnwifi);      
        wifiButton.setOnClickListener(this);
        bluetoothButton = (ImageButton) findViewById(R.id.btnbluetooth);      
        bluetoothButton.setOnClickListener(this);
		TextView okText = (TextView)findViewById(R.id.textwifi);
		TextView noText = (TextView)findViewById(R.id.textbluetooth);

		TextView text1View = (TextView)findViewById(R.id.text1);
		TextView text2View = (TextView)findViewById(R.id.text2);
		
		empty1 = (ImageView)findViewById(R.id.empty1);
		empty2 = (ImageView)findViewById(R.id.empty2);
		empty3 = (ImageView)findViewById(R.id.empty3);
		empty4 = (ImageView)findViewById(R.id.empty4);
		empty1.setOnClickListener(this);
		empty2.setOnClickListener(this);
		empty3.setOnClickListener(this);
		empty4.setOnClickListener(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing busy here re-enables the buttons after the popup returns to the front, for
        // example from the uninstall screen.
        busy = false;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        overridePendingTransition(0, 0);
        
        busy = false;
    }

}
