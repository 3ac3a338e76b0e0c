/*
 * Shows the splash layout for about one second, then finishes with a slide transition. Back
 * presses are ignored meanwhile.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import co.kr.eldalor.slink.R;

public class Splash extends Activity{
	
	
	@Override
	public void onBackPressed() {
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slink_main_splash_activity);

		// A Handler created without a looper binds to the main thread's looper, so handleMessage
		// runs on the UI thread.
		Handler hd = new Handler(){
			public void handleMessage(Message msg){
				Splash.this.finish();
					overridePendingTransition(android.R.anim.slide_in_left, R.anim.slide_out_right);
			}
		};
		hd.sendEmptyMessageDelayed(0, 1000);
	}
	
}
