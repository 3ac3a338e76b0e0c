/*
 * Shows the installed version next to the version held in SocketRegistry.cachedPath and, when the
 * cached one is newer, offers an update button that opens the app's store page. onCreate hides the
 * button, the current-version line and the latest-version line. showCurrentVersion then reads the
 * package version, compares the two and lets showUpdateStatus reveal the right views. onTouch
 * swaps the button's pressed image, each click disables it for 1.2 seconds through a posted
 * runnable, and exit transitions are turned off.
 */
package co.kr.eldalor.blink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.slink.R;

import java.util.StringTokenizer;

public class BLinkVersionInfoActivity extends Activity implements OnClickListener, OnTouchListener{
	private ImageButton versionImage;
	private TextView currentVersionText;
	private TextView versionText;
	private TextView updateVersionText;
	
	/**
	 * Bound to the looper of the thread that creates the activity, so the re-enable runnable
	 * touches the button on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Returns 1 when the update button is made clickable and the latest-version line is shown, or
	 * 0 when only the up-to-date message is shown on a white button.
	 */
	private int showUpdateStatus(boolean newVersionExist) {
		int status = 0;
		
		if (newVersionExist) {
			status = 1;
			versionImage.setVisibility(View.VISIBLE);
			versionImage.setOnClickListener(this);
			versionImage.setOnTouchListener(this);
			versionText.setText("최신버전이 아닙니다.\n업데이트 할까요?");
			updateVersionText.setVisibility(View.VISIBLE);
		} else {
			versionText.setText("최신버전입니다");
			versionImage.setBackgroundColor(android.graphics.Color.WHITE);
			versionImage.setVisibility(View.VISIBLE);
		}

		return status;
	}
	
	private void showCurrentVersion() {		
		String newVersion = SocketRegistry.cachedPath;
		String curVersion = null;
		
		try {
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			curVersion = null;
		}
		
		currentVersionText.setText("현재 버전 : " + curVersion);
		currentVersionText.setVisibility(View.VISIBLE);
		
		// A positive result from compareVersions is taken to mean the cached version is newer than
		// the installed one.
		boolean newVersionExist = SlinkUpdateService.compareVersions(newVersion, curVersion) > 0;
		showUpdateStatus(newVersionExist);
	}
	
	/**
	 * Joins the dot-separated parts and reads them as one integer, e.g. "1.2.3" gives "123" and
	 * then 123. null gives 0, and a part that is not digits makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int parseVersion(String version) {
		int result = 0;
		
		if(version != null) {
			StringTokenizer tokenizer = new StringTokenizer(version, ".");
			String token = "";
			
			while(tokenizer.hasMoreTokens()) {
				token += tokenizer.nextToken();
			}
			
			result = Integer.parseInt(token);
		}
		
		return result;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.versiontimg) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			
			marketIntent.setData(Uri.parse("market://details?id=co.kr.eldalor.slink"));
			// If no app handles the market URI, the exception is dropped and only the button lock
			// below takes effect.
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
			}
			
			// Disabling blocks repeated taps from opening the store page again until the runnable
			// re-enables the button 1200 ms later.
			versionImage.setEnabled(false);		
			handler.postDelayed(new EnableButtonRunnable(), 1200);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blink_activity_version_info);
		
		versionImage = (ImageButton) findViewById(R.id.versiontimg);
		versionImage.setVisibility(View.GONE);
		
		currentVersionText = (TextView) findViewById(R.id.currentversiontext);
		currentVersionText.setVisibility(View.GONE);
		
		versionText = (TextView) findViewById(R.id.versiontext);
		
		updateVersionText = (TextView) findViewById(R.id.updateversiontext);
		updateVersionText.setVisibility(View.GONE);
		// Filled in now but stays hidden unless showUpdateStatus finds a newer version.
		updateVersionText.setText("최신 버전 : " + SocketRegistry.cachedPath);
		
		showCurrentVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0,0);
	}



	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		ImageView view = (ImageView) v;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setImageResource(R.drawable.upgrade_btn_s);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			view.setImageResource(R.drawable.upgrade_btn_n);
		}
		
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return result;
	}
	
	class EnableButtonRunnable implements Runnable {
		@Override
		public void run() {
			versionImage.setEnabled(true);
		}
	}

}
