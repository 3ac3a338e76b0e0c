/*
 * Shows a translucent popup that offers to open the notification listener settings, with all texts
 * taken from string resources. OK opens the system notification listener settings screen by its
 * action string, and either button then closes the popup with no animation. Taps on the four
 * filler views hit the default case and return without closing.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

public class NotificationAccessPopup extends Activity implements OnClickListener
{
	private ImageButton okButton;
	private ImageButton noButton;
	
	private TextView okText;
	private TextView noText;

	private TextView text1View;
	private TextView text2View;
	private ImageView empty1;
	private ImageView empty2;
	private ImageView empty3;
	private ImageView empty4;
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the two buttons reach the finish call after the switch. The default case returns
		// early, so filler taps keep the popup open.
		switch (v.getId())
		{
		case R.id.btnok:
			okButton.setSelected(true);
			
			// This action string is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
			Intent it = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			startActivity(it);
			break;
		case R.id.btnno:
			noButton.setSelected(true);
			break;
		default:
			return;
		}
		// Runs right after startActivity for OK, so the settings screen opens as this popup
		// closes.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_access_popup);

		// Black with alpha 100 out of 255, about 39% opaque, gives the dimmed backdrop.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		LinearLayout layout = (LinearLayout)findViewById(R.id.authpopupmain);
		layout.setBackgroundColor(paint.getColor());
		
		okButton = (ImageButton) findViewById(R.id.btnok);      
		okButton.setOnClickListener(this);
		noButton = (ImageButton) findViewById(R.id.btnno);      
		noButton.setOnClickListener(this);

		okText = (TextView) findViewById(R.id.textok);
		noText = (TextView) findViewById(R.id.textno);
		
		text1View = (TextView)findViewById(R.id.text1);
		text2View = (TextView)findViewById(R.id.text2);
		
		
		okText.setText(R.string.slink_noti_access);
		noText.setText(R.string.slink_noti_access1);
		text1View.setText(R.string.slink_noti_access2);
		text2View.setText(R.string.slink_noti_access3);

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
	protected void onDestroy()
	{
		super.onDestroy();
		overridePendingTransition(0, 0);
	}
}
