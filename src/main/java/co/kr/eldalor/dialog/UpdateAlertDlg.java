/*
 * Shows a dimmed popup offering to download an update. OK asks SlinkController.instance, when
 * present, to download the update files and closes; No closes without downloading. onCreate closes
 * the popup at once when the app is not in the foreground, and every close skips the exit
 * animation.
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
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.ForegroundTracker;

public class UpdateAlertDlg extends Activity
 implements OnClickListener{

    private ImageButton okButton, noButton;
    private ImageView emptyView1, emptyView2, emptyView3, emptyView4;
    private TextView  okText, noText, text1, text2;
    
	/**
	 * Returns ForegroundTracker's foreground state; onCreate finishes the popup when it is false.
	 */
	public boolean isNetworkAvailable() {
		return ForegroundTracker.getInstance().isForeground();

	}
    
    @Override
    public void finish() {
    	super.finish();
    	// Passing zero for both animations turns off the exit transition.
    	overridePendingTransition(0, 0);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnok:
			if(SlinkController.instance != null){
				SlinkController.instance.downloadUpdateFiles();// 다운로드 시작
			}
			finish();
			break;
		case R.id.btnno:
			// The selected state shows the button as pressed before the popup closes.
			noButton.setSelected(true);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatedialog);
		
		Paint _dimPainter = new Paint();
    	_dimPainter.setColor(Color.BLACK);
    	_dimPainter.setAlpha(100);
    	LinearLayout panel = (LinearLayout) findViewById(R.id.internetloaddialog);
		panel.setBackgroundColor(_dimPainter.getColor());
		
    	okButton = (ImageButton)findViewById(R.id.btnok);
    	okButton.setOnClickListener(this);
    	
    	noButton = (ImageButton)findViewById(R.id.btnno);
    	noButton.setOnClickListener(this);
    	
        okText = (TextView)findViewById(R.id.textok);
        noText = (TextView)findViewById(R.id.textno);
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
		
		okText.setText(R.string.slink_update_alert);
		noText.setText(R.string.slink_update_alert1);
		text1.setText(R.string.slink_update_alert2);
		text2.setText(R.string.slink_update_alert3);
		
		emptyView1 = (ImageView)findViewById(R.id.empty1);
		emptyView2 = (ImageView)findViewById(R.id.empty2);
		emptyView3 = (ImageView)findViewById(R.id.empty3);
		emptyView4 = (ImageView)findViewById(R.id.empty4);
		
		// The four empty views share this listener, but their ids reach the default branch, so
		// taps on them do nothing.
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
		
		// Runs after the views are set up, so a launch while the app is in the background builds
		// the layout and then finishes right away.
		if(!isNetworkAvailable())
			finish();
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }


}
