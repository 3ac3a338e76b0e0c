/*
 * Runs a consent popup with two checkboxes, a select-all box, links to the full texts, and OK and
 * cancel buttons. OK succeeds only when both boxes are ticked: it stores consent in
 * SlinkPreferences, asks the main activity to send phone info and check write settings, closes,
 * and schedules follow-ups on a main-looper Handler. On first run the follow-up is a mode-setting
 * popup; otherwise it is a notification-access prompt and a start check that may begin a Slink
 * session. Cancel closes this popup together with the circle-menu and main activities, and back is
 * ignored, so one button must be used.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;

public class AccessTermsActivity extends Activity implements View.OnClickListener {
	// main area
	private ImageButton okButton = null;
	private ImageButton cancelButton = null;
	private ImageButton checkButton1 = null;
	private ImageButton checkButton2 = null;
	private ImageButton checkAllButton = null;
	private ImageView viewButton1 = null;
	private ImageView viewButton2 = null;
	private TextView termsText1 = null;
	private TextView termsText2 = null;
	private TextView termsText3 = null;
	private TextView termsText4 = null;
	private TextView termsText5 = null;
	private TextView termsText6 = null;
	private TextView termsText7 = null;
	private TextView termsText8 = null;
	private Drawable checkDrawable = null;
	/**
	 * Checkbox state is kept by parity: odd means unchecked and even means checked; onCreate
	 * starts each count at 1 and each tap on a single box adds one.
	 */
	private int check1Count;
	private int check2Count;
	/**
	 * Recomputed from the two box counts on every select-all tap rather than incremented.
	 */
	private int checkAllCount;
	/**
	 * Read through preferences(), including by runnables that run after acceptTerms has already
	 * called finish().
	 */
	private SlinkPreferences helper = null;
	/**
	 * Bound to the main looper so the delayed runnables run on the UI thread; what acceptTerms
	 * posts still runs after the finish() call that follows.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted 500 ms after StartCheckRunnable sees no controller or a hotspot that is off; it reads
     * hotspotController again when it runs.
     */
    class ServiceStartRunnable implements Runnable {
        @Override
        public void run() {
            SmartSearchMainActivity.hotspotController.requestSlinkStart();
        }
    }

    /**
     * Opens NotificationAccessPopup only when this package is not among the enabled notification
     * listeners; starting it from the application context needs FLAG_ACTIVITY_NEW_TASK.
     */
    class NotificationAccessRunnable implements Runnable {
		@Override
		public void run() {
			if (!isNotificationListenerEnabled()) {
				Intent intent = new Intent(getApplicationContext(), NotificationAccessPopup.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		}
	}

    /**
     * Scheduled instead of the notification and start-check runnables when the controller reports
     * a first run.
     */
    class ModeSettingRunnable implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent(getApplicationContext(), ModeSettingPopup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }
	
	/**
	 * With auto start on Android O or later, a missing controller or a hotspot that is off defers
	 * to ServiceStartRunnable, while a hotspot already on starts a session directly unless the
	 * service preference is set; before O only the service preference is checked. With auto start
	 * off, message 0 goes to the main activity's circleIconHandler. The remove-app check runs
	 * whenever the main activity exists, even without a hotspotController.
	 */
	class StartCheckRunnable implements Runnable {
		@Override
		public void run() {
			if (SmartSearchMainActivity.hotspotController != null) {
				if (preferences().isAutoStart()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (SlinkController.instance == null || !SlinkController.instance.isHotspotOn()) {
							handler.postDelayed(new ServiceStartRunnable(), 500);
						} else {
							if (!preferences().isUseService()) {
								SmartSearchMainActivity.hotspotController.startSlinkSession();
							}
						}
					} else {
						if (!preferences().isUseService()) {
							SmartSearchMainActivity.hotspotController.startSlinkSession();
						}
					}
				} else {
					if (SmartSearchMainActivity.instance != null) {
                        Message msg = Message.obtain();
                        msg.what = 0;
						SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
					}
				}
			}

			if (SmartSearchMainActivity.instance != null) {
				SmartSearchMainActivity.instance.showRemoveAppPopupIfInstalled();
			}
		}
	};
	
	public AccessTermsActivity() {
    	super();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		LinearLayout layout = null;
		Paint paint = null;
		
        super.onCreate(bundle);
        setContentView(R.layout.accessterms_popup);
		
		// transparent
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		
		layout = (LinearLayout) findViewById(R.id.accessterms_popup);
		layout.setBackgroundColor(paint.getColor());
		
		helper = new SlinkPreferences(AccessTermsActivity.this);

		// 1 is odd, so both boxes and select-all start unchecked.
		check1Count = 1;
		check2Count = 1;
		checkAllCount = 1;
		
		okButton = (ImageButton)findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
	
		cancelButton = (ImageButton)findViewById(R.id.btnno);
		cancelButton.setOnClickListener(this);
	
		checkButton1 = (ImageButton)findViewById(R.id.accesscheck1);
		checkButton2 = (ImageButton)findViewById(R.id.accesscheck2);
		checkAllButton = (ImageButton)findViewById(R.id.accesscheckall);
		viewButton1 = (ImageView)findViewById(R.id.accessview1);
		viewButton2 = (ImageView)findViewById(R.id.accessview2);
		checkButton1.setOnClickListener(this);
		checkButton2.setOnClickListener(this);
		checkAllButton.setOnClickListener(this);
		viewButton1.setOnClickListener(this);
		viewButton2.setOnClickListener(this);
		
		termsText1 = (TextView)findViewById(R.id.text1);
		termsText2 = (TextView)findViewById(R.id.text2);
		termsText3 = (TextView)findViewById(R.id.text3);
		termsText4 = (TextView)findViewById(R.id.text4);
		termsText5 = (TextView)findViewById(R.id.text5);
		termsText6 = (TextView)findViewById(R.id.text6);
		termsText7 = (TextView)findViewById(R.id.text7);
		termsText8 = (TextView)findViewById(R.id.text8);
		
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			termsText1.setText(R.string.slink_access_terms);
			termsText2.setText(R.string.slink_access_terms1);
			termsText3.setText(R.string.slink_access_terms2);
			termsText4.setText(R.string.slink_access_terms3);
			termsText5.setText(R.string.slink_access_terms4);
			termsText6.setText(R.string.slink_access_terms5);
			termsText7.setText(R.string.slink_access_terms6);
			termsText8.setText(R.string.slink_access_terms7);
		} else {
			termsText1.setText(R.string.slink_access_terms);
			termsText2.setText(R.string.slink_access_terms1);
			termsText3.setText(R.string.slink_access_terms2);
			termsText4.setText(R.string.slink_access_terms3);
			termsText5.setText(R.string.slink_access_terms4);
			termsText6.setText(R.string.slink_access_terms5);
			termsText7.setText(R.string.slink_access_terms6);
			termsText8.setText(R.string.slink_access_terms7);
		}

    }

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}

	/**
	 * Succeeds only when both counts are even; for example, counts 2 and 3 fail and show the
	 * slink_access_ment toast without closing. The hotspot state reset also needs the main
	 * activity to report the storage write permission.
	 */
	private boolean acceptTerms() {
		if (check1Count % 2 == 0 && check2Count % 2 == 0) {
			if (SmartSearchMainActivity.instance != null) {
				if(SmartSearchMainActivity.instance.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
					if (SmartSearchMainActivity.hotspotController != null) {
						SmartSearchMainActivity.hotspotController.resetHotspotState();
					}
				}
			}
			
			// On first run only the mode-setting popup is scheduled; otherwise the notification
			// prompt fires at 500 ms on API 18 and later, and the start check fires at 2000 ms.
			if (SlinkController.instance != null && SlinkController.instance.isFirstRun) {
                handler.postDelayed(new ModeSettingRunnable(), 500);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handler.postDelayed(new NotificationAccessRunnable(), 500);
                }

                handler.postDelayed(new StartCheckRunnable(), 2000);
            }

			// Consent is saved after the runnables are posted but before any of them runs, because
			// all are delayed.
			preferences().setAccess(true);
			if (SmartSearchMainActivity.instance != null) {
				SmartSearchMainActivity.instance.sendPhoneInfoDelayed();
			}
			finish();
			return true;
                    
		} else {
			Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.slink_access_ment), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Finishes this popup first, then the main activity if its static instance is set.
	 */
	private void exitApp() {
		finish();
		
		if(SmartSearchMainActivity.instance != null) {
			SmartSearchMainActivity.instance.finish();
		}
	}

	@Override
	public void onClick(View button) {
		Drawable cDrawable = null;
		Intent i = null;
		Activity activity = null;
		
        switch (button.getId()) {
        case R.id.btnok:
            okButton.setSelected(true);
    		// checkWriteSettings runs only after a successful accept, when this activity is
    		// already finishing.
    		if (acceptTerms() == true) {
    			if(SmartSearchMainActivity.instance != null) {
    				SmartSearchMainActivity.instance.checkWriteSettings();
    			}
    		}
            
            break;
            
        case R.id.btnno:
        	cancelButton.setSelected(true);
	        // Finishes whichever circle-menu activity is set, preferring
	        // CircleMenuMainActivity.sActivity, before exitApp closes this popup and the main
	        // activity.
	        activity = CircleMenuMainActivity.sActivity;
	        if (activity == null) {
	        	activity = BLE_CircleMenuMainActivity.mainActivity;
	        }
	        
	        if (activity != null) {
	        	activity.finish();
	        }
			
			exitApp();

            break;
            
        // Toggles box 1 by parity, then ticks select-all only if both counts are even; for
        // example, counts 1 and 2 become 2 and 2, so both boxes and select-all show ticked.
        case R.id.accesscheck1:
            check1Count++;
            if (check1Count % 2 == 0) {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
            } else { 
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
            }
            checkDrawable = cDrawable;
            checkButton1.setBackgroundDrawable(checkDrawable);

            if(check1Count % 2 == 0 && check2Count % 2 == 0) {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
            } else {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
            }
            checkDrawable = cDrawable;
            checkAllButton.setBackgroundDrawable(checkDrawable);
            
            break;
            
        // Mirrors box 1: toggles box 2, then recomputes the select-all image from both counts.
        case R.id.accesscheck2:
            check2Count++;
            if (check2Count % 2 == 0) {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
            } else { 
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
            }
            checkDrawable = cDrawable;
            checkButton2.setBackgroundDrawable(checkDrawable);

            if(check1Count % 2 == 0 && check2Count % 2 == 0) {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
            } else {
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
            }
            checkDrawable = cDrawable;
            checkAllButton.setBackgroundDrawable(checkDrawable);
            
            break;
            
        // Unticks both boxes when both are already ticked, and ticks both otherwise, resetting the
        // counts to 1 or 2 so parity stays consistent. For example, counts 4 and 3 are not both
        // even, so checkAllCount becomes 2 and both counts become 2.
        case R.id.accesscheckall:
            checkAllCount = (check1Count % 2 == 0 && check2Count % 2 == 0) ? 1 : 2;
            if (checkAllCount % 2 == 0) {
            	check1Count = 2;
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
                checkDrawable = cDrawable;
                checkButton1.setBackgroundDrawable(checkDrawable);
                
                check2Count = 2;
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
                checkDrawable = cDrawable;
                checkButton2.setBackgroundDrawable(checkDrawable);
                
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_s);
            } else { 
            	check1Count = 1;
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
                checkDrawable = cDrawable;
                checkButton1.setBackgroundDrawable(checkDrawable);
                
                check2Count = 1;
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
                checkDrawable = cDrawable;
                checkButton2.setBackgroundDrawable(checkDrawable);
                
                cDrawable = this.getResources().getDrawable(R.drawable.terms_popup_checkbox_n);
            }
            checkDrawable = cDrawable;
            checkAllButton.setBackgroundDrawable(checkDrawable);

            break;
            
		// The state extra, page1 or page2, tells AccessTermsSubActivity which text to load.
		case R.id.accessview1:
	        i = new Intent(this, AccessTermsSubActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.putExtra("state", "page1");
	        startActivity(i);            
			
			break;
			
        case R.id.accessview2:
	        i = new Intent(this, AccessTermsSubActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.putExtra("state", "page2");
	        startActivity(i);  
	        
	        break;
        }
    }

	/**
	 * The secure setting holds colon-separated component names of the form package/class, and a
	 * null value means none are enabled. Each entry containing this package name is split on '/'
	 * and needs a segment exactly equal to it, so com.example.app.extra/Svc does not match
	 * com.example.app.
	 */
	private boolean isNotificationListenerEnabled() {
		String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

		if (notificationListeners == null) return false;

		String[] notificationListenerList = notificationListeners.split(":");
		int counter = 0;
		boolean isNotificationListenerEnabled = false;

		for (counter = 0; counter < notificationListenerList.length; counter++) {
			if (notificationListenerList[counter].contains(getPackageName())) {
				String[] componentNameString = notificationListenerList[counter].split("/");

				for (int index = 0; index < componentNameString.length; index++) {
					if(componentNameString[index].equals(getPackageName())) {
						isNotificationListenerEnabled = true;
						break;
					}
				}
			}
		}

		return isNotificationListenerEnabled;
	}

	/**
	 * Left empty so the back key cannot dismiss the consent popup.
	 */
	@Override
	public void onBackPressed() {
	}

	private SlinkPreferences preferences() {
		return helper;
	}
}
