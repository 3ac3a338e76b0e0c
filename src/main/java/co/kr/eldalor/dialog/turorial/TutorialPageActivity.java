/*
 * Full-screen three-page tutorial. onCreate creates a LoadingDialog and starts run() on a new
 * thread. run queues a show message, builds a PagerView with three TutorialPageLayout pages and
 * the page dots, and wires the close button. It then queues one message that attaches the pager to
 * its container and another that dismisses the dialog. Page changes reported by the pager light
 * the matching dot, and closing stores that the tutorial was seen.
 */
package co.kr.eldalor.dialog.turorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;

import co.kr.eldalor.dialog.AccessTermsActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;

public class TutorialPageActivity extends Activity implements Runnable{

	Context context;
	public static TutorialPageActivity instance = null;

	/**
	 * Static, so dialogHandler reaches it by name; each onCreate replaces it.
	 */
	static public LoadingDialog loadingDialog;

	PagerView pager;
	View pages[] = new View[3];
	ImageView pointers[] = new ImageView[3];
	/**
	 * Index 0 holds the normal dot drawable and index 1 the selected one.
	 */
	int pointerDrawables[] = new int[2];
	LinearLayout pagerContainer;
	LinearLayout.LayoutParams pageParams;
	ImageButton closeButton;

	/**
	 * Close-button tracking: pressed says whether a release should close, and moveCount counts
	 * moves that strayed over 10 px from the down point.
	 */
	boolean pressed = false;
	int moveCount = 0;
	int downX = 0, downY = 0, lastX = 0, lastY = 0;

	Handler mainHandler = new Handler(Looper.getMainLooper());

	private PagerView.OnPageChangeListener createPageListener() {

		return new PagerView.OnPageChangeListener() {

			@Override
			public void onPageChanged(int which) {

				selectPage(which);
			}
		};
	}

	/**
	 * Shows the selected dot for the given page and the normal one for the others; which outside 0
	 * to 2 leaves all three normal.
	 */
	private void selectPage(int which) {

		for(int i=0; i<3; i++) {
			pointers[i].setBackgroundResource(i == which ? pointerDrawables[1] : pointerDrawables[0]);
		}
	}

	/**
	 * Opens the access terms screen with FLAG_ACTIVITY_NEW_TASK, started from this activity's
	 * context after finish has been called on it.
	 */
	class OpenTermsRunnable implements Runnable {

		@Override
		public void run() {
			Intent acceptTermsIntent = new Intent(context, AccessTermsActivity.class);
			acceptTermsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(acceptTermsIntent);
		}
	}

	private void setupCloseButton() {

		closeButton = (ImageButton) findViewById(R.id.help_close);

		closeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN :
					closeButton.setBackgroundResource(R.drawable.search_help_btn_end_s);
					pressed = true;
					moveCount = 0;
					downX = (int) motionEvent.getX();
					downY = (int) motionEvent.getY();
					lastX = (int) motionEvent.getX();
					lastY= (int) motionEvent.getY();
					break;
				case MotionEvent.ACTION_UP :
					// A release that still counts as a press marks the tutorial seen and closes;
					// in Korea, if access has not been entered, the terms screen opens 100 ms
					// later.
					if(pressed){
						SlinkPreferences preference = new SlinkPreferences(context);
						preference.setTutorial(true);
						instance.finish();
						if(SlinkFlags.country == SlinkFlags.KOREA && !preference.isAccessEnter()){
							mainHandler.postDelayed(new OpenTermsRunnable(), 100);
						}
					}
					// falls through to reset the button state
				case MotionEvent.ACTION_CANCEL :
					closeButton.setBackgroundResource(R.drawable.search_help_btn_end_n);
					pressed = false;
					moveCount = 0;
					break;
				// Once the button no longer reports pressed, each move over 10 px total from the
				// down point counts, and at 5 such moves the press is dropped so a later release
				// does nothing. While the button reports pressed, pressed is restored.
				case MotionEvent.ACTION_MOVE :
					lastX = (int) motionEvent.getX();
					lastY= (int) motionEvent.getY();
					if(!closeButton.isPressed()) {
						if(moveCount >= 5) {
							closeButton.setBackgroundResource(R.drawable.search_help_btn_end_n);
							pressed = false;
							moveCount = 0;
						} else {
							if(Math.abs(downX - lastX) + Math.abs(downY - lastY) > 10) {
								moveCount++;
							}
						}
					} else {
						pressed = true;
					}

					break;
				}

				return false;
			}
		});
	}

	/**
	 * Disables the close animation for every finish, including the one from the close button.
	 */
	public void finish() {

		super.finish();
		overridePendingTransition(0, 0);

	}

	/**
	 * Back also finishes SmartSearchMainActivity's current instance, closing both screens.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
		SmartSearchMainActivity.instance.finish();
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		instance = this;
		context = this;
		loadingDialog = new LoadingDialog(context, "", "",true, false,null);
		new Thread(this).start();
	}

	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}

	/**
	 * Created during field initialization on the main thread, so both handlers are bound to the
	 * main looper; run() sends to them from its worker thread.
	 */
	public Handler addViewHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			pagerContainer.addView(pager);
		}
	};

	public Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// what 1 shows the loading dialog and 2 dismisses it; other values do nothing.
			switch (message.what){
				case 1:
					if (loadingDialog != null){
						loadingDialog.show();
					}
					break;
				case 2:
					if (loadingDialog != null){
						loadingDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	public void run() {

		Message startMsg = Message.obtain();
		startMsg.what = 1;
		dialogHandler.sendMessage(startMsg);

		// Runs on the worker thread started in onCreate.
		pager = new PagerView(context, createPageListener());
		pagerContainer = (LinearLayout)findViewById(R.id.viewPager);
		pageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		for(int i=0; i<3; i++) {
			pages[i] = new TutorialItemLayout(context);
			pages[i].setLayoutParams(pageParams);
		}

		// Tutorial pages 1 to 3, added to the pager in this order.
		pages[0] = new TutorialPageLayout(context, 1);
		pages[1] = new TutorialPageLayout(context, 2);
		pages[2] = new TutorialPageLayout(context, 3);

		pointers[0] = (ImageView) findViewById(R.id.pagePointer_1);
		pointers[1] = (ImageView) findViewById(R.id.pagePointer_2);
		pointers[2] = (ImageView) findViewById(R.id.pagePointer_3);

		pointerDrawables[0] = R.drawable.st_menu_numbering_n;
		pointerDrawables[1] = R.drawable.st_menu_numbering_s;

		for(int i=0; i<3; i++) {
			pager.addView(pages[i]);
		}

		pager.setLayoutParams(pageParams);
		setupCloseButton();

		// Both messages go to the main looper's queue, so the dismiss queued after the attach is
		// handled only once the pager has been added.
		Message msg = Message.obtain();
		msg.what = 1;
		addViewHandler.sendMessage(msg);

		Message stopMsg = Message.obtain();
		stopMsg.what = 2;
		dialogHandler.sendMessage(stopMsg);

	}

}
