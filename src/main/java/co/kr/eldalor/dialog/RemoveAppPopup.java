/*
 * Asks the user to confirm removing another application, named by a fixed package string.
 * Confirming closes the popup and starts the system uninstall flow with an ACTION_DELETE intent;
 * declining only closes it. Both buttons and four surrounding image views share onClick. finish
 * and onDestroy remove the transition animation.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

public class RemoveAppPopup extends Activity implements View.OnClickListener{

	private ImageView emptyView1;
	private ImageView emptyView2;
	private ImageView emptyView3;
	private ImageView emptyView4;
	
	private ImageButton okButton;
    private ImageButton noButton;
    
    private TextView okText;
	private TextView noText;
	private TextView titleText;
	private TextView messageText;
	

	/**
	 * Builds a "package:" URI for ACTION_DELETE; the system then shows its own uninstall
	 * confirmation for that package.
	 */
	private void uninstallPackage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnok:
				okButton.setSelected(true);
				// finish() only schedules teardown, so the activity can still start the uninstall
				// intent in the same call.
				finish();
				uninstallPackage("slink.co.kr.eldalor.smartsearch");
				break;
			case R.id.btnno:
				noButton.setSelected(true);
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with PermissionPopup; this popup fills it with the removal strings.
		setContentView(R.layout.removepopup );

		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(100);	
		
		LinearLayout authpopupmain=(LinearLayout)findViewById(R.id.authpopupmain);
		authpopupmain.setBackgroundColor(mPaint.getColor());		
		
		okButton = (ImageButton) findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
		
		noButton = (ImageButton)findViewById(R.id.btnno);
		noButton.setOnClickListener(this);
		
		okText = (TextView)findViewById(R.id.textok);
		noText = (TextView)findViewById(R.id.textno);
		titleText = (TextView)findViewById(R.id.text1);
		messageText = (TextView)findViewById(R.id.text2);
		
		okText.setText(R.string.slink_remove_popup);
		noText.setText(R.string.slink_remove_popup1);
		titleText.setText(R.string.slink_remove_popup2);
		messageText.setText(R.string.slink_remove_popup3);		
		
		emptyView1=(ImageView)findViewById(R.id.empty1);
		emptyView2=(ImageView)findViewById(R.id.empty2);
		emptyView3=(ImageView)findViewById(R.id.empty3);
		emptyView4=(ImageView)findViewById(R.id.empty4);

		// These views carry none of the two button ids, so taps on them are ignored by onClick.
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0,0);
	}
	
}
