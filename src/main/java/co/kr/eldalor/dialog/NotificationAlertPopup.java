/*
 * Activity for a settings screen with three notification rows (kakaoLayout, emailLayout,
 * calendarLayout), each with an on/off toggle and a TTS sub-toggle. onCreate binds the views,
 * installs the click handlers, then calls refreshViews once. refreshViews reads all six flags plus
 * privacy mode from SlinkPreferences, paints the rows, and then hands off to applyTheme, whose
 * drawables are set last and so override most of what was painted before. Each click handler first
 * requires notification-listener access and refuses changes in privacy mode. It then writes the
 * new flag to SlinkPreferences, repaints only its own row, and asks
 * OptionMainAlertDlg_portrait.instance, when present, to reload its alert settings.
 */
package co.kr.eldalor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

/**
 * Also serves as the click listener for the back button; the six row toggles get their own
 * anonymous listeners in bindClickListeners.
 */
public class NotificationAlertPopup extends Activity implements OnClickListener {

	/**
	 * Set to this in onCreate; every resource lookup and the NotificationAccessPopup intent go
	 * through it, so it must be assigned before refreshViews or any handler runs.
	 */
	private Context context;
	/**
	 * Created in onCreate; in this class it is only used by onPause.
	 */
	private DebugLog logger;
	/**
	 * The sixteen labels are filled from slink_noti_alert..slink_noti_alert15 in onCreate. Pairs
	 * 5/6, 10/11 and 15/16 are recoloured with the on/off state of the first, second and third row
	 * respectively.
	 */
	private TextView notiAlertText1, notiAlertText2, notiAlertText3, notiAlertText4;
	private TextView notiAlertText5, notiAlertText6, notiAlertText7, notiAlertText8;
	private TextView notiAlertText9, notiAlertText10, notiAlertText11, notiAlertText12;
	private TextView notiAlertText13, notiAlertText14, notiAlertText15, notiAlertText16;
	/**
	 * The views belong to each instance. Each onCreate points them to that instance's layout.
	 */
	private ImageButton backButton;
	/**
	 * Three header icons, one per row; applyTheme switches each between its normal and its _d
	 * drawable.
	 */
	private ImageView notiIcon1, notiIcon2, notiIcon3;
	private ImageView kakaoBtn, kakaoTtsBtn, kakaoTtsBg;
	private ImageView emailBtn, emailTtsBtn, emailTtsBg;
	private ImageView calendarBtn, calendarTtsBtn, calendarTtsBg;
	private LinearLayout kakaoLayout, emailLayout, calendarLayout;
	private LinearLayout kakaoTtsLayout, emailTtsLayout, calendarTtsLayout;
	/**
	 * Scratch slot for the drawable most recently loaded from resources. Each step overwrites it
	 * before use, so it carries no state between calls.
	 */
	private Drawable currentDrawable;
	/**
	 * Process-wide copies of the six preference flags. In this class they are written only by
	 * refreshViews, so the click handlers change SlinkPreferences without updating them.
	 */
	public static boolean kakaoEnabled = false;
	public static boolean kakaoTtsEnabled = false;
	public static boolean emailEnabled = false;
	public static boolean emailTtsEnabled = false;
	public static boolean calendarEnabled = false;
	public static boolean calendarTtsEnabled = false;
	/**
	 * Null until onCreate creates it; refreshViews, applyTheme and every handler dereference it.
	 */
	private SlinkPreferences settings = null;
	
	/**
	 * Returns true only when this app's package appears as the package part of an entry in the
	 * secure enabled_notification_listeners setting; a missing setting gives false.
	 */
	private boolean isNotificationListenerEnabled() {
		String pkgName = getPackageName();
		// The value is a colon-separated list of flattened component names of the form
		// package/class.
		final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
		if (flat != null) {
			// Example: with package "p.q", the value "a.b/a.b.S:p.q/.L" splits into two entries;
			// the second contains "p.q", splits on "/" into ["p.q", ".L"], and matches exactly.
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				// contains is only a cheap pre-filter. An entry such as "p.q.extra/.L" passes it,
				// but the exact comparison below rejects it, because its package part is
				// "p.q.extra".
				if (names[i].contains(pkgName)) {
					// Every piece of the entry is compared, not only the package part, so a class
					// part exactly equal to the package name would also match.
					String[] componentName = names[i].split("/");
					for (int j = 0; j < componentName.length; j++) {
						if (componentName[j].equals(pkgName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	

	/**
	 * Brings the whole screen in line with the stored preferences. It is called only from
	 * onCreate, so changes made elsewhere while this activity is open show up only when it is
	 * created again.
	 */
	private void refreshViews() {
		// Snapshot the stored flags into the static fields before painting; the branches below
		// read the snapshot, while applyTheme reads settings directly.
		kakaoEnabled = settings.isKakao();
		kakaoTtsEnabled = settings.isKakaoTts();
		emailEnabled = settings.isEmail();
		emailTtsEnabled = settings.isEmailTts();
		calendarEnabled = settings.isCalendar();
		calendarTtsEnabled = settings.isCalendarTts();
		
		// A row that is on gets the selected check icon, dark labels and the active TTS
		// background. The TTS icon then shows the TTS flag in the normal style.
		if (kakaoEnabled) {
			kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			notiAlertText5.setTextColor(Color.DKGRAY);
			notiAlertText6.setTextColor(Color.DKGRAY);
			
			// Only the TTS background set here survives in normal mode, because applyTheme(false)
			// never touches kakaoTtsBg.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (kakaoTtsEnabled) {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			// Color.rgb(213, 213, 213) is the opaque light grey 0xFFD5D5D5, used throughout for
			// disabled text; Color.DKGRAY is the enabled text colour.
			notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);
			
			// Even with the row off, the TTS icon still shows its own stored flag, in the tab2
			// style, so a saved TTS-on state stays visible.
			if (kakaoTtsEnabled) {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		// Same painting rules as the first row, applied to the email views and labels 10/11.
		if (emailEnabled) {
			emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			notiAlertText10.setTextColor(Color.DKGRAY);
			notiAlertText11.setTextColor(Color.DKGRAY);
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			emailTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (emailTtsEnabled) {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			emailTtsBg.setBackgroundDrawable(currentDrawable);
						
			if (emailTtsEnabled) {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		// Same painting rules again, applied to the calendar views and labels 15/16.
		if (calendarEnabled) {
			calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			notiAlertText15.setTextColor(Color.DKGRAY);
			notiAlertText16.setTextColor(Color.DKGRAY);
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (calendarTtsEnabled) {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);
						
			if (calendarTtsEnabled) {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		// Must run after the per-row painting: applyTheme replaces the main and TTS icons and the
		// label colours set above, in both modes.
		if (settings.isPrivacy()) {
			applyTheme(true);
		} else {
			applyTheme(false);
		}
	}
	
	
	/**
	 * Repaints the three header icons, twelve labels and the main and TTS icons of all three rows.
	 * True greys everything out for privacy mode; false uses the normal look. Labels 1, 2, 7 and
	 * 12 are never recoloured here.
	 */
	private void applyTheme(boolean enabled) {
		// Privacy branch: every row is drawn disabled, but the tab2 icons still show which toggles
		// are stored as on.
		if (enabled) {
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01_d);
			notiIcon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03_d);
			notiIcon2.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04_d);
			notiIcon3.setBackgroundDrawable(currentDrawable);
			
			// Both TTS branches below set these same grey colours, so in privacy mode the labels
			// are grey whatever the flags hold.
			notiAlertText3.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText4.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText8.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText9.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText13.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText14.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
			notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
			
			// Main icon is cheek_tab2 when the row is stored on and cheek_n_tab2 when off. The
			// inner choice puts the TTS icon into currentDrawable, which the line after the
			// if/else applies.
			if (settings.isKakao()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				kakaoBtn.setBackgroundDrawable(currentDrawable);
				// Example: isKakao true and isKakaoTts false gives kakaoBtn = cheek_tab2 and
				// kakaoTtsBtn = cheek_n_tab2.
				if (!settings.isKakaoTts()) {
					notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				kakaoBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isKakaoTts()) {
					notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}
			// Applies whichever TTS drawable the branch above left in currentDrawable;
			// currentDrawable is reused right after, so this line has to stay here.
			kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
			// In privacy mode the TTS background always uses the _d variant, overriding what
			// refreshViews set.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (settings.isEmail()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				emailBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isEmailTts()) {
					notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				emailBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isEmailTts()) {
					notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}
			emailTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			emailTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (settings.isCalendar()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				calendarBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isCalendarTts()) {
					notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				calendarBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isCalendarTts()) {
					notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}
			calendarTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);
		}else {
			// Header icons are set to their normal drawables here, and each row block sets its own
			// icon again.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01);
			notiIcon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03);
			notiIcon2.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04);
			notiIcon3.setBackgroundDrawable(currentDrawable);
			
			// Labels are first made dark; a row that is off with its TTS off turns its pair back
			// to grey inside its block.
			notiAlertText3.setTextColor(Color.DKGRAY);
			notiAlertText4.setTextColor(Color.DKGRAY);
			notiAlertText5.setTextColor(Color.DKGRAY);
			notiAlertText6.setTextColor(Color.DKGRAY);
			notiAlertText8.setTextColor(Color.DKGRAY);
			notiAlertText9.setTextColor(Color.DKGRAY);
			notiAlertText10.setTextColor(Color.DKGRAY);
			notiAlertText11.setTextColor(Color.DKGRAY);
			notiAlertText13.setTextColor(Color.DKGRAY);
			notiAlertText14.setTextColor(Color.DKGRAY);
			notiAlertText15.setTextColor(Color.DKGRAY);
			notiAlertText16.setTextColor(Color.DKGRAY);
			
			// A row that is off with its TTS off stays greyed out and skips the rest of its block
			kakaoRow: {
				// On: main icon cheek_s, and TTS icon cheek_s or cheek_n by the TTS flag. Off:
				// main icon cheek_n.
				if (settings.isKakao()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					kakaoBtn.setBackgroundDrawable(currentDrawable);
					if (!settings.isKakaoTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					kakaoBtn.setBackgroundDrawable(currentDrawable);
					// Example: isKakao false and isKakaoTts false gives kakaoBtn = cheek_n,
					// kakaoTtsBtn = cheek_n_tab2, labels 5/6 grey, and the break skips the
					// dark-colour lines at the end of the block.
					if (!settings.isKakaoTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
						notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
						notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
						break kakaoRow;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}
				// Reached when the row is on, or when it is off but TTS is on. In the latter case
				// the TTS icon is cheek_s and labels 5/6 stay dark.
				kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01);
				notiIcon1.setBackgroundDrawable(currentDrawable);
				notiAlertText5.setTextColor(Color.DKGRAY);
				notiAlertText6.setTextColor(Color.DKGRAY);
			}
			
			// Email row with the same three outcomes; labels 10/11 and notiIcon2 belong to it.
			emailRow: {
				if (settings.isEmail()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					emailBtn.setBackgroundDrawable(currentDrawable);
					if (!settings.isEmailTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					emailBtn.setBackgroundDrawable(currentDrawable);
					if (!settings.isEmailTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						emailTtsBtn.setBackgroundDrawable(currentDrawable);
						notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
						notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
						break emailRow;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}
				emailTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03);
				notiIcon2.setBackgroundDrawable(currentDrawable);
				notiAlertText10.setTextColor(Color.DKGRAY);
				notiAlertText11.setTextColor(Color.DKGRAY);
			}
			
			// Calendar row has the same logic, but it is last, so it leaves with return instead of
			// a labeled break; any code added after this block would be skipped in the off/off
			// case.
			if (settings.isCalendar()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				calendarBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isCalendarTts()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
				calendarBtn.setBackgroundDrawable(currentDrawable);
				// Example: isCalendar false and isCalendarTts false gives calendarBtn = cheek_n,
				// calendarTtsBtn = cheek_n_tab2, labels 15/16 grey, and the method returns here.
				if (!settings.isCalendarTts()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
					calendarTtsBtn.setBackgroundDrawable(currentDrawable);
					notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
					notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
					return;
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				}
			}
			// Applies the TTS drawable chosen above, then restores the header icon and dark labels
			// for this row.
			calendarTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04);
			notiIcon3.setBackgroundDrawable(currentDrawable);
			notiAlertText15.setTextColor(Color.DKGRAY);
			notiAlertText16.setTextColor(Color.DKGRAY);
		}
	}
	
	
	/**
	 * Passing 0, 0 to overridePendingTransition removes the close animation when the activity
	 * finishes, including from the back-button click.
	 */
	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(0,0);
	}


	/**
	 * Same zero-animation close for the system back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(0,0);
	}

	/**
	 * Only the back button uses this listener; the row layouts have their own listeners, so any
	 * other id falls through and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.page_back_noti_alert :
			finish();
			
			break;
		}
		
	}

	/**
	 * Order matters: the layout must be set before the views are looked up, and context and
	 * settings must exist before bindClickListeners and refreshViews use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_alert_popup);
		
		context = this;
		logger = new DebugLog();
		
		// Preference store read by refreshViews, applyTheme and every handler.
		settings = new SlinkPreferences(this);
		
		kakaoLayout = (LinearLayout)findViewById(R.id.kakao_layout);
		kakaoBtn = (ImageView)findViewById(R.id.kakao_btn1);
		kakaoTtsLayout = (LinearLayout)findViewById(R.id.kakao_tts_layout);
		kakaoTtsBtn = (ImageView)findViewById(R.id.kakao_tts_btn1);
		kakaoTtsBg = (ImageView)findViewById(R.id.kakao_tts_bg);
		emailLayout = (LinearLayout)findViewById(R.id.email_layout);
		emailBtn = (ImageView)findViewById(R.id.email_btn1);
		emailTtsLayout = (LinearLayout)findViewById(R.id.email_tts_layout);
		emailTtsBtn = (ImageView)findViewById(R.id.email_tts_btn1);
		emailTtsBg = (ImageView)findViewById(R.id.email_tts_bg);
		calendarLayout = (LinearLayout)findViewById(R.id.calendar_layout);
		calendarBtn = (ImageView)findViewById(R.id.calendar_btn1);
		calendarTtsLayout = (LinearLayout)findViewById(R.id.calendar_tts_layout);
		calendarTtsBtn = (ImageView)findViewById(R.id.calendar_tts_btn1);
		calendarTtsBg = (ImageView)findViewById(R.id.calendar_tts_bg);
		
		backButton = (ImageButton)findViewById(R.id.page_back_noti_alert);
		// Routes the back button to this activity's onClick, which finishes the screen.
		backButton.setOnClickListener(this);
		
		notiAlertText1 = (TextView)findViewById(R.id.text1);
		notiAlertText2 = (TextView)findViewById(R.id.text2);
		notiAlertText3 = (TextView)findViewById(R.id.text3);
		notiAlertText4 = (TextView)findViewById(R.id.text4);
		notiAlertText5 = (TextView)findViewById(R.id.text5);
		notiAlertText6 = (TextView)findViewById(R.id.text6);
		notiAlertText7 = (TextView)findViewById(R.id.text7);
		notiAlertText8 = (TextView)findViewById(R.id.text8);
		notiAlertText9 = (TextView)findViewById(R.id.text9);
		notiAlertText10 = (TextView)findViewById(R.id.text10);
		notiAlertText11 = (TextView)findViewById(R.id.text11);
		notiAlertText12 = (TextView)findViewById(R.id.text12);
		notiAlertText13 = (TextView)findViewById(R.id.text13);
		notiAlertText14 = (TextView)findViewById(R.id.text14);
		notiAlertText15 = (TextView)findViewById(R.id.text15);
		notiAlertText16 = (TextView)findViewById(R.id.text16);
		
		notiIcon1 = (ImageView)findViewById(R.id.icon1);
		notiIcon2 = (ImageView)findViewById(R.id.icon2);
		notiIcon3 = (ImageView)findViewById(R.id.icon3);
		
		// Labels take their text from string resources here; only their colours change afterwards.
		notiAlertText1.setText(R.string.slink_noti_alert);
		notiAlertText2.setText(R.string.slink_noti_alert1);
		notiAlertText3.setText(R.string.slink_noti_alert2);
		notiAlertText4.setText(R.string.slink_noti_alert3);
		notiAlertText5.setText(R.string.slink_noti_alert4);
		notiAlertText6.setText(R.string.slink_noti_alert5);
		notiAlertText7.setText(R.string.slink_noti_alert6);
		notiAlertText8.setText(R.string.slink_noti_alert7);
		notiAlertText9.setText(R.string.slink_noti_alert8);
		notiAlertText10.setText(R.string.slink_noti_alert9);
		notiAlertText11.setText(R.string.slink_noti_alert10);
		notiAlertText12.setText(R.string.slink_noti_alert11);
		notiAlertText13.setText(R.string.slink_noti_alert12);
		notiAlertText14.setText(R.string.slink_noti_alert13);
		notiAlertText15.setText(R.string.slink_noti_alert14);
		notiAlertText16.setText(R.string.slink_noti_alert15);
		
		// Listeners are bound before the first paint; a click can only be handled after onCreate
		// returns, by which time refreshViews has run.
		bindClickListeners();
		
		// First and only full paint from the stored preferences.
		refreshViews();
	}

	/**
	 * Also requests a zero-length transition while the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		overridePendingTransition(0,0);
		
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.print("NotificationAlertPopup onPause");
	}

	/**
	 * Does not call refreshViews, so returning from NotificationAccessPopup or the system settings
	 * does not repaint the rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	

	/**
	 * Installs the six row listeners. Each follows the same gate order: notification-listener
	 * access first, then privacy mode, then the toggle itself. The TTS handlers also require their
	 * main row to be on.
	 */
	@SuppressLint("NewApi")
	public void bindClickListeners() {
		// Main toggle for the first row; it flips isKakao and sets the TTS flag to match.
		kakaoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Without listener access nothing is changed: the access popup is opened and the
				// click ends here.
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					// FLAG_ACTIVITY_NEW_TASK is added because the intent is started through the
					// context field rather than through a direct startActivity call on the
					// activity.
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				// In privacy mode the stored flags stay untouched and only a short toast from
				// R.string.privacy_mode is shown.
				if(!settings.isPrivacy()){
					// Row currently off: paint it on, store true, then choose the TTS state from
					// what isKakao reads back.
					if(!settings.isKakao()){
						
						kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						notiAlertText5.setTextColor(Color.DKGRAY);
						notiAlertText6.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						kakaoTtsBg.setBackgroundDrawable(currentDrawable);					
						// The checks below read isKakao again right after this write. When it
						// reads back true, the TTS icon is selected and setKakaoTts(true) runs, so
						// turning the row on also turns its TTS on.
						settings.setKakao(true);
						
						if(!settings.isKakao()){
							kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setKakaoTts(true);
							
						}else{
							if(!settings.isKakao()){
								kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
								settings.setKakaoTts(false);
								
							}else{
								
								kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
								settings.setKakaoTts(true);
								
							}
						}
						
					}else{
						
						// Row currently on: paint it off with grey labels and the _d TTS
						// background, then store false.
						kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						notiAlertText5.setTextColor(Color.rgb(213, 213, 213));
						notiAlertText6.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						kakaoTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setKakao(false);
						
						// When isKakao reads back false, TTS is also stored false, so turning a
						// row off clears its TTS flag.
						if(!settings.isKakao()){
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setKakaoTts(false);
							
						}else{
							
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setKakaoTts(true);
							
						}
					}
					// Lets the other options dialog reload its alert settings, if it is open; a
					// null instance is skipped.
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		// TTS toggle for the first row; it flips only isKakaoTts.
		kakaoTtsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				if(!settings.isPrivacy()){
					
					// While the main row is off the click is ignored, and the other dialog is not
					// refreshed.
					if(!settings.isKakao()){
						return;
					}

					// Plain flip of the stored flag, e.g. true becomes false and the icon becomes
					// cheekNormalIcon.
					if(settings.isKakaoTts()){
						kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setKakaoTts(false);
					}else{
						kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setKakaoTts(true);
					}
					
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Main toggle for the second row, with the same read-back logic as the first: turning it
		// on also turns email TTS on when isEmail reads back true, and turning it off clears it.
		emailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				if(!settings.isPrivacy()){
					
					// Row currently off: paint it on, store true, then set the TTS flag from the
					// read-back value.
					if(!settings.isEmail()){
						emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						notiAlertText10.setTextColor(Color.DKGRAY);
						notiAlertText11.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						emailTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setEmail(true);
						
						if(!settings.isEmail()){
							emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setEmailTts(true);
						}else{
							if(!settings.isEmail()){
								emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
								settings.setEmailTts(false);
							}else{
								emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
								settings.setEmailTts(true);
							}
						}
						
					}else{
						emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						notiAlertText10.setTextColor(Color.rgb(213, 213, 213));
						notiAlertText11.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						emailTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setEmail(false);
						
						if(!settings.isEmail()){
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setEmailTts(false);
						}else{
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setEmailTts(true);
						}
					}
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// TTS toggle for the second row; it is ignored while isEmail is false.
		emailTtsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				if(!settings.isPrivacy()){
					
					// Clicks on the TTS toggle of a row that is off change nothing.
					if(!settings.isEmail()){
						return;
					}
					
					if(settings.isEmailTts()){
						emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setEmailTts(false);
					}else{
						emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setEmailTts(true);
					}
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Main toggle for the third row, with the same on/off and TTS read-back rules as the other
		// two rows; labels 15/16 and calendarTtsBg follow it.
		calendarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				if(!settings.isPrivacy()){
					
					if(!settings.isCalendar()){
						calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						notiAlertText15.setTextColor(Color.DKGRAY);
						notiAlertText16.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						calendarTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setCalendar(true);
						
						if(!settings.isCalendar()){
							calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setCalendarTts(true);
						}else{
							if(!settings.isCalendar()){
								calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
								settings.setCalendarTts(false);
							}else{
								calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
								settings.setCalendarTts(true);
							}
						}
						
					}else{
						calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						notiAlertText15.setTextColor(Color.rgb(213, 213, 213));
						notiAlertText16.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						calendarTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setCalendar(false);
						
						if(!settings.isCalendar()){
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setCalendarTts(false);
						}else{
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setCalendarTts(true);
						}
					}
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// TTS toggle for the third row; it flips isCalendarTts only while isCalendar is true.
		calendarTtsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isNotificationListenerEnabled()) {
					Intent notificationListenerIntent = new Intent(context, NotificationAccessPopup.class);
					notificationListenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(notificationListenerIntent);
					return;
				}
				
				if(!settings.isPrivacy()){
					
					// Clicks on the TTS toggle of a row that is off change nothing.
					if(!settings.isCalendar()){
						return;
					}
					
					if(settings.isCalendarTts()){
						calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setCalendarTts(false);
					}else{
						calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setCalendarTts(true);
					}
					if(OptionMainAlertDlg_portrait.instance!=null){
						OptionMainAlertDlg_portrait.instance.refreshAlertSettings();
					}
				}else{
					Toast.makeText(NotificationAlertPopup.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	
}
