/*
 * Shows a translucent popup with two image buttons and four text labels filled from string
 * resources, and either button marks itself selected and closes the popup with no animation. The
 * four filler image views use this activity as their click listener, but onClick has no case for
 * them, so tapping them does nothing.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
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

public class FinishDownloadAlertDlg extends Activity implements OnClickListener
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
	
	/**
	 * Passing 0, 0 right after super.finish() drops the exit animation, so the popup disappears
	 * without a transition. onDestroy makes the same call again.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the two button ids have cases here. Taps from the filler views fall through the
		// switch, so the popup stays open.
		switch (v.getId())
		{
		case R.id.btnok:
			okButton.setSelected(true);
			finish();
			break;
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
		
		setContentView(R.layout.downloadfinishdialog);

		// The Paint only serves to build a colour: black with alpha 100 out of 255, about 39%
		// opaque, which becomes the dimmed backdrop behind the dialog.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		LinearLayout layout = (LinearLayout)findViewById(R.id.internetloaddialog);
		layout.setBackgroundColor(paint.getColor());
		
		okButton = (ImageButton) findViewById(R.id.btnok);      
		okButton.setOnClickListener(this);
		noButton = (ImageButton) findViewById(R.id.btnno);      
		noButton.setOnClickListener(this);

		okText = (TextView) findViewById(R.id.textok);
		noText = (TextView) findViewById(R.id.textno);
		
		text1View = (TextView)findViewById(R.id.text1);
		text2View = (TextView)findViewById(R.id.text2);
		
		
		okText.setText(R.string.slink_finish_download);
		noText.setText(R.string.slink_finish_download1);
		text1View.setText(R.string.slink_finish_download2);
		text2View.setText(R.string.slink_finish_download3);

		// Setting a listener makes these views clickable. Because onClick ignores their ids, they
		// take taps without closing the popup.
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
