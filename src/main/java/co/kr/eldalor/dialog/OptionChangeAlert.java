/*
 * Shows a translucent full-screen alert with a fixed title and button labels and a second message
 * line picked from the integer "state" extra of the launching intent. onCreate binds both buttons
 * and four surrounding image views to the shared onClick. Either button marks itself selected and
 * closes the alert, and both finish and onDestroy turn off the transition animation. The static
 * instance field points at the live activity from onCreate until onDestroy clears it, so it is
 * non-null only while an alert exists.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

public class OptionChangeAlert extends Activity implements View.OnClickListener{
	
	public static OptionChangeAlert instance;
		
	private ImageView emptyView1;
	private ImageView emptyView2;
	private ImageView emptyView3;
	private ImageView emptyView4;
	
	private ImageButton okButton;
    private ImageButton noButton;
	
    private TextView text1View;
	private TextView text2View;
	private TextView okText;
	private TextView noText;	
	
	@Override
	public void onClick(View v) {
		// The four empty image views also route here, but their ids match neither case, so tapping
		// them leaves the alert open.
		switch(v.getId()) {
			case R.id.btnok:
				// Selecting the button just before finishing gives it its pressed look for the
				// closing frame.
				okButton.setSelected(true);	
				this.finish();	
				break;
			case R.id.btnno:
				noButton.setSelected(true);	
				this.finish();			
				break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionchangealert);		
		instance = this;
		
		// The Paint only serves to build the colour: black with alpha 100 of 255, roughly 39%
		// opaque. Its packed colour int then becomes the layout background, which dims whatever
		// lies beneath.
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(100);	
		
		LinearLayout authpopupmain=(LinearLayout)findViewById(R.id.optionchangealertlayout);
		authpopupmain.setBackgroundColor(mPaint.getColor());
				
		okButton = (ImageButton) findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
		
		noButton = (ImageButton)findViewById(R.id.btnno);
		noButton.setOnClickListener(this);
		
		okText = (TextView)findViewById(R.id.textok);
		noText = (TextView)findViewById(R.id.textno);
		text1View = (TextView)findViewById(R.id.text1);
		text2View = (TextView)findViewById(R.id.text2);
		
		okText.setText(R.string.slink_tethering_alert);
		noText.setText(R.string.slink_tethering_alert1);
		text1View.setText(R.string.option_change_alert);
		
		// The launching intent must carry extras, or getExtras() returns null here. A missing
		// "state" key reads as 0 and picks option_change_alert3. States 2 and 3 show the same
		// text, and any other value keeps the layout's own text in text2View.
		if(getIntent().getExtras().getInt("state")==0){ 
			text2View.setText(R.string.option_change_alert3);
		}else if(getIntent().getExtras().getInt("state")==1){ 
			text2View.setText(R.string.option_change_alert1);
		}else if(getIntent().getExtras().getInt("state")==3){ 
			text2View.setText(R.string.option_change_alert2);
		}else if(getIntent().getExtras().getInt("state")==2){ 
			text2View.setText(R.string.option_change_alert2);
		}
		
		emptyView1=(ImageView)findViewById(R.id.empty1);
		emptyView2=(ImageView)findViewById(R.id.empty2);
		emptyView3=(ImageView)findViewById(R.id.empty3);
		emptyView4=(ImageView)findViewById(R.id.empty4);
		
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing 0 for both animations removes the exit transition for this teardown path as well
		// as for finish().
		overridePendingTransition(0, 0);
		// Clearing the static reference ends its life together with the activity, so it does not
		// point at a destroyed screen.
		instance = null;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
}
