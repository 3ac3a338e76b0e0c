/*
 * Builds a settings screen whose rows either open other activities or toggle an accident-SMS flag
 * stored in SlinkPreferences. onCreate creates the preferences object, inflates the layout and
 * then wires each row to the activity's single onClick handler, which dispatches on view id. The
 * SMS row flips the flag only once every listed contact and messaging permission is granted.
 * Otherwise it triggers a permission request and leaves the flag unchanged. The check image
 * follows the stored flag after setup and after each successful toggle.
 */
package co.kr.eldalor.blink;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;

public class BLinkSettingActivity extends Activity implements OnClickListener {
	private static final String tag = BLinkSettingActivity.class.getSimpleName();
	
	private ImageButton backButton = null;
	private ImageView smsCheckImage;
	
	private SlinkPreferences settings = null;
	
	/**
	 * Contact and SMS/MMS permissions that must all be granted before the SMS row may change the
	 * flag; checkPermissions asks for the whole set at once.
	 */
	private String[] permissions = new String[]{
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.SEND_SMS,
			Manifest.permission.RECEIVE_SMS,
			Manifest.permission.RECEIVE_WAP_PUSH,
			Manifest.permission.RECEIVE_MMS
			};


	private void initViews() {
		TextView headerTitle = (TextView) findViewById(R.id.tv_titlebar);
		
		backButton = (ImageButton) findViewById(R.id.page_back_blackbox_setting);
		backButton.setOnClickListener(this);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_sms_check);
		linearLayout.setOnClickListener(this);
		smsCheckImage = (ImageView) findViewById(R.id.iv_sms_check);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_add_address);
		linearLayout.setOnClickListener(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_add_text);
		linearLayout.setOnClickListener(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_voice_command_selector);
		linearLayout.setOnClickListener(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_voice_command_list);
		linearLayout.setOnClickListener(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_version_info);
		linearLayout.setOnClickListener(this);
		
		linearLayout = (LinearLayout) findViewById(R.id.layout_help);
		linearLayout.setOnClickListener(this);
		
		// Reads settings, so the preferences object must exist before initViews runs; onCreate
		// builds it first for that reason.
		updateSmsCheckImage();
	}
	
	private void openActivity(Class activity) {
		Intent intent = new Intent(BLinkSettingActivity.this, activity);
		// SINGLE_TOP keeps a repeated tap from stacking a duplicate when the target activity is
		// already at the top of its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void updateSmsCheckImage() {
		if(settings.isAccidentState()) {
			smsCheckImage.setImageResource(R.drawable.slink_setup_cheek_s);
		} else {
			smsCheckImage.setImageResource(R.drawable.slink_setup_cheek_n);
		}
	}	
	
	/**
	 * A tap with all permissions granted flips the stored flag, e.g. true becomes false with the
	 * unchecked image. updateSmsCheckImage then reapplies the image from the stored value, so the
	 * view ends in line with preferences.
	 */
	private void toggleSmsCheck() {
		if(checkPermissions() == true) {
			if(settings.isAccidentState()) {
				smsCheckImage.setImageResource(R.drawable.slink_setup_cheek_n);
				settings.setAccidentState(false);
			} else {
				smsCheckImage.setImageResource(R.drawable.slink_setup_cheek_s);
				settings.setAccidentState(true);
			}
			
			updateSmsCheckImage();
		}
	}
	
	// Requests all permissions as soon as one of them is missing
	@SuppressLint("NewApi")
	public boolean checkPermissions()
	{
		// Stays false only if the loop never runs; with the six entries above it becomes true
		// after the first granted permission and is returned only when all six pass.
		boolean result = false;
		
		for(int i = 0; i < permissions.length; ++i) {
			int permissionResult = ContextCompat.checkSelfPermission(this, permissions[i]);
			if(permissionResult != PackageManager.PERMISSION_GRANTED) {
				// On the first missing entry this asks for the full array with request code 2 and
				// returns at once. The caller then skips the toggle, so the user must tap again
				// after granting.
				requestPermissions(permissions, 2);
				return false;
			}
			result = true;
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		Class activityClass = null;
		
		switch(v.getId()) {
		case R.id.page_back_blackbox_setting:
			finish();
			return;
		case R.id.layout_sms_check:
			toggleSmsCheck();
			return;
		// Both rows open the same contact screen.
		case R.id.layout_add_text:
		case R.id.layout_add_address:
			activityClass = AddContactActivity.class;
			break;
		case R.id.layout_voice_command_selector:
			activityClass = VoiceCmdSelectorActivity.class;
			break;
		case R.id.layout_voice_command_list:
			activityClass = VoiceCmdHelpActivity.class;
			break;
		case R.id.layout_version_info:
			activityClass = BLinkVersionInfoActivity.class;
			break;
		case R.id.layout_help:
			activityClass = BLinkHelpWebView.class;
			break;
		}
		
		// Ids not listed above leave activityClass null, so the tap does nothing.
		if(activityClass != null) {
			openActivity(activityClass);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "+++ ON CREATE +++");
		
		// Creates the preferences only once per instance; initViews below depends on it.
		if(settings == null) {
			settings = new SlinkPreferences(this);
		}
	
		setContentView(R.layout.blink_activity_setting);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(tag, "+++ ON DESTROY +++");
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
