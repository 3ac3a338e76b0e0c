/*
 * Lets the user choose whether voice commands go to the blackbox or the smartphone, shown as a
 * pair of radio-style icons. The choice is stored as the string "blackbox" or "smartphone" under
 * the VoiceCMDSelector key in the default shared preferences. onCreate reads that value back to
 * set the icons, and each row click saves the new value and then redraws them.
 */
package co.kr.eldalor.blink;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

public class VoiceCmdSelectorActivity extends Activity implements View.OnClickListener,
																  View.OnTouchListener {
	
	private static final String TAG = VoiceCmdSelectorActivity.class.getSimpleName();
	
	private ImageView blackboxIcon = null;
	private ImageView smartphoneIcon = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "+++ ON CREATE +++");
		setContentView(R.layout.blink_activity_voice_cmd_selector);

		initViews();
		// initViews must run first, because refreshSelection sets images on the icon fields that
		// initViews assigns.
		refreshSelection();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "+++ ON DESTROY +++");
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
	
	private void refreshSelection() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// Falls back to "smartphone" when nothing is saved. Any stored value other than
		// "blackbox", compared ignoring case, also selects smartphone.
		final String state = sp.getString("VoiceCMDSelector", "smartphone");
		if (state.equalsIgnoreCase("blackbox")) {
			selectBlackbox();
		} else {
			selectSmartphone();
		}
	}
	
	private void initViews() {
		TextView tv_titlebar = (TextView) findViewById(R.id.tv_titlebar);
		tv_titlebar.setText("기기 설정");
		
		LinearLayout blackboxLayout = (LinearLayout) findViewById(R.id.layout_voice_cmd_blackbox);
		blackboxLayout.setOnClickListener(this);
		// Each row gets both listeners: the touch listener only tints the background, and the
		// click listener records the choice.
		blackboxLayout.setOnTouchListener(this);
		
		LinearLayout smartphoneLayout = (LinearLayout) findViewById(R.id.layout_voice_cmd_smartphone);
		smartphoneLayout.setOnClickListener(this);
		smartphoneLayout.setOnTouchListener(this);
		
		blackboxIcon = (ImageView) findViewById(R.id.iv_voice_cmd_blackbox);
		smartphoneIcon = (ImageView) findViewById(R.id.iv_voice_cmd_smartphone);
	}
	
	@Override
	public void onClick(View v) {
		// Rows are told apart by view id. Any other id is ignored, so nothing is saved or redrawn.
		switch (v.getId()) {
			case R.id.layout_voice_cmd_blackbox:
				saveSelection("blackbox");
				selectBlackbox();
				break;
			
			case R.id.layout_voice_cmd_smartphone:
				saveSelection("smartphone");
				selectSmartphone();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Marks blackbox as selected and smartphone as unselected; selectSmartphone does the reverse,
	 * so exactly one icon appears chosen.
	 */
	private void selectBlackbox() {
		blackboxIcon.setImageResource(R.drawable.radiobtn_s);
		smartphoneIcon.setImageResource(R.drawable.radiobtn_n);
	}
	
	private void selectSmartphone() {
		blackboxIcon.setImageResource(R.drawable.radiobtn_n);
		smartphoneIcon.setImageResource(R.drawable.radiobtn_s);
	}
	
	private void saveSelection(String desition) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("VoiceCMDSelector", desition);
		// commit writes to storage before returning, so a later refreshSelection reads the new
		// value.
		editor.commit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.argb(255, 206, 143, 53));
		} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		// Returning false leaves the event unconsumed, so onClick still fires; ACTION_DOWN
		// highlights the row and ACTION_UP or ACTION_CANCEL clears it.
		return false;
	}

}
