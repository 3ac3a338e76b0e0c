/*
 * Shows the installed app version beside the server version held in SocketRegistry.cachedPath and
 * offers a store link when the server is newer. onCreate binds the views with most of them hidden,
 * then checkVersion reads the installed versionName, aligns both strings with padVersion and picks
 * one of three states: update available, up to date, or latest version when the server number
 * parses to zero. Any exception during that comparison also selects the update state. Tapping the
 * store button opens the store page and disables the button for 1.2 seconds.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.DebugLog;

import java.util.StringTokenizer;

public class VersionActivity extends Activity
		implements OnClickListener {
	private Context context;
	private TextView updateVersionText;
	private TextView versionText;
	private TextView currentVersionText;
	private TextView textView2;
	private ImageButton versionImageButton;
	private ImageButton backButton = null;
	private ImageView imageView;
	/**
	 * Posts EnableButtonTask back on the thread that created the activity.
	 */
	private Handler handler = new Handler();
	private DebugLog logger = new DebugLog();

	/**
	 * true makes the button clickable and shows the server version text; false shows the button on
	 * a white background with no click listener, so tapping it does nothing. Returns 1 or 0 to
	 * match.
	 */
	private int setUpdateState(boolean navigate) {
		if (navigate) {
			versionImageButton.setVisibility(View.VISIBLE);
			versionImageButton.setOnClickListener(this);
			versionText.setText(R.string.slink_version_activity2);
			updateVersionText.setVisibility(View.VISIBLE);
			return 1;
		} else {
			versionText.setText(R.string.slink_version_activity3);
			versionImageButton.setBackgroundColor(Color.WHITE); 
			versionImageButton.setVisibility(View.VISIBLE);
			return 0;
		}
	}
	
	private void showLatestVersion() {
		versionText.setText(R.string.slink_version_activity5);
		versionImageButton.setBackgroundColor(Color.WHITE); 
		versionImageButton.setVisibility(View.VISIBLE);
	}

	private void checkVersion() {
		imageView.setVisibility(View.VISIBLE);
		// Stays null when the package lookup fails; the length() call below then throws inside the
		// try, and the catch selects the update state.
		String strCurVesion = null;
		try {
			PackageInfo i = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			strCurVesion = i.versionName;

		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		if (SlinkFlags.country == SlinkFlags.KOREA)
			currentVersionText.setText(context.getResources().getString(R.string.slink_version_activity4) + strCurVesion);
		else
			currentVersionText.setText(context.getResources().getString(R.string.slink_version_activity4) + strCurVesion);
		
		currentVersionText.setVisibility(View.VISIBLE);
		// Versions are compared part by part. The shorter string is still padded first, e.g. "1.2.3"
		// becomes "1.2.03", which compares the same.
		String strServerVersion = SocketRegistry.cachedPath;
		try {
			// Only the shorter string is padded, and equal lengths leave both unchanged. A null
			// cachedPath or current version throws here and lands in the catch.
			if ( SocketRegistry.cachedPath.length() > strCurVesion.length() ) // 서버버전과 현재버전 길이 비교
				strCurVesion = padVersion(strCurVesion);
			else if ( SocketRegistry.cachedPath.length() < strCurVesion.length() ) 
				strServerVersion = padVersion(strServerVersion);
			logger.print("versionEdit strCurVersion : "+strCurVesion);
			logger.print("versionEdit TCPUtil.VERSION_SERVER : "+SocketRegistry.cachedPath);
			// Example: "1.2.03" parses to 1203.
			int _serverVersion = parseVersion(strServerVersion);
			int _currentVersion = parseVersion(strCurVesion);

			// A server version that parses to zero shows the latest-version message without
			// comparing.
			if (_serverVersion != 0) {
				// Only a positive result from SlinkUpdateService.compareVersions shows the update
				// state.
				if (SlinkUpdateService.compareVersions(strServerVersion, strCurVesion) > 0)
					setUpdateState(true);
				else
					setUpdateState(false);
			} else { 
				showLatestVersion();

			}
		} catch (Exception e) { // 파싱 예외발생시 예외처리
			setUpdateState(true);
		}
	}
	

	/**
	 * Inserts "0" before the last character only for strings of exactly five characters, and
	 * returns other lengths unchanged. A null argument makes the StringBuffer constructor throw,
	 * which checkVersion's catch handles.
	 */
	private String padVersion(String strCurVesion) { // 버전 정보 길이 확장보정
		StringBuffer agentStr;
		if(strCurVesion != null){
			if( strCurVesion.length() == 5){
				agentStr = new StringBuffer(strCurVesion);
				agentStr.insert(strCurVesion.length()-1, "0");
				
			} else
				agentStr = new StringBuffer(strCurVesion);
		}
		else
			agentStr = new StringBuffer(strCurVesion);
		
		logger.print("versionEdit agentStr : "+agentStr.toString());
		return agentStr.toString();
	}

	/**
	 * Joins the dot-separated parts into one integer, so "1.10.2" becomes 1102, and null returns
	 * 0. A non-digit part, no digits at all, or a value past Integer.MAX_VALUE makes parseInt
	 * throw NumberFormatException.
	 */
	public int parseVersion(String version) { // 버전 값(멤버)을 한개의 수로 통일하는 역할.
		int result = 0;
		if (null != version) {
			StringTokenizer stringTokenizer = new StringTokenizer(version, ".");
			String strResult = "";

			while (stringTokenizer.hasMoreTokens()) {
				strResult += stringTokenizer.nextToken();
			}
			
			result = Integer.parseInt(strResult);
		}
		return result;
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_version:
			finish();
			break;
		case R.id.versiontimg:
			Intent intent = new Intent(Intent.ACTION_VIEW); // 패키지 사이트 연결
			intent.setData(Uri
					.parse("market://details?id=co.kr.eldalor.slink"));
			// When no app can open the store page the exception is dropped, and the button is
			// still disabled and re-enabled below.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			// Taps are ignored for 1200 ms until EnableButtonTask turns the button back on.
			versionImageButton.setEnabled(false);
			handler.postDelayed(new EnableButtonTask(), 1200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_popup);
		context = this;
		versionImageButton = (ImageButton) findViewById(R.id.versiontimg);
		// Stays hidden until checkVersion picks a state.
		versionImageButton.setVisibility(View.GONE);

		imageView = (ImageView) findViewById(R.id.img);
		imageView.setVisibility(View.GONE);
		currentVersionText = (TextView) findViewById(R.id.currentversiontext);
		currentVersionText.setVisibility(View.GONE);

		versionText = (TextView) findViewById(R.id.versiontext);

		backButton = (ImageButton) findViewById(R.id.page_back_version);
		backButton.setOnClickListener(this);

		updateVersionText = (TextView) findViewById(R.id.updateversiontext);
		updateVersionText.setVisibility(View.GONE);
		// Both branches build the same label from the resource string and cachedPath.
		if (SlinkFlags.country == SlinkFlags.KOREA)
			updateVersionText.setText(context.getResources().getString(R.string.slink_version_activity) + SocketRegistry.cachedPath);
		else
			updateVersionText.setText(context.getResources().getString(R.string.slink_version_activity) + SocketRegistry.cachedPath);
		textView2 = (TextView) findViewById(R.id.text2);
		textView2.setText(R.string.slink_version_activity1);
		// Runs last, once every view it touches is bound.
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}

	/**
	 * Re-enables the store button; onClick posts it after the 1200 ms delay.
	 */
	class EnableButtonTask implements Runnable {
		@Override
		public void run() {
			versionImageButton.setEnabled(true);
		}
	}

}
