/*
 * Shows a translucent popup with a close button and a don't-show checkbox. Checking the box stores
 * the current time in the preferences and closes the popup. The close button opens InAppActivity
 * and then closes.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;
import co.kr.eldalor.iab.InAppActivity;
import co.kr.eldalor.slink.R;

public class InAppCheckPopup extends Activity implements OnClickListener,OnCheckedChangeListener
{
	private ImageButton closeButton;
	private CheckBox dontShowCheck;
	
	private SlinkPreferences appSettings;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only checking the box records anything; unchecking does nothing. The popup finishes as
		// soon as the box is checked.
		if(isChecked)
		{
			// The stored value is the current epoch time in milliseconds, not a boolean.
			appSettings.setInAppDontShowPopup(System.currentTimeMillis());
			finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.inapp_check_btnno:
		{
			// InAppActivity is started before finish, so it opens on top while this popup closes.
			Intent intent = new Intent(InAppCheckPopup.this, InAppActivity.class);
			startActivity(intent);
			
			finish();
			
			break;
		}
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inappcheck_popup);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.accessterms_popup);
		layout.setBackgroundColor(paint.getColor());

		closeButton = (ImageButton) findViewById(R.id.inapp_check_btnno);      
		closeButton.setOnClickListener(this);
		
		dontShowCheck = (CheckBox)findViewById(R.id.check_dont_show);
		dontShowCheck.setOnCheckedChangeListener(this);
		
		// appSettings is assigned after the checkbox listener is set. This order works because the
		// listener fires only on a later user change, not on registration.
		appSettings = new SlinkPreferences(this);
	}	
}
