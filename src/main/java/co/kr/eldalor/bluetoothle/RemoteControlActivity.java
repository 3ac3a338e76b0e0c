/*
 * A translucent remote-control popup whose buttons each send one fixed command id through
 * AvnCommandHandler. Each command press vibrates for 50 ms. Then, if AvnCommandHandler.instance is
 * set, it builds a frame with buildAckWithId and passes it to sendSearchData; with no instance the
 * press only vibrates. Close and back skip the transition animation, and a static field points at
 * the open popup until it is destroyed.
 */
package co.kr.eldalor.bluetoothle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.avn.protocol.AvnCommandHandler;

import co.kr.eldalor.slink.R;

public class RemoteControlActivity extends Activity implements View.OnClickListener{

	Vibrator vibrator;
	ImageButton naviButton;
	ImageButton dmbButton;
	ImageButton channelUpButton;
	ImageButton channelDownButton;
	ImageButton volumeUpButton;
	ImageButton volumeDownButton;
	ImageButton lcdButton;
	ImageButton muteButton;
	ImageButton closeButton;
	TextView titleView;
	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points to this
	 * popup.
	 */
	public static RemoteControlActivity instance = null;
	
	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes the popup close with no transition; the call follows
		// finish so it applies to this close.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes the popup the same way, with no transition.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_remotecontrol_activity);
		
		Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Alpha 100 of 255 gives a translucent black dim behind the buttons.
        p.setAlpha(100);
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.remotocontrol);
        ll.setBackgroundColor(p.getColor());
		
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // The created object is not kept; the buttons reach the handler only through
        // AvnCommandHandler.instance.
        new AvnCommandHandler();
		
        closeButton = (ImageButton)findViewById(R.id.bt_remote_close);
		naviButton = (ImageButton)findViewById(R.id.bt_remote_navi);
		dmbButton = (ImageButton)findViewById(R.id.bt_remote_dmb);
		channelUpButton = (ImageButton)findViewById(R.id.bt_remote_ch_up);
		channelDownButton = (ImageButton)findViewById(R.id.bt_remote_ch_down);
		volumeUpButton = (ImageButton)findViewById(R.id.bt_remote_vol_up);
		volumeDownButton = (ImageButton)findViewById(R.id.bt_remote_vol_down);
		lcdButton = (ImageButton)findViewById(R.id.bt_remote_lcd);
		muteButton = (ImageButton)findViewById(R.id.bt_remote_mute);
		titleView = (TextView)findViewById(R.id.remote_title);
		
		closeButton.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		dmbButton.setOnClickListener(this);
		channelUpButton.setOnClickListener(this);
		channelDownButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);
		lcdButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		
		SpannableString ss = new SpannableString("SLink 리모컨");
	    // The span from 0 to 5 covers the five letters of "SLink", drawn in dark red (145, 0, 0).
	    // The text is appended after whatever the layout already shows in the title.
	    ss.setSpan(new ForegroundColorSpan(Color.rgb(145, 0, 0)), 0, 5, 0);// set color
	    titleView.append(ss);
	    
		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Close finishes at once, with no vibration and no command.
		case R.id.bt_remote_close: finish(); break;
		case R.id.bt_remote_navi: 
			// Every command case follows the same steps and differs only in the id passed to
			// buildAckWithId, so a new button needs its own case with its id.
			vibrator.vibrate(50); 
	        if (AvnCommandHandler.instance != null)
	        {
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(112);
	        	AvnCommandHandler.instance.sendSearchData(data);
	        }
			break;
		case R.id.bt_remote_dmb: 
			vibrator.vibrate(50); 
	        if (AvnCommandHandler.instance != null)
	        {
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(113);
	        	AvnCommandHandler.instance.sendSearchData(data);
	        }
			break;
		case R.id.bt_remote_ch_down: 
			vibrator.vibrate(50);
			if (AvnCommandHandler.instance != null)
			{
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(119);
	    		AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		case R.id.bt_remote_ch_up: 
			vibrator.vibrate(50); 
			if (AvnCommandHandler.instance != null)
			{
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(118);
	    		AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		case R.id.bt_remote_vol_down: 
			vibrator.vibrate(50); 
			if(AvnCommandHandler.instance != null)
			{
				byte[] data = AvnCommandHandler.instance.buildAckWithId(121);
				AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		case R.id.bt_remote_vol_up: 
			vibrator.vibrate(50); 
			if (AvnCommandHandler.instance != null)
			{
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(120);
	    		AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		case R.id.bt_remote_lcd: 
			vibrator.vibrate(50);
			if (AvnCommandHandler.instance != null)
			{
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(124);
	            AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		case R.id.bt_remote_mute: 
			vibrator.vibrate(50);
			if (AvnCommandHandler.instance != null)
			{
	        	byte[] data = AvnCommandHandler.instance.buildAckWithId(143);
	    		AvnCommandHandler.instance.sendSearchData(data);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if no newer popup has already replaced it.
		if (instance == this) {
			instance = null;
		}
		// Applies the same no-animation transition during destruction as finish and back.
		overridePendingTransition(0, 0);
	}
	
	
}
