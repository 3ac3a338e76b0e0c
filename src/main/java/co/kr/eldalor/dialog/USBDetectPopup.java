/*
 * Shows a dimmed popup asking whether to start the Slink connection, and starts it on its own when
 * the user does not answer in time. A background thread counts seconds in mCount while the running
 * flag is set. OK requests the start through SmartSearchMainActivity.hotspotController and closes,
 * while No only closes. dismiss, onDestroy and the countdown share running and the thread t:
 * clearing running and interrupting t stops the count, so a closed popup does not start the
 * connection later.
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
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

public class USBDetectPopup extends Activity
 implements OnClickListener{

    private DebugLog logger = new DebugLog();
    private ImageButton okButton, noButton;
    private ImageView emptyView1, emptyView2, emptyView3, emptyView4;
    private TextView  okText, noText,text1,text2;
    private boolean running;
    private int mCount;
    Thread t;
    
    
	/**
	 * Each pass adds one to mCount and sleeps a second, so the check after the sleep first fires
	 * on the eleventh pass, about 11 seconds in. An interrupt cuts the sleep short, after which
	 * the loop sees running cleared and ends.
	 */
	private void startAutoConnect(){
		logger.print("startAutoConnect");
		t = new Thread(){
			@Override
			public void run() {
				while(running){
					mCount++;
					logger.print("startAutoConnect mCount : " + mCount);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// after more than 10 seconds without an answer, connect automatically
					if(running && mCount > 10){
						if(SmartSearchMainActivity.hotspotController != null)
							SmartSearchMainActivity.hotspotController.requestSlinkStart();
						
						dismiss();
						break;
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * running is cleared before the interrupt so the woken thread exits instead of resuming the
	 * count; the activity then closes with no exit animation.
	 */
	private void dismiss(){
		running = false;
		t.interrupt();
		finish();
	}
	

    
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(0, 0);
    }
    
    @Override
	public void onBackPressed() {
    	dismiss();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here: after the start request, control falls into the btnno case and dismisses.
		case R.id.btnok:
			if(SmartSearchMainActivity.hotspotController != null)
				SmartSearchMainActivity.hotspotController.requestSlinkStart();
		case R.id.btnno:
			dismiss();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoconnectpopup);
		
		running = true;
		
		// Alpha 100 out of 255 on black gives roughly a 39 percent dim; only the resulting color
		// is used.
		Paint _dimPainter = new Paint();
    	_dimPainter.setColor(Color.BLACK);
    	_dimPainter.setAlpha(100);
    	LinearLayout panel = (LinearLayout) findViewById(R.id.autoconnectpopupmain);
		panel.setBackgroundColor(_dimPainter.getColor());
		
    	okButton = (ImageButton)findViewById(R.id.btnok);
    	okButton.setOnClickListener(this);
    	
    	noButton = (ImageButton)findViewById(R.id.btnno);
    	noButton.setOnClickListener(this);
    	
        okText = (TextView)findViewById(R.id.textok);
        noText = (TextView)findViewById(R.id.textno);
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
		
		okText.setText(R.string.slink_usb_detect_popup);
		noText.setText(R.string.slink_usb_detect_popup1);
		text1.setText(R.string.slink_usb_detect_popup2);
		text2.setText(R.string.slink_usb_detect_popup3);
		
		emptyView1 = (ImageView)findViewById(R.id.empty1);
		emptyView2 = (ImageView)findViewById(R.id.empty2);
		emptyView3 = (ImageView)findViewById(R.id.empty3);
		emptyView4 = (ImageView)findViewById(R.id.empty4);
		
		// The four empty views share this listener, but their ids reach the default branch of
		// onClick, so tapping them does nothing.
		emptyView1.setOnClickListener(this);
		emptyView2.setOnClickListener(this);
		emptyView3.setOnClickListener(this);
		emptyView4.setOnClickListener(this);
		
		// The countdown starts only after every view and listener is in place.
		startAutoConnect();
        
    }
    
    @Override
    protected void onDestroy() {
    	// Stops the countdown here as well, for closes that do not go through dismiss.
    	running = false;
    	t.interrupt();
    	super.onDestroy();
    	overridePendingTransition(0, 0);
    }



	


}
