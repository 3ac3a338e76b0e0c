/*
 * Asks the user to switch the hotspot on or off, sends them to the system tethering settings, and
 * watches until the hotspot state changes. onResume shows the layout only when the main activity
 * exists and the access-enter preference is set; otherwise it finishes. The intent's "process"
 * extra decides which layout is shown, which request code is used and which result is returned.
 * Pressing OK stores the current hotspot state in the controller's isInstalling field and starts
 * checkRunnable on a 500 ms cycle. The check repeats while the settings app is in front and the
 * state is unchanged. Once the state changes, it opens the main activity, stores the new state and
 * finishes.
 */
package co.kr.eldalor.dialog;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;
import app.tether.HotspotUtil;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

public class HotSpotAlert extends Activity implements OnClickListener
{
	private SlinkPreferences appSettings = null;
	
	private ImageButton okButton;
	private ImageButton noButton;
	
	/**
	 * Static, and set each time onCreate runs: the app's controller (a new one only when there is
	 * none), as the link services take it.
	 */
	public static SlinkController stateManager;
	
	public Boolean processEnabled = false;

	private DebugLog logger;
	private Handler handler;
	
	private Context context;
	
	private LinearLayout hotspotOnLayout;
	private LinearLayout hotspotOffLayout;
	
	@SuppressWarnings("deprecation")
	public boolean isTopPackage(String packageName) {
        boolean isTop = false;
        try
        {
	        Context mContext = getApplicationContext();
	        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> cnp = activityManager.getRunningTasks(1);
	        
	        if(cnp.get(0).topActivity.getPackageName().equals(packageName))
	        	isTop = true;
        }
        catch(IndexOutOfBoundsException e)
        {
        	isTop = false;
        }
        return isTop;
    }
	
	public Runnable checkRunnable = new Runnable()
	{
		public void run()
		{
			// The poll stops as soon as the settings app is no longer in front. If the user leaves
			// settings without toggling, nothing is opened.
			if(isTopPackage("com.android.settings"))
			{
				// isInstalling holds the hotspot state captured when OK was pressed. Equality
				// means the user has not toggled it yet, so the check is posted again 500 ms
				// later.
				if(SlinkController.instance.isInstalling == SlinkController.instance.isHotspotOn())
				{
					handler.postDelayed(checkRunnable, 500);
					logger.print("######### HotSpotCheckThread ########");
				}
				else
				{
					final Intent it = new Intent(context,SmartSearchMainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					logger.print("######### HotSpotCheckThread end ########");
					
					// Storing the new state makes it the baseline for any later comparison.
					SlinkController.instance.isInstalling = SlinkController.instance.isHotspotOn();
					
					stateManager.checkHotspotOn();
					handler.removeCallbacks(checkRunnable);
					finish();
				}
			}
			else
			{
				handler.removeCallbacks(checkRunnable);
			}
		}
	};
	
	HotspotUtil.Callback hotspotListener = new HotspotUtil.Callback()
	{
		@Override
		public void onResult(Boolean success)
		{			
		}
	};
	
	private void showHotspotLayout()
	{
		setContentView(R.layout.popup_hotspot_alert);
		
		final Intent intent = getIntent();
		if(intent != null)
		{
			// Without an intent or without the extra, processEnabled stays false and the off
			// layout is shown.
			processEnabled = intent.getBooleanExtra("process", false);
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		
		View root = findViewById(R.id.root);
		root.setBackgroundColor(paint.getColor());
		
		HotspotUtil hotspotUtil = new HotspotUtil(this, hotspotListener);
		
		hotspotOnLayout = (LinearLayout)findViewById(R.id.hotspot_on_layout);
		hotspotOffLayout = (LinearLayout)findViewById(R.id.hotspot_off_layout);
		
		if(processEnabled)
		{
			hotspotOnLayout.setVisibility(View.VISIBLE);
			hotspotOffLayout.setVisibility(View.GONE);
		}
		else
		{
			hotspotOnLayout.setVisibility(View.GONE);
			hotspotOffLayout.setVisibility(View.VISIBLE);
		}
		
		okButton = (ImageButton) findViewById(R.id.btnok);      
		okButton.setOnClickListener(this);
		
		noButton = (ImageButton) findViewById(R.id.btnno);      
		noButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.print("@@@@@@@@ resultCode : " + resultCode);

		// The result only mirrors the process extra: RESULT_OK when it was true, RESULT_CANCELED
		// otherwise. The settings screen's own resultCode is logged and otherwise ignored.
		setResult(processEnabled?RESULT_OK:RESULT_CANCELED);
				
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnok:
		{
			okButton.setSelected(true);
			
			Intent it = new Intent(Intent.ACTION_MAIN,null);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			// The platform tethering screen is opened by explicit component. The request code is
			// 200 when processEnabled is true and 300 otherwise.
			ComponentName cn = new ComponentName("com.android.settings","com.android.settings.TetherSettings");
			it.setComponent(cn);
			
			startActivityForResult(it,processEnabled?200:300);
	 		
			// Captures the pre-toggle hotspot state that checkRunnable compares against.
			stateManager.isInstalling = stateManager.isHotspotOn();
			// The handler is bound to the main thread in onCreate, so the poll keeps running while
			// this activity is paused behind the settings screen.
			handler.postDelayed(checkRunnable, 500);
			break;
		}
		case R.id.btnno:
			noButton.setSelected(true);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		if(appSettings == null) appSettings = new SlinkPreferences(this);

		logger = new DebugLog();
		
		handler = new Handler();
		
		// Reuses the shared controller when one exists. The static field is overwritten on every
		// create.
		stateManager = SlinkController.instance != null ? SlinkController.instance : new SlinkController(this);	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();				
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so setContentView and the button listeners are set again each time
		// the popup comes back to the front.
		if((SmartSearchMainActivity.instance != null) && appSettings.isAccessEnter())
		{
			showHotspotLayout();
		}
		else
		{
			finish();
		}
		
		// Returning to this popup cancels any pending poll, which ends the settings-watching loop.
		if(checkRunnable != null)
		{
			handler.removeCallbacks(checkRunnable);
		}
	}
}
