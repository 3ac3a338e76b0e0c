/*
 * Shows a settings screen of six notification rows, each with an alarm check and a TTS check whose
 * on/off values are kept in SlinkPreferences. onCreate inflates the layout, binds every view into
 * a field, wires twelve click listeners and then calls refreshToggleStates, which reads all twelve
 * flags, paints each row and finishes with updateNotiIcons for the privacy-dependent look. Every
 * click first requires this package to be an enabled notification listener and privacy mode to be
 * off; only then does it write the new flag to settings, repaint its own row and call
 * sendNotifyState on BLE_OptionMainAlertDlg_portrait.instance when that field is non-null. The
 * shared currentDrawable field carries a drawable chosen inside a branch to the setter that
 * applies it after the branch.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

/**
 * Runs as its own Activity. Every view field is null until onCreate binds it, so
 * refreshToggleStates, updateNotiIcons and the listeners can only run after onCreate has reached
 * its findViewById calls.
 */
public class BLE_NotificationAlertPopup extends Activity {

	/**
	 * Created in onCreate and used only by onPause to log that the popup is pausing.
	 */
	private DebugLog logger;
	/**
	 * The view fields are assigned in onCreate and point at the views of this instance. The
	 * listeners and the repaint methods reach the views only through these fields.
	 */
	private LinearLayout kakaoLayout;
	private ImageView kakaoBtn;
	private LinearLayout kakaoTtsLayout;
	private ImageView kakaoTtsBtn;
	private ImageView kakaoTtsBg;
	/**
	 * Each public static flag in this class is written only by refreshToggleStates, from settings,
	 * and then read back there to choose drawables. The click listeners write to settings and not
	 * to these fields, so after a click each field still holds the value read at the last refresh.
	 */
	public static boolean kakaoAlarmEnabled;
	public static boolean kakaoTtsEnabled;
	private LinearLayout emailLayout;
	private ImageView emailBtn;
	private LinearLayout emailTtsLayout;
	private ImageView emailTtsBtn;
	private ImageView emailTtsBg;
	public static boolean emailAlarmEnabled;
	public static boolean emailTtsEnabled;
	private LinearLayout calendarLayout;
	private ImageView calendarBtn;
	private LinearLayout calendarTtsLayout;
	private ImageView calendarTtsBtn;
	private ImageView calendarTtsBg;
	public static boolean calendarAlarmEnabled;
	public static boolean calendarTtsEnabled;
	
	private LinearLayout facebookLayout;
	private ImageView facebookBtn;
	private LinearLayout facebookTtsLayout;
	private ImageView facebookTtsBtn;
	private ImageView facebookTtsBg;
	public static boolean facebookAlarmEnabled;
	public static boolean facebookTtsEnabled;
	
	private LinearLayout twitterLayout;
	private ImageView twitterBtn;
	private LinearLayout twitterTtsLayout;
	private ImageView twitterTtsBtn;
	private ImageView twitterTtsBg;
	public static boolean twitterAlarmEnabled;
	public static boolean twitterTtsEnabled;
	
	private LinearLayout lineLayout;
	private ImageView lineBtn;
	private LinearLayout lineTtsLayout;
	private ImageView lineTtsBtn;
	private ImageView lineTtsBg;
	public static boolean lineAlarmEnabled;
	public static boolean lineTtsEnabled;

	/**
	 * In updateNotiIcons notiIcon1, notiIcon2 and notiIcon3 belong to the kakao, email and
	 * calendar rows, and iconFacebook, iconTwitter and iconLine to the other three rows; each
	 * switches between a normal drawable and its _d variant.
	 */
	private ImageView notiIcon1;
	private ImageView notiIcon2;
	private ImageView notiIcon3;
	private ImageView iconFacebook;
	private ImageView iconTwitter;
	private ImageView iconLine;
	private TextView alertTitle;
	/**
	 * By their use below, alertText5/6, alertText10/11 and alertText15/16 are recolored together
	 * with the kakao, email and calendar TTS checks. alertText3, 4, 8, 9, 13 and 14 change color
	 * only with privacy mode, and alertTitle, alertText2, 7 and 12 only receive their text in
	 * onCreate.
	 */
	private TextView alertText2;
	private TextView alertText3;
	private TextView alertText4;
	private TextView alertText5;
	private TextView alertText6;
	private TextView alertText7;
	private TextView alertText8;
	private TextView alertText9;
	private TextView alertText10;
	private TextView alertText11;
	private TextView alertText12;
	private TextView alertText13;
	private TextView alertText14;
	private TextView alertText15;
	private TextView alertText16;
	/**
	 * The plain alarm and memo labels of these three rows change color only with privacy mode. The
	 * Tts variants also follow the row's own alarm and TTS state, in the same way as alertText5/6
	 * do for the kakao row.
	 */
	private TextView facebookAlarmLabel;
	private TextView facebookMemoLabel;
	private TextView facebookTtsAlarmLabel;
	private TextView facebookTtsMemoLabel;
	private TextView twitterAlarmLabel;
	private TextView twitterMemoLabel;
	private TextView twitterTtsAlarmLabel;
	private TextView twitterTtsMemoLabel;
	private TextView lineAlarmLabel;
	private TextView lineMemoLabel;
	
	private TextView lineTtsAlarmLabel;
	private TextView lineTtsMemoLabel;

	/**
	 * Scratch slot shared by all painting code. A branch stores the drawable it chose here and a
	 * later line applies it, so any new getDrawable assignment placed between such a branch and
	 * its setter changes what that setter draws.
	 */
	private Drawable currentDrawable;
	/**
	 * Set to this activity in onCreate; resources, drawables and intents are all obtained through
	 * it.
	 */
	private Context context;
	/**
	 * Null until onCreate builds it, and dereferenced by every painting method and listener. Every
	 * flag is read from it again at the moment it is needed, so values written by a listener are
	 * seen by the next read.
	 */
	private SlinkPreferences settings = null;
	
	// Checks whether this package is listed among the enabled notification listeners.
	private boolean isNotificationListenerEnabled() {
	    // The package name is matched exactly against the package part of each listed component.
	    String pkgName = getPackageName();
	    // The secure setting holds the enabled notification listeners as one string; it is null
	    // when the key has no value, which the next check turns into false.
	    final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
	    if (flat == null) {
	        return false;
	    }
	    // Entries are separated by ':', each of the form package/class. An empty string splits
	    // into one empty entry, which cannot contain a non-empty package name, so the method
	    // returns false.
	    String[] nameArray = flat.split(":");
	    for(int i=0; i<nameArray.length; i++) {
	        // contains is only a quick filter; the exact check below decides. With pkgName
	        // com.example.app, the entry com.example.app2/.Svc passes this filter, but its
	        // segments com.example.app2 and .Svc are both unequal to pkgName, so that entry does
	        // not count.
	        if(nameArray[i].contains(pkgName)) {
	        	String[] nameTemp = nameArray[i].split("/");
	        	for(int j=0; j<nameTemp.length; j++) {
	        		// An exact match on any '/'-separated segment returns true. For the entry
	        		// com.example.app/.Listener the first segment equals com.example.app, so the
	        		// loop stops here with true.
	        		if(nameTemp[j].equals(pkgName)) {
	        			return true;
	        		}
	        	}
	        }

	    }

	    return false;
	}

	/**
	 * Reloads every alarm and TTS flag from settings and repaints all six rows to match. It then
	 * calls updateNotiIcons, which paints many of the same views again, so for any view that both
	 * methods touch, updateNotiIcons decides what is finally shown.
	 */
	private void refreshToggleStates() {
		// The twelve static flags are refreshed together, before any painting, so the checks below
		// all see one snapshot of settings.
		kakaoAlarmEnabled = settings.isKakao();
		kakaoTtsEnabled = settings.isKakaoTts();
		emailAlarmEnabled = settings.isEmail();
		emailTtsEnabled = settings.isEmailTts();
		calendarAlarmEnabled = settings.isCalendar();
		calendarTtsEnabled = settings.isCalendarTts();
		facebookAlarmEnabled = settings.isFacebook();
		facebookTtsEnabled = settings.isFacebookTts();
		twitterAlarmEnabled = settings.isTwitter();
		twitterTtsEnabled = settings.isTwitterTts();
		lineAlarmEnabled = settings.isLine();
		lineTtsEnabled = settings.isLineTts();
		
		// Each row chooses between two looks for its alarm check, TTS labels and TTS background,
		// and among four drawables for the TTS check. With alarm on, the TTS check uses
		// cheekSelectedIcon or cheekNormalIcon; with alarm off it uses cheekTab2SelectedIcon or
		// cheekTab2Icon. Example: alarm off and TTS on paints normal, light-grey rgb(213,213,213)
		// labels, the _d background and cheekTab2SelectedIcon.
		if (kakaoAlarmEnabled) {
			kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			alertText5.setTextColor(Color.DKGRAY);
			alertText6.setTextColor(Color.DKGRAY);
			// The TTS background uses search_slink_setup_icon_03 while the alarm is on and its _d
			// variant while it is off. In non-privacy mode updateNotiIcons leaves this background
			// alone, so the image set here is the one that stays on screen.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);

			if (kakaoTtsEnabled) {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			alertText5.setTextColor(Color.rgb(213, 213, 213));
			alertText6.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);

			if (kakaoTtsEnabled) {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}

		// Same four-way choice as the kakao row, with alertText10/11 as the TTS labels.
		if (emailAlarmEnabled) {
			emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			alertText10.setTextColor(Color.DKGRAY);
			alertText11.setTextColor(Color.DKGRAY);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			emailTtsBg.setBackgroundDrawable(currentDrawable);

			if (emailTtsEnabled) {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			alertText10.setTextColor(Color.rgb(213, 213, 213));
			alertText11.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			emailTtsBg.setBackgroundDrawable(currentDrawable);

			if (emailTtsEnabled) {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}

		// Same pattern for the calendar row, with alertText15/16 as its TTS labels.
		if (calendarAlarmEnabled) {
			calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			alertText15.setTextColor(Color.DKGRAY);
			alertText16.setTextColor(Color.DKGRAY);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);

			if (calendarTtsEnabled) {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			alertText15.setTextColor(Color.rgb(213, 213, 213));
			alertText16.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);

			if (calendarTtsEnabled) {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		// The facebook, twitter and line rows repeat the pattern, recoloring their own TtsAlarm
		// and TtsMemo labels instead of numbered alertText views.
		if (facebookAlarmEnabled) {
			facebookBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			facebookTtsAlarmLabel.setTextColor(Color.DKGRAY);
			facebookTtsMemoLabel.setTextColor(Color.DKGRAY);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			facebookTtsBg.setBackgroundDrawable(currentDrawable);

			if (facebookTtsEnabled) {
				facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			facebookBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			facebookTtsBg.setBackgroundDrawable(currentDrawable);

			if (facebookTtsEnabled) {
				facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		if (twitterAlarmEnabled) {
			twitterBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			twitterTtsAlarmLabel.setTextColor(Color.DKGRAY);
			twitterTtsMemoLabel.setTextColor(Color.DKGRAY);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			twitterTtsBg.setBackgroundDrawable(currentDrawable);

			if (twitterTtsEnabled) {
				twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			twitterBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			twitterTtsBg.setBackgroundDrawable(currentDrawable);

			if (twitterTtsEnabled) {
				twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}
		
		if (lineAlarmEnabled) {
			lineBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			lineTtsAlarmLabel.setTextColor(Color.DKGRAY);
			lineTtsMemoLabel.setTextColor(Color.DKGRAY);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			lineTtsBg.setBackgroundDrawable(currentDrawable);

			if (lineTtsEnabled) {
				lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			} else {
				lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			}
		} else {
			lineBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			lineTtsBg.setBackgroundDrawable(currentDrawable);

			if (lineTtsEnabled) {
				lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			} else {
				lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
			}
		}

		// Runs last so that updateNotiIcons overrides the checks and label colors painted above.
		// In privacy mode it also greys every TTS background; otherwise those backgrounds keep
		// what this method set.
		if (settings.isPrivacy()) {
			updateNotiIcons(true);
		} else {
			updateNotiIcons(false);
		}
	}

	// In privacy mode every option is drawn greyed out; otherwise each row reflects its saved state.
	private void updateNotiIcons(boolean isPrivacy) {
		// Privacy mode: every row icon switches to its _d drawable, every label turns light grey
		// and every TTS background turns _d, while the checks still show the saved flags in their
		// tab2 forms.
		if (isPrivacy) {
			// Icons are loaded one at a time through currentDrawable, which ends up holding the
			// last one loaded; nothing else reads it before it is reassigned.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01_d);
			notiIcon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03_d);
			notiIcon2.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04_d);
			notiIcon3.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_f_d);
			iconFacebook.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_t_d);
			iconTwitter.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_l_d);
			iconLine.setBackgroundDrawable(currentDrawable);
			// alertText2, 7, 12 and alertTitle are left out here and keep whatever color they
			// already have.
			alertText3.setTextColor(Color.rgb(213, 213, 213));
			alertText4.setTextColor(Color.rgb(213, 213, 213));
			alertText5.setTextColor(Color.rgb(213, 213, 213));
			alertText6.setTextColor(Color.rgb(213, 213, 213));
			alertText8.setTextColor(Color.rgb(213, 213, 213));
			alertText9.setTextColor(Color.rgb(213, 213, 213));
			alertText10.setTextColor(Color.rgb(213, 213, 213));
			alertText11.setTextColor(Color.rgb(213, 213, 213));
			alertText13.setTextColor(Color.rgb(213, 213, 213));
			alertText14.setTextColor(Color.rgb(213, 213, 213));
			alertText15.setTextColor(Color.rgb(213, 213, 213));
			alertText16.setTextColor(Color.rgb(213, 213, 213));
			facebookAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			facebookMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			twitterAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			twitterMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			lineAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			lineMemoLabel.setTextColor(Color.rgb(213, 213, 213));
			lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
			lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));

			// In privacy mode the alarm check becomes slink_setup_cheek_tab2 when the alarm is on
			// and slink_setup_cheek_n_tab2 when it is off. The TTS drawable depends only on the
			// TTS flag: both outer branches pick cheek_tab2 for on and cheek_n_tab2 for off, and
			// every branch leaves the TTS labels grey.
			if (settings.isKakao()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				kakaoBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isKakaoTts()) {
					alertText5.setTextColor(Color.rgb(213, 213, 213));
					alertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText5.setTextColor(Color.rgb(213, 213, 213));
					alertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				kakaoBtn.setBackgroundDrawable(currentDrawable);
				if (!settings.isKakaoTts()) {
					alertText5.setTextColor(Color.rgb(213, 213, 213));
					alertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText5.setTextColor(Color.rgb(213, 213, 213));
					alertText6.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}
			// Applies the TTS drawable chosen in whichever branch ran above; it must come before
			// currentDrawable is reused for the background on the next line.
			kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
			// In privacy mode the TTS background is always the _d image, whatever the saved flags
			// are.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			kakaoTtsBg.setBackgroundDrawable(currentDrawable);

			// The email, calendar, facebook, twitter and line blocks below repeat the kakao
			// privacy block with their own check, label and background views.
			if (settings.isEmail()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				emailBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isEmailTts()) {
					alertText10.setTextColor(Color.rgb(213, 213, 213));
					alertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText10.setTextColor(Color.rgb(213, 213, 213));
					alertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				emailBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isEmailTts()) {
					alertText10.setTextColor(Color.rgb(213, 213, 213));
					alertText11.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText10.setTextColor(Color.rgb(213, 213, 213));
					alertText11.setTextColor(Color.rgb(213, 213, 213));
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
					alertText15.setTextColor(Color.rgb(213, 213, 213));
					alertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText15.setTextColor(Color.rgb(213, 213, 213));
					alertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				calendarBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isCalendarTts()) {
					alertText15.setTextColor(Color.rgb(213, 213, 213));
					alertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					alertText15.setTextColor(Color.rgb(213, 213, 213));
					alertText16.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}

			calendarTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			calendarTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (settings.isFacebook()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				facebookBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isFacebookTts()) {
					facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				facebookBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isFacebookTts()) {
					facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}

			facebookTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			facebookTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (settings.isTwitter()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				twitterBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isTwitterTts()) {
					twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				twitterBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isTwitterTts()) {
					twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}

			twitterTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			twitterTtsBg.setBackgroundDrawable(currentDrawable);
			
			if (settings.isLine()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				lineBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isLineTts()) {
					lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				lineBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isLineTts()) {
					lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				} else {
					lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_tab2);
				}
			}

			lineTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			lineTtsBg.setBackgroundDrawable(currentDrawable);
		} else {
			// Non-privacy mode: all icons return to their normal drawables and every label turns
			// dark grey first. The per-row blocks below may then re-grey a row's TTS labels when
			// both of that row's flags are off.
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01);
			notiIcon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03);
			notiIcon2.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04);
			notiIcon3.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_f);
			iconFacebook.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_t);
			iconTwitter.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_l);
			iconLine.setBackgroundDrawable(currentDrawable);
			alertText3.setTextColor(Color.DKGRAY);
			alertText4.setTextColor(Color.DKGRAY);
			alertText5.setTextColor(Color.DKGRAY);
			alertText6.setTextColor(Color.DKGRAY);
			alertText8.setTextColor(Color.DKGRAY);
			alertText9.setTextColor(Color.DKGRAY);
			alertText10.setTextColor(Color.DKGRAY);
			alertText11.setTextColor(Color.DKGRAY);
			alertText13.setTextColor(Color.DKGRAY);
			alertText14.setTextColor(Color.DKGRAY);
			alertText15.setTextColor(Color.DKGRAY);
			alertText16.setTextColor(Color.DKGRAY);
			facebookAlarmLabel.setTextColor(Color.DKGRAY);
			facebookMemoLabel.setTextColor(Color.DKGRAY);
			facebookTtsAlarmLabel.setTextColor(Color.DKGRAY);
			facebookTtsMemoLabel.setTextColor(Color.DKGRAY);
			twitterAlarmLabel.setTextColor(Color.DKGRAY);
			twitterMemoLabel.setTextColor(Color.DKGRAY);
			twitterTtsAlarmLabel.setTextColor(Color.DKGRAY);
			twitterTtsMemoLabel.setTextColor(Color.DKGRAY);
			lineAlarmLabel.setTextColor(Color.DKGRAY);
			lineMemoLabel.setTextColor(Color.DKGRAY);
			lineTtsAlarmLabel.setTextColor(Color.DKGRAY);
			lineTtsMemoLabel.setTextColor(Color.DKGRAY);

			// A labeled block, so that break kakaoSection can skip the shared tail at the end of
			// the block while the method goes on with the next row.
			kakaoSection: {
				// Alarm on: the alarm check is slink_setup_cheek_s and the TTS check is cheek_s or
				// cheek_n according to the TTS flag, and both are applied in the tail below.
				if (settings.isKakao()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					kakaoBtn.setBackgroundDrawable(currentDrawable);

					if (!settings.isKakaoTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				} else {
					// Alarm off: the alarm check is cheek_n. If TTS is still on, the TTS check
					// shows cheek_s and the tail runs; if TTS is off as well, the row is drawn
					// greyed out and the tail is skipped.
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					kakaoBtn.setBackgroundDrawable(currentDrawable);

					// Both flags off: the TTS check becomes cheek_n_tab2 and alertText5/6 go back
					// to light grey, overriding the dark grey set for all labels above.
					if (!settings.isKakaoTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
						alertText5.setTextColor(Color.rgb(213, 213, 213));
						alertText6.setTextColor(Color.rgb(213, 213, 213));

						// Leaves the labeled block, so the tail does not repaint alertText5/6
						// dark. notiIcon1 keeps the normal drawable it was given at the start of
						// this branch.
						break kakaoSection;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}

				// Tail shared by the three other cases (alarm on with either TTS value, or alarm
				// off with TTS on). It applies the chosen TTS check and sets the row icon and the
				// TTS labels back to their normal, dark look. Example: alarm off and TTS on gives
				// cheek_n, cheek_s and dark labels.
				kakaoTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_01);
				notiIcon1.setBackgroundDrawable(currentDrawable);
				alertText5.setTextColor(Color.DKGRAY);
				alertText6.setTextColor(Color.DKGRAY);
			}

			// Same structure as kakaoSection for the email row, with notiIcon2 and alertText10/11.
			emailSection: {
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
						alertText10.setTextColor(Color.rgb(213, 213, 213));
						alertText11.setTextColor(Color.rgb(213, 213, 213));

						break emailSection;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}

				emailTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_03);
				notiIcon2.setBackgroundDrawable(currentDrawable);
				alertText10.setTextColor(Color.DKGRAY);
				alertText11.setTextColor(Color.DKGRAY);
			}

			// Same structure for the calendar row, with notiIcon3 and alertText15/16.
			calendarSection: {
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

					if (!settings.isCalendarTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						calendarTtsBtn.setBackgroundDrawable(currentDrawable);
						alertText15.setTextColor(Color.rgb(213, 213, 213));
						alertText16.setTextColor(Color.rgb(213, 213, 213));

						break calendarSection;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}

				calendarTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_04);
				notiIcon3.setBackgroundDrawable(currentDrawable);
				alertText15.setTextColor(Color.DKGRAY);
				alertText16.setTextColor(Color.DKGRAY);
			}
			
			// Same structure for the facebook row, with iconFacebook and the facebook TTS labels.
			facebookSection: {
				if (settings.isFacebook()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					facebookBtn.setBackgroundDrawable(currentDrawable);

					if (!settings.isFacebookTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					facebookBtn.setBackgroundDrawable(currentDrawable);

					if (!settings.isFacebookTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						facebookTtsBtn.setBackgroundDrawable(currentDrawable);
						facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
						facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));

						break facebookSection;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}

				facebookTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_f);
				iconFacebook.setBackgroundDrawable(currentDrawable);
				facebookTtsAlarmLabel.setTextColor(Color.DKGRAY);
				facebookTtsMemoLabel.setTextColor(Color.DKGRAY);
			}

			// Same structure for the twitter row, with iconTwitter and the twitter TTS labels.
			twitterSection: {
				if (settings.isTwitter()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					twitterBtn.setBackgroundDrawable(currentDrawable);

					if (!settings.isTwitterTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
					twitterBtn.setBackgroundDrawable(currentDrawable);

					if (!settings.isTwitterTts()) {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
						twitterTtsBtn.setBackgroundDrawable(currentDrawable);
						twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
						twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));

						break twitterSection;
					} else {
						currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
					}
				}

				twitterTtsBtn.setBackgroundDrawable(currentDrawable);
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_t);
				iconTwitter.setBackgroundDrawable(currentDrawable);
				twitterTtsAlarmLabel.setTextColor(Color.DKGRAY);
				twitterTtsMemoLabel.setTextColor(Color.DKGRAY);
			}
			
			// The line row is the last statement of the method, so it needs no label; the both-off
			// case ends the method with return instead of a break.
			if (settings.isLine()) {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				lineBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isLineTts()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				}
			} else {
				currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n);
				lineBtn.setBackgroundDrawable(currentDrawable);

				if (!settings.isLineTts()) {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_n_tab2);
					lineTtsBtn.setBackgroundDrawable(currentDrawable);
					lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
					lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));

					// Return here has the same effect as the breaks above: iconLine and the line
					// TTS labels keep the values set earlier in this branch.
					return;
				} else {
					currentDrawable = context.getResources().getDrawable(R.drawable.slink_setup_cheek_s);
				}
			}

			// Tail for the line row, reached in every case except both flags off.
			lineTtsBtn.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_noti_icon_l);
			iconLine.setBackgroundDrawable(currentDrawable);
			lineTtsAlarmLabel.setTextColor(Color.DKGRAY);
			lineTtsMemoLabel.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * setClickListeners attaches one listener to each of the twelve row layouts; a second call
	 * would replace them, since a view holds a single click listener. Each listener repaints only
	 * its own row with the SmartSearchMainActivity icons and does not call refreshToggleStates or
	 * updateNotiIcons.
	 */
	@SuppressLint("NewApi")
	public void setClickListeners() {

		// Clicking the kakao alarm row flips the kakao flag, repaints the row and writes a TTS
		// value that follows the stored alarm flag.
		kakaoLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without notification-listener access the click only opens
				// NotificationAccessPopup and returns. Nothing is saved on this path, so the user
				// has to tap again once access is granted.
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				// The privacy flag is read fresh on every click, so switching privacy mode
				// elsewhere takes effect at once without reopening this popup.
				if (!settings.isPrivacy()) {
					// Alarm currently off: the row is painted as on (selected check, dark TTS
					// labels, normal background) before the flag is written.
					if (!settings.isKakao()) {
						kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						alertText5.setTextColor(Color.DKGRAY);
						alertText6.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						kakaoTtsBg.setBackgroundDrawable(currentDrawable);
						// The new value is written to settings first, so the read-back on the next
						// line sees it.
						settings.setKakao(true);

						// The alarm flag is read back from settings right after being stored. When
						// it reads true, the last branch marks the TTS check with
						// cheekSelectedIcon and stores TTS as on.
						if (!settings.isKakao()) {
							kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setKakaoTts(true);
						} else if (!settings.isKakao()) {
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setKakaoTts(false);
						} else {
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setKakaoTts(true);
						}
					} else {
						// Alarm currently on: the row is greyed out, the TTS background becomes
						// _d, and the alarm flag is stored as false.
						kakaoBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						alertText5.setTextColor(Color.rgb(213, 213, 213));
						alertText6.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						kakaoTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setKakao(false);

						// When the read-back alarm flag is false, TTS is drawn with cheekTab2Icon
						// and stored as false, so turning the alarm off also clears TTS.
						if (!settings.isKakao()) {
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setKakaoTts(false);
						} else {
							kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setKakaoTts(true);
						}
					}
					
					// After settings are written, the dialog held in
					// BLE_OptionMainAlertDlg_portrait.instance, when non-null, gets
					// sendNotifyState, so it runs against the updated values; when the field is
					// null the change is only saved.
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					// In privacy mode nothing is changed or saved; a short toast shows the
					// privacy_mode string instead.
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Clicking the kakao TTS row toggles only the TTS flag, and only while the kakao alarm is
		// on.
		kakaoTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					// With the alarm off the click is ignored silently: no toast, no repaint, no
					// save and no sendNotifyState.
					if (!settings.isKakao()) {
						return;
					}

					// Flips the saved TTS flag and paints the check with cheekSelectedIcon for on
					// or cheekNormalIcon for off.
					if (!settings.isKakaoTts()) {
						kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setKakaoTts(true);
					} else {
						kakaoTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setKakaoTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The email alarm row repeats the kakao alarm logic with its own views and alertText10/11
		// as its TTS labels.
		emailLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isEmail()) {
						emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						alertText10.setTextColor(Color.DKGRAY);
						alertText11.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						emailTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setEmail(true);

						if (!settings.isEmail()) {
							emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setEmailTts(true);
						} else if (!settings.isEmail()) {
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setEmailTts(false);
						} else {
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setEmailTts(true);
						}
					} else {
						emailBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						alertText10.setTextColor(Color.rgb(213, 213, 213));
						alertText11.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						emailTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setEmail(false);

						if (!settings.isEmail()) {
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setEmailTts(false);
						} else {
							emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setEmailTts(true);
						}
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The email TTS row toggles email TTS only while the email alarm is on.
		emailTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isEmail()) {
						return;
					}

					if (!settings.isEmailTts()) {
						emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setEmailTts(true);
					} else {
						emailTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setEmailTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The calendar alarm row repeats the kakao alarm logic with alertText15/16 as its TTS
		// labels.
		calendarLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isCalendar()) {
						calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						alertText15.setTextColor(Color.DKGRAY);
						alertText16.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						calendarTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setCalendar(true);

						if (!settings.isCalendar()) {
							calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setCalendarTts(true);
						} else if (!settings.isCalendar()) {
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setCalendarTts(false);
						} else {
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setCalendarTts(true);
						}
					} else {
						calendarBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						alertText15.setTextColor(Color.rgb(213, 213, 213));
						alertText16.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						calendarTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setCalendar(false);

						if (!settings.isCalendar()) {
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setCalendarTts(false);
						} else {
							calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setCalendarTts(true);
						}
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}

				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The calendar TTS row toggles calendar TTS only while the calendar alarm is on.
		calendarTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isCalendar()) {
						return;
					}

					if (!settings.isCalendarTts()) {
						calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setCalendarTts(true);
					} else {
						calendarTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setCalendarTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		// The facebook alarm row repeats the kakao alarm logic with the facebook TTS labels.
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isFacebook()) {
						facebookBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						facebookTtsAlarmLabel.setTextColor(Color.DKGRAY);
						facebookTtsMemoLabel.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						facebookTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setFacebook(true);

						if (!settings.isFacebook()) {
							facebookBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setFacebookTts(true);
						} else if (!settings.isFacebook()) {
							facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setFacebookTts(false);
						} else {
							facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setFacebookTts(true);
						}
					} else {
						facebookBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						facebookTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
						facebookTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						facebookTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setFacebook(false);

						if (!settings.isFacebook()) {
							facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setFacebookTts(false);
						} else {
							facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setFacebookTts(true);
						}
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The facebook TTS row toggles facebook TTS only while the facebook alarm is on.
		facebookTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isFacebook()) {
						return;
					}

					if (!settings.isFacebookTts()) {
						facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setFacebookTts(true);
					} else {
						facebookTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setFacebookTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		// The twitter alarm row repeats the kakao alarm logic with the twitter TTS labels.
		twitterLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isTwitter()) {
						twitterBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						twitterTtsAlarmLabel.setTextColor(Color.DKGRAY);
						twitterTtsMemoLabel.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						twitterTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setTwitter(true);

						if (!settings.isTwitter()) {
							twitterBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setTwitterTts(true);
						} else if (!settings.isTwitter()) {
							twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setTwitterTts(false);
						} else {
							twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setTwitterTts(true);
						}
					} else {
						twitterBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						twitterTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
						twitterTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						twitterTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setTwitter(false);

						if (!settings.isTwitter()) {
							twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setTwitterTts(false);
						} else {
							twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setTwitterTts(true);
						}
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The twitter TTS row toggles twitter TTS only while the twitter alarm is on.
		twitterTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isTwitter()) {
						return;
					}

					if (!settings.isTwitterTts()) {
						twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setTwitterTts(true);
					} else {
						twitterTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setTwitterTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		// The line alarm row repeats the kakao alarm logic with the line TTS labels.
		lineLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isLine()) {
						lineBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						lineTtsAlarmLabel.setTextColor(Color.DKGRAY);
						lineTtsMemoLabel.setTextColor(Color.DKGRAY);
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
						lineTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setLine(true);

						if (!settings.isLine()) {
							lineBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setLineTts(true);
						} else if (!settings.isLine()) {
							lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setLineTts(false);
						} else {
							lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							settings.setLineTts(true);
						}
					} else {
						lineBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						lineTtsAlarmLabel.setTextColor(Color.rgb(213, 213, 213));
						lineTtsMemoLabel.setTextColor(Color.rgb(213, 213, 213));
						currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
						lineTtsBg.setBackgroundDrawable(currentDrawable);
						settings.setLine(false);

						if (!settings.isLine()) {
							lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							settings.setLineTts(false);
						} else {
							lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
							settings.setLineTts(true);
						}
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The line TTS row toggles line TTS only while the line alarm is on.
		lineTtsLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isNotificationListenerEnabled()) {
					Intent mintent = new Intent(context, NotificationAccessPopup.class);
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mintent);
					return;
				}

				if (!settings.isPrivacy()) {
					if (!settings.isLine()) {
						return;
					}

					if (!settings.isLineTts()) {
						lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setLineTts(true);
					} else {
						lineTtsBtn.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setLineTts(false);
					}
					
					BLE_OptionMainAlertDlg_portrait dlg_portrait = BLE_OptionMainAlertDlg_portrait.instance;
					if (dlg_portrait != null) {
						dlg_portrait.sendNotifyState();
					}
				} else {
					Toast.makeText(BLE_NotificationAlertPopup.this,
							context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Passing 0, 0 right after finish suppresses the window transition animation when the popup
	 * closes.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Back also closes the popup without a transition animation, matching finish.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	/**
	 * Setup order matters: the layout must be set before any findViewById, and context and
	 * settings must exist before setClickListeners and refreshToggleStates, because both
	 * dereference them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every findViewById below looks in this layout; an id missing from it yields null, and
		// the first use of that field in refreshToggleStates would then throw.
		setContentView(R.layout.ble_notification_alert_popup);

		// Stored so that anonymous listeners and the painting methods can reach resources and
		// start activities.
		context = this;
		logger = new DebugLog();
		// One SlinkPreferences instance per popup, shared by the refresh and all listeners.
		settings = new SlinkPreferences(this);

		// Each row has five views: the clickable alarm layout, its check image, the clickable TTS
		// layout, the TTS check image and the TTS background image.
		kakaoLayout = (LinearLayout) findViewById(R.id.kakao_layout);
		kakaoBtn = (ImageView) findViewById(R.id.kakao_btn1);
		kakaoTtsLayout = (LinearLayout) findViewById(R.id.kakao_tts_layout);
		kakaoTtsBtn = (ImageView) findViewById(R.id.kakao_tts_btn1);
		kakaoTtsBg = (ImageView) findViewById(R.id.kakao_tts_bg);
		emailLayout = (LinearLayout) findViewById(R.id.email_layout);
		emailBtn = (ImageView) findViewById(R.id.email_btn1);
		emailTtsLayout = (LinearLayout) findViewById(R.id.email_tts_layout);
		emailTtsBtn = (ImageView) findViewById(R.id.email_tts_btn1);
		emailTtsBg = (ImageView) findViewById(R.id.email_tts_bg);
		calendarLayout = (LinearLayout) findViewById(R.id.calendar_layout);
		calendarBtn = (ImageView) findViewById(R.id.calendar_btn1);
		calendarTtsLayout = (LinearLayout) findViewById(R.id.calendar_tts_layout);
		calendarTtsBtn = (ImageView) findViewById(R.id.calendar_tts_btn1);
		calendarTtsBg = (ImageView) findViewById(R.id.calendar_tts_bg);
		
		facebookLayout = (LinearLayout) findViewById(R.id.facebook_layout);
		facebookBtn = (ImageView) findViewById(R.id.facebook_btn1);
		facebookTtsLayout = (LinearLayout) findViewById(R.id.facebook_tts_layout);
		facebookTtsBtn = (ImageView) findViewById(R.id.facebook_tts_btn1);
		facebookTtsBg = (ImageView) findViewById(R.id.facebook_tts_bg);
		
		twitterLayout = (LinearLayout) findViewById(R.id.twitter_layout);
		twitterBtn = (ImageView) findViewById(R.id.twitter_btn1);
		twitterTtsLayout = (LinearLayout) findViewById(R.id.twitter_tts_layout);
		twitterTtsBtn = (ImageView) findViewById(R.id.twitter_tts_btn1);
		twitterTtsBg = (ImageView) findViewById(R.id.twitter_tts_bg);

		lineLayout = (LinearLayout) findViewById(R.id.line_layout);
		lineBtn = (ImageView) findViewById(R.id.line_btn1);
		lineTtsLayout = (LinearLayout) findViewById(R.id.line_tts_layout);
		lineTtsBtn = (ImageView) findViewById(R.id.line_tts_btn1);
		lineTtsBg = (ImageView) findViewById(R.id.line_tts_bg);
		
		// The numbered texts are bound in order to text1 through text16; alertTitle takes text1.
		alertTitle = (TextView) findViewById(R.id.text1);
		alertText2 = (TextView) findViewById(R.id.text2);
		alertText3 = (TextView) findViewById(R.id.text3);
		alertText4 = (TextView) findViewById(R.id.text4);
		alertText5 = (TextView) findViewById(R.id.text5);
		alertText6 = (TextView) findViewById(R.id.text6);
		alertText7 = (TextView) findViewById(R.id.text7);
		alertText8 = (TextView) findViewById(R.id.text8);
		alertText9 = (TextView) findViewById(R.id.text9);
		alertText10 = (TextView) findViewById(R.id.text10);
		alertText11 = (TextView) findViewById(R.id.text11);
		alertText12 = (TextView) findViewById(R.id.text12);
		alertText13 = (TextView) findViewById(R.id.text13);
		alertText14 = (TextView) findViewById(R.id.text14);
		alertText15 = (TextView) findViewById(R.id.text15);
		alertText16 = (TextView) findViewById(R.id.text16);
		TextView tvfaceShow = (TextView) findViewById(R.id.text_facebook_title);
		facebookAlarmLabel = (TextView) findViewById(R.id.text_facebook_alarm);
		facebookMemoLabel = (TextView) findViewById(R.id.text_facebook_memo);
		facebookTtsAlarmLabel = (TextView) findViewById(R.id.text_tts_facebook_alarm);
		facebookTtsMemoLabel = (TextView) findViewById(R.id.text_tts_facebook_memo);
		
		TextView tvtwitterShow = (TextView) findViewById(R.id.text_twitter_title);
		twitterAlarmLabel = (TextView) findViewById(R.id.text_twitter_alarm);
		twitterMemoLabel = (TextView) findViewById(R.id.text_twitter_memo);
		twitterTtsAlarmLabel = (TextView) findViewById(R.id.text_tts_twitter_alarm);
		twitterTtsMemoLabel = (TextView) findViewById(R.id.text_tts_twitter_memo);
		
		TextView tvlineShow = (TextView) findViewById(R.id.text_line_title);
		lineAlarmLabel = (TextView) findViewById(R.id.text_line_alarm);
		lineMemoLabel = (TextView) findViewById(R.id.text_line_memo);
		lineTtsAlarmLabel = (TextView) findViewById(R.id.text_tts_line_alarm);		
		lineTtsMemoLabel = (TextView) findViewById(R.id.text_tts_line_memo);

		// Row icons whose drawables updateNotiIcons swaps between normal and _d forms.
		notiIcon1 = (ImageView) findViewById(R.id.icon1);
		notiIcon2 = (ImageView) findViewById(R.id.icon2);
		notiIcon3 = (ImageView) findViewById(R.id.icon3);
		iconFacebook = (ImageView) findViewById(R.id.icon_facebook);
		iconTwitter = (ImageView) findViewById(R.id.icon_twitter);
		iconLine = (ImageView) findViewById(R.id.icon_line);


		// Each numbered text gets its own string resource; the colors are applied afterwards by
		// refreshToggleStates.
		alertTitle.setText(R.string.slink_noti_alert);
		alertText2.setText(R.string.slink_noti_alert1);
		alertText3.setText(R.string.slink_noti_alert2);
		alertText4.setText(R.string.slink_noti_alert3);
		alertText5.setText(R.string.slink_noti_alert4);
		alertText6.setText(R.string.slink_noti_alert5);
		alertText7.setText(R.string.slink_noti_alert6);
		alertText8.setText(R.string.slink_noti_alert7);
		alertText9.setText(R.string.slink_noti_alert8);
		alertText10.setText(R.string.slink_noti_alert9);
		alertText11.setText(R.string.slink_noti_alert10);
		alertText12.setText(R.string.slink_noti_alert11);
		alertText13.setText(R.string.slink_noti_alert12);
		alertText14.setText(R.string.slink_noti_alert13);
		alertText15.setText(R.string.slink_noti_alert14);
		alertText16.setText(R.string.slink_noti_alert15);
		// Listeners are attached before the first paint, and refreshToggleStates then draws the
		// saved state; onCreate runs both only once per instance.
		setClickListeners();
		refreshToggleStates();
		
	}

	/**
	 * The transition is overridden before the base onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		overridePendingTransition(0, 0);
		super.onDestroy();
	}

	/**
	 * Logs each pause through the DebugLog instance created in onCreate.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		logger.print("NotificationAlertPopup onPause");
	}

	/**
	 * Nothing is reloaded on resume, so the rows keep what onCreate and the listeners last
	 * painted, even after NotificationAccessPopup has been shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
