/*
 * Settings screen in portrait layout that reads stored options from SlinkPreferences, paints each
 * toggle and label to match, and writes changes back when rows are tapped. onCreate binds the
 * views, fills the texts, wires the listeners, then posts a message so that loadPreferences paints
 * the saved state on a later pass of the main loop. loadPreferences ends with updateTheme, so its
 * drawables win for the tel, message and TTS rows. Taps on the tel, message, TTS and battery rows
 * can call sendNotifyState, which packs nine option bytes and writes them to SocketRegistry's sub
 * socket. onDestroy broadcasts the GPS flag and, if the tethering option changed while the screen
 * was open, launches OptionChangeAlert for the stored state.
 */
package co.kr.eldalor.dialog.portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.dialog.AccessTermsSubActivity;
import co.kr.eldalor.dialog.BLE_NotificationAlertPopup;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.OptionChangeAlert;
import co.kr.eldalor.dialog.VersionActivity;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class BLE_OptionMainAlertDlg_portrait extends Activity{
	
	// layout
	private static LinearLayout messageLayout, batteryLayout, notificationLayout, helpLayout, ttsLayout, autoConnectLayout, telLayout, privacyLayout, highLayout, accessLayout, modeChangeLayout; 
	/**
	 * These static view fields, like the static layouts declared just above, are shared by every
	 * instance of this activity. onDestroy nulls them only when the instance being destroyed is
	 * still the one held in instance, so a newer screen keeps its views.
	 */
	private static ImageView messageButton, batteryButton, telButton, ttsButton, autoConnectButton, privacyButton, autoStartButton,ttsIcon;
	/**
	 * This is bound to R.id.tts_bg, the same id as ttsBgLabel, so both fields point at one view
	 * and a colour set through either one shows on it.
	 */
	private static TextView ttsBgText;
	private boolean ttsSelected;
	
	private LinearLayout versionImgLayout;
	private TextView text1,text2,text3,text4,text5,text6,text7,ttsBgLabel,text9,text10,text11, text12,text13,text14 , text15,text16,text17,text18,text19,text23,text24,text25,text26,text27,text28;
	private LinearLayout line1,line2,line3,line4,line5,line6,line7,line8,line9,line12,line13;
	private ImageView etcIcon;
	private LinearLayout empty1Layout, empty2Layout;
	
	private ImageView icon1,icon2;
	private Button initAvnButton;
	
	/**
	 * Created in onCreate before bindViews runs, because bindViews, every listener and both
	 * senders read or write options through it.
	 */
	private SlinkPreferences settings = null;
	/**
	 * Replaced by a new stream wrapping the sub socket on every sendStatePacket call. writeBytes
	 * uses whichever stream was assigned last.
	 */
	private BufferedOutputStream outputStream = null;
	/**
	 * Set only by the message-row listener: 2 if TTS was on just before message alerts were
	 * switched off, otherwise 0.
	 */
	private int batteryMode;
	/**
	 * Static copy of the SMS option taken in loadPreferences; 1 paints the message row as on, and
	 * any other value paints it as off.
	 */
	private static int messageState = 0;
	private Context context;
	private DebugLog logger;
	private ImageView versionButton;
	private boolean autoStartOn;
	private boolean batteryOn;
	private boolean telOn;
	private boolean privacyOn;
	/**
	 * Snapshot of the tethering option taken in loadPreferences. onDestroy compares it with the
	 * current value. It stays false if the screen is destroyed before the posted load runs.
	 */
	private boolean mOnDestoryTetheringCheck;
	private boolean tetheringNow;
	/**
	 * Copy of the auto-connect option; 1 shows the selected icon and any other value shows the
	 * normal one.
	 */
	private int autoConnectMode;
	/**
	 * Despite its name, this static field holds the TTS option (getTtsOption), and 1 means TTS is
	 * on.
	 */
	private static int batteryState = 0;
	/**
	 * Becomes true at the end of onCreate, so it is already true by the time any click listener
	 * runs.
	 */
	private boolean activityReady = false;
	/**
	 * Posts to the main looper. onDestroy does not clear it, so a task posted here still runs
	 * after this activity is gone.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Scratch slot reused by updateTheme, loadPreferences and the message listener for each
	 * drawable they load before setting it.
	 */
	private Drawable currentDrawable;
	
	/**
	 * Points at the live screen from onCreate until onDestroy, which sets it back to null.
	 */
	public static BLE_OptionMainAlertDlg_portrait instance;

	/**
	 * Posted by onDestroy 3000 ms after it calls stopSlinkService, this task calls
	 * startSlinkSession on the shared hotspot controller.
	 */
	class DelayedStopTask implements Runnable{
		@Override
		public void run() {
			SmartSearchMainActivity.hotspotController.startSlinkSession();
		}
	}
	
	/**
	 * Any message, whatever its what value, triggers a full loadPreferences repaint on the main
	 * thread. onDestroy removes pending messages so that none runs after the static views are
	 * nulled.
	 */
	public Handler preferenceHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			loadPreferences();
		}
	};
	
	/**
	 * Repaints the icon, the labels and the tel, message and TTS toggles for privacy on (greyed
	 * "_d" icons, text colour 213,213,213, "tab2" toggles) or privacy off (normal icons, dark grey
	 * text, cheek_s/cheek_n toggles). Because it runs last in loadPreferences, its drawables
	 * replace the ones that loadPreferences set before it.
	 */
	private void updateTheme(boolean isPrivacy){
		if(isPrivacy){
			// 설정 아이콘 주변 처리
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_01_d);
			icon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_02_d);
			icon2.setBackgroundDrawable(currentDrawable);
			
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			ttsIcon.setBackgroundDrawable(currentDrawable);
			
			text3.setTextColor(Color.rgb(213, 213, 213));
			text4.setTextColor(Color.rgb(213, 213, 213));
			text6.setTextColor(Color.rgb(213, 213, 213));
			text7.setTextColor(Color.rgb(213, 213, 213));
			text15.setTextColor(Color.rgb(213, 213, 213));
			ttsBgLabel.setTextColor(Color.rgb(213, 213, 213));
			
			// In privacy mode the tel toggle still shows whether tel is set, but it uses the tab2
			// variants.
			int slink_setup_tel = settings.isTel() ? R.drawable.slink_setup_cheek_tab2 : R.drawable.slink_setup_cheek_n_tab2;
			currentDrawable = context.getResources().getDrawable(slink_setup_tel);
			telButton.setBackgroundDrawable(currentDrawable);
			
			// Mode SMS Mode 
			if(settings.getSmsOption() == 1){
				// With SMS on (option 1), the message toggle shows selected; with any other value
				// it shows normal.
				int slink_setup_message = R.drawable.slink_setup_cheek_tab2;
				currentDrawable = context.getResources().getDrawable(slink_setup_message);
				messageButton.setBackgroundDrawable(currentDrawable);
				
				// 읽어주는 텍스트 처리
				if(settings.getTtsOption() != 1){
					text15.setTextColor(Color.rgb(213, 213, 213));
					ttsBgText.setTextColor(Color.rgb(213, 213, 213));

					int slink_setup_tts = R.drawable.slink_setup_cheek_n_tab2;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts);
					ttsButton.setBackgroundDrawable(currentDrawable);
					
				}
				else{
					ttsBgText.setTextColor(Color.rgb(213, 213, 213));
					text15.setTextColor(Color.rgb(213, 213, 213));

					int slink_setup_tts = R.drawable.slink_setup_cheek_tab2;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts); 					
					ttsButton.setBackgroundDrawable(currentDrawable);
				}
			}else{
				// 알림 모드 처리
				int slink_setup_message = R.drawable.slink_setup_cheek_n_tab2;
				currentDrawable = context.getResources().getDrawable(slink_setup_message);
				messageButton.setBackgroundDrawable(currentDrawable);
				
				// 읽어주는 텍스트 처리
				if(settings.getTtsOption() != 1){
					ttsBgText.setTextColor(Color.rgb(213, 213, 213));
					text15.setTextColor(Color.rgb(213, 213, 213));
					
					int slink_setup_tts = R.drawable.slink_setup_cheek_n_tab2;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts);
					ttsButton.setBackgroundDrawable(currentDrawable);
					
					currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
					ttsIcon.setBackgroundDrawable(currentDrawable);
				}
				else{
					ttsBgText.setTextColor(Color.rgb(213, 213, 213));
					text15.setTextColor(Color.rgb(213, 213, 213));
										
					int slink_setup_tts = R.drawable.slink_setup_cheek_tab2;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts); 					
					ttsButton.setBackgroundDrawable(currentDrawable);
				}
			}
		}else{
			// 설정 아이콘 주변 처리
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_01);
			// Privacy off: the settings icons go back to their normal drawables and the labels to
			// dark grey.
			icon1.setBackgroundDrawable(currentDrawable);
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_02);
			icon2.setBackgroundDrawable(currentDrawable);
			
			// 설정 아이콘 ON/OFF 처리
			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			ttsIcon.setBackgroundDrawable(currentDrawable);

			text3.setTextColor(Color.DKGRAY);
			text4.setTextColor(Color.DKGRAY);
			text6.setTextColor(Color.DKGRAY);
			text7.setTextColor(Color.DKGRAY);
			text15.setTextColor(Color.DKGRAY);
			ttsBgLabel.setTextColor(Color.DKGRAY);
			
			// Change Back Tel Button
			int slink_setup_tel = settings.isTel() ? R.drawable.slink_setup_cheek_s : R.drawable.slink_setup_cheek_n;
			// Privacy off: tel shows cheek_s when set and cheek_n when not.
			currentDrawable = context.getResources().getDrawable(slink_setup_tel);
			telButton.setBackgroundDrawable(currentDrawable);
			
			// Mode SMS Mode 
			if(settings.getSmsOption() == 1){
								
				// SMS on: the message toggle is selected and the TTS toggle follows its own
				// option. Its drawable is chosen in the if/else below and set once after it.
				int slink_setup_message = R.drawable.slink_setup_cheek_s;
				currentDrawable = context.getResources().getDrawable(slink_setup_message);
				messageButton.setBackgroundDrawable(currentDrawable);
				
				// 읽어주는 텍스트 처리
				if(settings.getTtsOption() != 1){
					
					int slink_setup_tts = R.drawable.slink_setup_cheek_n;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts);
					
				}
				else{
					int slink_setup_tts = R.drawable.slink_setup_cheek_s;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts); 					
				}
				// Applies whichever TTS drawable the branch above loaded into currentDrawable.
				ttsButton.setBackgroundDrawable(currentDrawable);
				
				currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
				ttsIcon.setBackgroundDrawable(currentDrawable);
				
				ttsBgText.setTextColor(Color.DKGRAY);
				text15.setTextColor(Color.DKGRAY);
			}else{
				
				// SMS off with privacy off: the message toggle shows as normal. The TTS row's look
				// depends on whether TTS is still set.
				int slink_setup_message = R.drawable.slink_setup_cheek_n;
				currentDrawable = context.getResources().getDrawable(slink_setup_message);
				messageButton.setBackgroundDrawable(currentDrawable);
				
				// 읽어주는 텍스트 처리
				if(settings.getTtsOption() != 1){
					
					// TTS off while SMS is off: the TTS row is greyed with the tab2 toggle and the
					// disabled icon.
					ttsBgText.setTextColor(Color.rgb(213, 213, 213));
					text15.setTextColor(Color.rgb(213, 213, 213));
					
					int slink_setup_tts = R.drawable.slink_setup_cheek_n_tab2;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts);
					ttsButton.setBackgroundDrawable(currentDrawable);
					
					currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
					ttsIcon.setBackgroundDrawable(currentDrawable);
				}
				else{
					// TTS still set to 1 while SMS is off: the TTS row keeps its normal, active
					// look.
					int slink_setup_tts = R.drawable.slink_setup_cheek_s;
					currentDrawable = context.getResources().getDrawable(slink_setup_tts);
					ttsButton.setBackgroundDrawable(currentDrawable);
					
					currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
					ttsIcon.setBackgroundDrawable(currentDrawable);
					
					ttsBgText.setTextColor(Color.DKGRAY);
					text15.setTextColor(Color.DKGRAY);					
				}
			}
		}
	}
	
	/**
	 * Builds a 17-byte frame: four fixed header bytes, a big-endian int of 9, then the nine
	 * argument bytes in parameter order. It sends the frame only when SocketRegistry has a sub
	 * socket. With no socket nothing happens, and if the socket's stream cannot be opened the
	 * method returns early.
	 */
	private void sendStatePacket(byte sms, byte Mode, byte kakao, byte email, byte calendar,
			byte battery, byte facebook, byte tel, byte line) {

		Socket soc = SocketRegistry.getSubSocket();

		// header (4) + payload length (int) + 9 option bytes
		int size = 4 + Integer.SIZE / Byte.SIZE + 9;
		// A null socket skips the whole send, including the log line.
		if (soc != null) {
			try {
				// Send and receive buffers are set to 0x100000 bytes, which is 1048576, on each
				// call.
				soc.setReceiveBufferSize(0x100000);
				soc.setSendBufferSize(0x100000);
				// A new buffered stream wraps the socket stream on every call. If getOutputStream
				// throws, nothing is sent.
				outputStream = new BufferedOutputStream(
						soc.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Capacity 17 = 4 header bytes + 4 (Integer.SIZE 32 / Byte.SIZE 8) + 9 option bytes,
			// so the puts below fill it exactly.
			ByteBuffer buf = ByteBuffer.allocate(size);
			buf.clear();
			// Four fixed header bytes are written first, in this exact order.
			buf.put((byte) 10);
			buf.put((byte) 204);

			buf.put((byte) 10);
			buf.put((byte) 117);

			// Length field: 10 - 1 = 9, which equals the nine option bytes that follow. ByteBuffer
			// writes it big-endian by default.
			buf.putInt(10 - 1);

			// The option bytes go out in argument order. sendNotifyState passes smsOp, phoneOp,
			// kakaoOp, emailOp, calendarOp, partnerOp, fbOp, twitterOp, lineOp.
			buf.put(sms);
			buf.put(Mode);
			buf.put(kakao);
			buf.put(email);
			buf.put(calendar);
			buf.put(battery);
			buf.put(facebook);
			buf.put(tel);
			buf.put(line);

			// array() returns the whole backing array whatever the position is. Because all 17
			// bytes were written, the full frame is sent.
			buf.flip();
			writeBytes(buf.array());

			logger.print("Notiy_Update 1.1.0" );
		}

	}

	/**
	 * Writes the whole array and flushes at once, so the buffered stream does not hold the frame.
	 * Any exception is printed and then swallowed.
	 */
	private void writeBytes(byte[] paramArrayOfByte) {
		try {
			outputStream.write(paramArrayOfByte, 0, paramArrayOfByte.length);
			outputStream.flush();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts "geofence_avngps_enabled" with gps_enabled set to the inverse of
	 * isLocationGpsUse(): false gives true and true gives false.
	 */
	private void notifyGpsSetting(){
		if(settings.isLocationGpsUse() == false){
			Intent gpsIntent = new Intent("geofence_avngps_enabled");
			gpsIntent.putExtra("gps_enabled", true);
			sendBroadcast(gpsIntent);
			logger.print("gpsSetting : true");
		}else{
			Intent gpsIntent = new Intent("geofence_avngps_enabled");
			gpsIntent.putExtra("gps_enabled", false);
			sendBroadcast(gpsIntent);
			logger.print("gpsSetting : false");
		}	
	}
	/**
	 * Looks up every view, sets label strings, and hides the rows that are not used outside Korea.
	 * It reads context, settings and logger, so onCreate must assign those first and must call
	 * setContentView before this.
	 */
	private void bindViews(){
		
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);
		messageButton = (ImageView) findViewById(R.id.message_btn1);
		batteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
		batteryButton = (ImageView) findViewById(R.id.battery_btn1);
		notificationLayout = (LinearLayout) findViewById(R.id.noti_btn);
		
		telLayout = (LinearLayout) findViewById(R.id.tel_layout);
		telButton = (ImageView) findViewById(R.id.tel_btn1);
		ttsLayout = (LinearLayout) findViewById(R.id.tts_layout);
		autoConnectLayout = (LinearLayout) findViewById(R.id.autoconnect_layout);
		ttsButton = (ImageView) findViewById(R.id.tts_btn1);
		ttsIcon = (ImageView) findViewById(R.id.tts);
		autoConnectButton = (ImageView) findViewById(R.id.autoconnect_btn1);
		// ttsBgLabel below uses this same id.
		ttsBgText = (TextView) findViewById(R.id.tts_bg);
		helpLayout = (LinearLayout) findViewById(R.id.help_layout);
		privacyLayout = (LinearLayout) findViewById(R.id.privacy_layout);
		privacyButton = (ImageView) findViewById(R.id.privacy_btn);
		highLayout = (LinearLayout) findViewById(R.id.high_btn);
		autoStartButton = (ImageView) findViewById(R.id.auto_start_btn);
		accessLayout = (LinearLayout) findViewById(R.id.access);
		modeChangeLayout = (LinearLayout) findViewById(R.id.layout_modechange);
		versionImgLayout  = (LinearLayout) findViewById(R.id.version_img);
		
		text1          = (TextView) findViewById(R.id.text1);
		text2          = (TextView) findViewById(R.id.text2);
		text3          = (TextView) findViewById(R.id.text3);
		text4          = (TextView) findViewById(R.id.text4);
		text5          = (TextView) findViewById(R.id.text5);
		text6          = (TextView) findViewById(R.id.text6);
		text7          = (TextView) findViewById(R.id.text7);
		ttsBgLabel     = (TextView) findViewById(R.id.tts_bg);
		text9          = (TextView) findViewById(R.id.text9);
		text10         = (TextView) findViewById(R.id.text10);
		text11         = (TextView) findViewById(R.id.text11);
		text12         = (TextView) findViewById(R.id.text12);
		text13         = (TextView) findViewById(R.id.text13);
		text14         = (TextView) findViewById(R.id.text14);
		text15         = (TextView) findViewById(R.id.text15);
		text16         = (TextView) findViewById(R.id.text16);
		text17         = (TextView) findViewById(R.id.text17);
		text18         = (TextView) findViewById(R.id.text18);
		text19         = (TextView) findViewById(R.id.text19);
		text23         = (TextView) findViewById(R.id.text23);
		text24         = (TextView) findViewById(R.id.text24);
		text25         = (TextView) findViewById(R.id.text25);
		text26         = (TextView) findViewById(R.id.text26);
		text27         = (TextView) findViewById(R.id.text27);
		text28         = (TextView) findViewById(R.id.text28);
		
		line1          = (LinearLayout) findViewById(R.id.line1);
		line2          = (LinearLayout) findViewById(R.id.line2);
		line3          = (LinearLayout) findViewById(R.id.line3);
		line4          = (LinearLayout) findViewById(R.id.line4);
		line5          = (LinearLayout) findViewById(R.id.line5);
		line6          = (LinearLayout) findViewById(R.id.line6);
		line7          = (LinearLayout) findViewById(R.id.line7);
		line8          = (LinearLayout) findViewById(R.id.line8);
		line9          = (LinearLayout) findViewById(R.id.line9);
		line12         = (LinearLayout) findViewById(R.id.line12);
		line13         = (LinearLayout) findViewById(R.id.line13);
		
		
		etcIcon        = (ImageView) findViewById(R.id.etc);
		empty1Layout   = (LinearLayout) findViewById(R.id.empty1);
		empty2Layout   = (LinearLayout) findViewById(R.id.empty2);
	
		icon1		   = (ImageView) findViewById( R.id.icon1 );
		icon2		   = (ImageView) findViewById( R.id.icon2 );
		
		versionButton  = (ImageView) findViewById( R.id.version_button );
		initAvnButton  = (Button) findViewById(R.id.btn_init_avn);
		
		// Both branches set the same strings. Outside Korea the version button, access row,
		// spacers, divider lines, several labels and the tel, message, TTS, notification and
		// privacy rows are also hidden.
		if(SlinkFlags.country == SlinkFlags.KOREA){
			
			text1.setText(R.string.slink_option);
			text2.setText(R.string.slink_option1);
			text3.setText(R.string.slink_option2);
			text4.setText(R.string.slink_option3);
			text5.setText(R.string.slink_option4);
			text6.setText(R.string.slink_option5);
			text7.setText(R.string.slink_option6);
			ttsBgLabel.setText(R.string.slink_option7);
			text9.setText(R.string.slink_option8);
			text10.setText(R.string.slink_option9);
			text11.setText(R.string.slink_option10);
			text12.setText(R.string.slink_option11);
			text13.setText(R.string.slink_option12);
			text14.setText(R.string.slink_option13);
			text15.setText(R.string.slink_option14);
			text16.setText(R.string.slink_option15);
			text17.setText(R.string.slink_option16);
			text18.setText(R.string.slink_option17);
			text19.setText(R.string.slink_option18);
			text26.setText(R.string.slink_option22);
			text27.setText(R.string.slink_option23);
			text28.setText(R.string.slink_option24);
			text23.setText(R.string.slink_option27);
		}else{
			// The version button becomes INVISIBLE, so it still takes space, while the other views
			// become GONE and free their space.
			versionButton.setVisibility(View.INVISIBLE);
			text16.setVisibility(View.GONE);
			accessLayout.setVisibility(View.GONE);	
			empty1Layout.setVisibility(View.GONE);
			empty2Layout.setVisibility(View.GONE);
			
			text1.setText(R.string.slink_option);
			text2.setText(R.string.slink_option1);
			text3.setText(R.string.slink_option2);
			text4.setText(R.string.slink_option3);
			text5.setText(R.string.slink_option4);
			text6.setText(R.string.slink_option5);
			text7.setText(R.string.slink_option6);
			ttsBgLabel.setText(R.string.slink_option7);
			text9.setText(R.string.slink_option8);
			text10.setText(R.string.slink_option9);
			text11.setText(R.string.slink_option10);
			text12.setText(R.string.slink_option11);
			text13.setText(R.string.slink_option12);
			text14.setText(R.string.slink_option13);
			text15.setText(R.string.slink_option14);
			text16.setText(R.string.slink_option15);
			text17.setText(R.string.slink_option16);
			text18.setText(R.string.slink_option17);
			text19.setText(R.string.slink_option18);
			text26.setText(R.string.slink_option22);
			text27.setText(R.string.slink_option23);
			text28.setText(R.string.slink_option24);
			text23.setText(R.string.slink_option27);
			
			// line array
			line1.setVisibility(View.GONE);
			// Hides the remaining divider lines along with line1.
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
			line6.setVisibility(View.GONE);
			line7.setVisibility(View.GONE);
			line8.setVisibility(View.GONE);
			line9.setVisibility(View.GONE);
			line12.setVisibility(View.GONE);
			line13.setVisibility(View.GONE);
			
			// text array
			text2.setVisibility(View.GONE);
			text5.setVisibility(View.GONE);
			text9.setVisibility(View.GONE);
			text12.setVisibility(View.GONE);
			text26.setVisibility(View.GONE);
			text27.setVisibility(View.GONE);
			text28.setVisibility(View.GONE);
			
			telLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.GONE);
			ttsLayout.setVisibility(View.GONE);
			
			notificationLayout.setVisibility(View.GONE);
			privacyLayout.setVisibility(View.GONE);
			privacyButton.setVisibility(View.GONE);
		}

		Drawable mDrawable;
		// API level 18 and up shows text13/text14 in dark grey with icon_05. Older versions get
		// the greyed colour and the "_d" icon.
		if(Build.VERSION.SDK_INT >= 18){ 
			text13.setTextColor(Color.DKGRAY);
			text14.setTextColor(Color.DKGRAY);

			mDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_05);
		}
		else{
			text13.setTextColor(Color.rgb(213, 213, 213));
			text14.setTextColor(Color.rgb(213, 213, 213));

			mDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_05_d);
		}
		etcIcon.setBackgroundDrawable(mDrawable);

		// Logs the stored address and version before they are shown below.
		logger.print("AVN : " + settings.getPndAccessibleAddress());
		logger.print("AVN : " + settings.getAvnVersion());
		
		// An empty stored version shows slink_option34. Otherwise it shows slink_option35 followed
		// by the version. Both country branches give the same result.
		if(settings.getAvnVersion().equals("")){ // AVN version이 없을 때

			if(SlinkFlags.country == SlinkFlags.KOREA){
				text24.setText(R.string.slink_option34);
			}else{
				text24.setText(R.string.slink_option34);
			}

		}else{ // AVN version이 있을 때
			if(SlinkFlags.country == SlinkFlags.KOREA){
				text24.setText(getString(R.string.slink_option35) + settings.getAvnVersion());
			}else{
				text24.setText(context.getResources().getString(R.string.slink_option35) + settings.getAvnVersion());
			}
		}
		
		// The address row works the same way: an empty value shows slink_option36, otherwise
		// slink_option37 followed by the address.
		if(settings.getPndAccessibleAddress().equals("")){ // AVN 주소가 없을 때

			if(SlinkFlags.country == SlinkFlags.KOREA){

				text25.setText(R.string.slink_option36);
			}else{

				text25.setText(R.string.slink_option36);
			}

		}else{ // AVN 주소가 있을 때

			if(SlinkFlags.country == SlinkFlags.KOREA){
				text25.setText(getString(R.string.slink_option37) + settings.getPndAccessibleAddress());
			}else{
				text25.setText(context.getResources().getString(R.string.slink_option37) + settings.getPndAccessibleAddress());
			}
		}
	}
	
	/**
	 * Shows the app's versionName. If the package lookup throws, strVersion stays null, and
	 * TextView displays a null text as empty.
	 */
	private void showVersion(){
		TextView version = (TextView)findViewById(R.id.version);
		String strVersion = null;
		
		try {
			strVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		version.setText(strVersion);
	}
	
	/**
	 * Copies the stored options into fields, then sets each toggle from the shared icons on
	 * SmartSearchMainActivity. Finally it calls updateTheme, which repaints the tel, message and
	 * TTS rows with resource drawables for the current privacy state.
	 */
	private void loadPreferences(){
		logger.print("loadPreference");
		
		// The options are read once here. The painting below uses these copies, and updateTheme
		// reads the stored options again.
		telOn = settings.isTel();
		messageState = settings.getSmsOption();
		batteryState = settings.getTtsOption();
		autoConnectMode = settings.getAutoConnect();
		batteryOn = settings.isBattery();
		privacyOn = settings.isPrivacy();
		autoStartOn = settings.isAutoStart();
		mOnDestoryTetheringCheck = settings.isTethering();
		
		// SMS on enables the TTS row (dark text, normal icon) and TTS shows selected or normal.
		// SMS off greys the row and shows TTS with the tab2 icons.
		if(messageState == 1){
			messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			ttsBgText.setTextColor(Color.DKGRAY);
			text15.setTextColor(Color.DKGRAY);

			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			ttsIcon.setBackgroundDrawable(currentDrawable);


			 if(batteryState == 1)
				 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			 else
				 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		 }
		 else { 
			 
			messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			ttsBgText.setTextColor(Color.rgb(213, 213, 213));
			text15.setTextColor(Color.rgb(213, 213, 213));

			currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			ttsIcon.setBackgroundDrawable(currentDrawable);

			 if(batteryState == 1)
				 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
			 else
				 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
		 }
		 			
		 // Repeats the message/TTS painting above from the same values, so the result is the same.
		 if(messageState == 1) {
			 messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			 ttsBgText.setTextColor(Color.DKGRAY);
	     	 text15.setTextColor(Color.DKGRAY);

	     	currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
			ttsIcon.setBackgroundDrawable(currentDrawable);

	     	 
	     	 if(batteryState == 1)
	     		 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
	     	 else
	     		 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
	     }
		 else {
		     messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		     ttsBgText.setTextColor(Color.rgb(213, 213, 213));
		     text15.setTextColor(Color.rgb(213, 213, 213));

		     currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
			 ttsIcon.setBackgroundDrawable(currentDrawable);

			 if(batteryState == 1) 
		    	 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2SelectedIcon);
		     else
		    	 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
		  }
	    
		 // Auto start, auto connect, tel, battery and privacy each map straight from their stored
		 // values to the selected or normal icon.
		 if(autoStartOn == false)
			 autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		 else
			 autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		    
	     if(autoConnectMode == 1) 
	    	 autoConnectButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
	     else 
	    	 autoConnectButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
	     	    
	     if(telOn) 
	    	 telButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
	     else 
	    	 telButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		    
	     if(batteryOn)
	    	 batteryButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
	     else
	    	 batteryButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		     
	     if(privacyOn)
	    	 privacyButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
	     else
	    	 privacyButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
	     
		// updateTheme runs last so that its tel, message and TTS drawables replace the ones set
		// above.
		if(settings.isPrivacy()) {
			updateTheme(true);
		}
		else if(settings.isPrivacy() == false){
			updateTheme(false);
		}

	}
	/**
	 * Encodes the current options into nine bytes and hands them to sendStatePacket. It does
	 * nothing while SocketRegistry.pendingPackage is null.
	 */
	public void sendNotifyState(){
		logger.print("sendNotifyState");
		if(SocketRegistry.pendingPackage != null){
			int smsOp, phoneOp, kakaoOp, emailOp, calendarOp, partnerOp, fbOp, twitterOp, lineOp;

			// SMS option 1 gives 0x01. Any other value, including 0 or 2, gives 0x00.
			if(settings.getSmsOption() == 1){
				smsOp = 0x01;
			}else{
				settings.getSmsOption();
				smsOp = 0x00;
			}

			// The TTS option gives 0x21 when it is 1 and 0x20 for anything else.
			if(settings.getTtsOption() == 1){
				phoneOp = 0x21;
			}else{
				settings.getTtsOption();
				phoneOp = 0x20;
			}

			// For each app, the high nibble is the enable flag and the low nibble is the TTS flag.
			// For example, enabled with TTS off gives 0x10, and disabled with TTS on gives 0x01.
			if(settings.isKakao()){
				if(settings.isKakaoTts()){
					kakaoOp = 0x11;
				}else{
					kakaoOp = 0x10;
				}
			}else{
				if(settings.isKakaoTts()){
					kakaoOp = 0x01;
				}else{
					kakaoOp = 0x00;
				}
			}

			if(settings.isEmail()){
				if(settings.isEmailTts()){
					emailOp = 0x11;
				}else{
					emailOp = 0x10;
				}
			}else{
				if(settings.isEmailTts()){
					emailOp = 0x01;
				}else{
					emailOp = 0x00;
				}
			}

			if(settings.isCalendar()){
				if(settings.isCalendarTts()){
					calendarOp = 0x11;
				}else{
					calendarOp = 0x10;
				}
			}else{
				if(settings.isCalendarTts()){
					calendarOp = 0x01;
				}else{
					calendarOp = 0x00;
				}
			}

			// The battery flag becomes 0x11 when set and 0x00 when not; it has no separate TTS
			// half.
			if(settings.isBattery()){
				partnerOp = 0x11;
			}else{
				partnerOp = 0x00;
			}

			if(settings.isFacebook()){
				if(settings.isFacebookTts()){
					fbOp = 0x11;
				}else{
					fbOp = 0x10;
				}
			}else{
				if(settings.isFacebookTts()){
					fbOp = 0x01;
				}else{
					fbOp = 0x00;
				}
			}

			if(settings.isTwitter()){
				if(settings.isTwitterTts()){
					twitterOp = 0x11;
				}else{
					twitterOp = 0x10;
				}
			}else{
				if(settings.isTwitterTts()){
					twitterOp = 0x01;
				}else{
					twitterOp = 0x00;
				}
			}

			if(settings.isLine()){
				if(settings.isLineTts()){
					lineOp = 0x11;
				}else{
					lineOp = 0x10;
				}
			}else{
				if(settings.isLineTts()){
					lineOp = 0x01;
				}else{
					lineOp = 0x00;
				}
			}

			// Each int holds at most 0x21, so the cast to byte keeps its value.
			sendStatePacket((byte) smsOp, (byte) phoneOp, (byte) kakaoOp, (byte) emailOp, (byte) calendarOp,
					(byte) partnerOp, (byte) fbOp, (byte) twitterOp, (byte) lineOp);

		}
	}
	     
	   /**
	    * Logs after the base finish call has run.
	    */
	   @Override
	    public void finish()
	    {
	      super.finish();
	      logger.print("BLE_OptionMainAlertDlg_portrait finish");
	    }


	/**
	 * Lifecycle start: it sets the layout, publishes instance, creates the logger and preferences,
	 * binds views, shows the version and wires listeners. The saved state is painted only after
	 * this method returns, through the posted message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews, or every findViewById returns null.
		setContentView(R.layout.ble_optionmaindialog_portrait);
		instance = this;
		
		// context is this activity, and bindViews and the listeners use it for resources and
		// startActivity.
		context = this;
		logger = new DebugLog();
		
		settings = new SlinkPreferences(this);
		
		// bindViews must run before setListeners, which attaches listeners to the views it finds.
		bindViews();
		showVersion();
		setListeners();
		
		// instance was just set to this, so the message is always posted. It is queued, so
		// loadPreferences runs on a later main-loop pass and not inside onCreate.
		if(instance != null){
			Message message = Message.obtain();
			message.what = 1;
			instance.preferenceHandler.sendMessage(message);
		}
		
		// From here on, a click on the message row that turns alerts on always also turns TTS on
		// (see the check in its listener).
		activityReady = true;
	}
	
	/**
	 * Runs the exit work: it broadcasts the GPS flag, checks whether tethering changed, releases
	 * the static views and handler messages, and clears instance.
	 */
	@Override
	protected void onDestroy() {
		logger.print("OptionMainAlertDlg_portrait onDestroy");
		// Passing 0 and 0 removes the transition animation.
		overridePendingTransition(0, 0);
		notifyGpsSetting();
		
		// Only a change from the value captured in loadPreferences leads to the alert. Toggling
		// tethering twice while the screen is open leads to none.
		tetheringNow = settings.isTethering();
		if( mOnDestoryTetheringCheck != tetheringNow ){
			// 테더링 ON / OFF 확인 
			if( SmartSearchMainActivity.hotspotController != null ){
				logger.print("mOnDestoryTetheringCheck != mOnDestoryTetheringCheck");
				// States 3, 0, 2 and 1 each open OptionChangeAlert with that state in the "state"
				// extra. Any other state opens nothing.
				if( settings.getState() == 3 ){
					Intent intent = new Intent(  context, OptionChangeAlert.class  );
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra( "state",  3  );
					context.startActivity(intent);
					logger.print("mOnDestoryTetheringCheck != mOnDestoryTetheringCheck 1");
				}else if( settings.getState() == 0 ){
					Intent intent = new Intent(  context, OptionChangeAlert.class  );
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra( "state",  0  );
					context.startActivity(intent);
					logger.print("mOnDestoryTetheringCheck != mOnDestoryTetheringCheck 2");
				}else if( settings.getState() == 2 ){
					Intent intent = new Intent(  context, OptionChangeAlert.class  );
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra( "state",  2  );
					context.startActivity(intent);
					logger.print("mOnDestoryTetheringCheck != mOnDestoryTetheringCheck 3");
				}else if( settings.getState() == 1 ){
					// State 1 also clears SlinkController.startupDone, stops the service, and
					// schedules DelayedStopTask on mainHandler after 3000 ms. That task is not
					// removed below, so it still runs after this activity is destroyed.
					Intent intent = new Intent(  context, OptionChangeAlert.class  );
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra( "state",  1  );
					context.startActivity(intent);
					SlinkController.startupDone = false;
					SmartSearchMainActivity.hotspotController.stopSlinkService(false);
					mainHandler.postDelayed(new DelayedStopTask(), 3000);
					logger.print("mOnDestoryTetheringCheck != mOnDestoryTetheringCheck 4");
				}
			}
		}
		// The static views are cleared only when this instance is still the current one, so a
		// newer instance keeps its views.
		if(instance == this){
			messageLayout = batteryLayout = notificationLayout = helpLayout = ttsLayout = autoConnectLayout = telLayout = privacyLayout = highLayout = accessLayout = modeChangeLayout = null;
			messageButton = batteryButton = telButton = ttsButton = autoConnectButton = privacyButton = autoStartButton = ttsIcon = null;
			ttsBgText = null;
		}
		// This drops any queued preference message, because loadPreferences would otherwise touch
		// the static views that were just nulled.
		preferenceHandler.removeCallbacksAndMessages(null);
		// instance is cleared unconditionally, even when a newer instance had replaced it.
		instance = null;
		super.onDestroy();		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		logger.print("OptionMainAlertDlg_portrait onPause");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Attaches the tap handlers. The tel, message and TTS handlers only act when privacy is off
	 * and show a toast otherwise. Those three and the battery handler send the notify state. Auto
	 * start, auto connect and privacy change only the stored options and the screen.
	 */
	@SuppressLint("NewApi")
	public void setListeners() {

		// Toggles auto start and its icon. No packet is sent.
		highLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(settings.isAutoStart()){
					autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					settings.setAutoStart(false);
				}
				else{
					autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					settings.setAutoStart(true);				
				}								
			}
		});
		
		// The version row gets a handler only in Korea. Elsewhere bindViews hides the version
		// button.
		if(SlinkFlags.country == SlinkFlags.KOREA){
			versionImgLayout.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VersionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);					
				}
			});
		}
		
		// Opens the access terms screen at "page1". NEW_TASK is added because the launch goes
		// through the stored context.
		accessLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AccessTermsSubActivity.class);
				intent.putExtra("state", "page1");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// Opens ModeSettingPopup in a new task.
		modeChangeLayout.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ModeSettingPopup.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// Privacy off: it flips the tel option and its icon, then sends the notify state. Privacy
		// on: it only shows the privacy-mode toast, which uses the same string in both country
		// branches.
		telLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(settings.isPrivacy() == false){
					if(settings.isTel()){
						telButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
						settings.setTel(false);
					}
					else{
						telButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
						settings.setTel(true);
					}
					sendNotifyState();
				}else{
					if(SlinkFlags.country == SlinkFlags.KOREA){
						Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

        // Toggles message alerts. Option 2 turns them on (1) and enables the TTS row. Any other
        // value, including 0, turns them off (2), and TTS is forced to 2 as well.
        messageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settings.isPrivacy() == false) {
						 // Only option 2 counts as off here. Every other value takes the turn-off
						 // path below.
						 if(settings.getSmsOption() == 2){
							 ttsSelected = true;
							 messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
							 ttsBgText.setTextColor(Color.DKGRAY);
							 text15.setTextColor(Color.DKGRAY);

							 currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03);
							 ttsIcon.setBackgroundDrawable(currentDrawable);

							 settings.setSmsOption(1);

							 // activityReady is true after onCreate, so this condition always
							 // holds when a user taps, and TTS is always set to 1 along with SMS.
							 if(settings.getTtsOption() == 2 || activityReady){
								 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
								 settings.setTtsOption(1);
							 }
							 else{	
								 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
								 settings.setTtsOption(2);
							 }
						}
						else {
							// Turning alerts off greys the TTS label and icon to match
							// loadPreferences' look for SMS off.
							messageButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
							ttsBgText.setTextColor(Color.rgb(213, 213, 213));
							text15.setTextColor(Color.rgb(213, 213, 213));

							currentDrawable = context.getResources().getDrawable(R.drawable.search_slink_setup_icon_03_d);
							ttsIcon.setBackgroundDrawable(currentDrawable);

							 // SMS is stored as off before TTS is read, so the TTS check below
							 // still sees the TTS option that was stored before this tap.
							 settings.setSmsOption(2);
							
							 // For example, TTS 1 gives batteryMode 2, and any other TTS value
							 // gives 0. TTS is then stored as 2.
							 if(settings.getTtsOption() == 1)
								 batteryMode = 2;
							 else
								 batteryMode = 0;
							 
							 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekTab2Icon);
							 settings.setTtsOption(2);
						}
						sendNotifyState();
				 }else{
					 if(SlinkFlags.country == SlinkFlags.KOREA){
						 Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					 }else{
						 Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					 }
				 }

			}
		});
        
        // Flips the battery flag and its icon, then sends the notify state, whatever the privacy
        // mode.
        batteryLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(settings.isBattery()){
					batteryButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					settings.setBattery(false);
				}
				else{
					batteryButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					settings.setBattery(true);
				}
				sendNotifyState();
			}
		});
        
        // Opens the notification alert popup in a new task.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent	= null;
				intent	= new Intent( context, BLE_NotificationAlertPopup.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		        
		// Privacy off with SMS on: it flips TTS between 1 and 2 and sends the notify state. With
		// SMS set to 2, nothing changes and nothing is sent.
		ttsLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(settings.isPrivacy() == false){
						 // The return skips sendNotifyState as well, so no packet goes out.
						 if(settings.getSmsOption() == 2){
							 // TTS cannot be toggled while message alerts are off
							 return;
						 }
						 else{														 														 
							 if(settings.getTtsOption() == 1){
								 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
								 settings.setTtsOption(2);
							 }
							 else{
								 ttsButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
								 settings.setTtsOption(1);											
							 }
						}
						 sendNotifyState();
				 }else{
					 if(SlinkFlags.country == SlinkFlags.KOREA){
						 Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					 }else{
						 Toast.makeText(BLE_OptionMainAlertDlg_portrait.this, context.getResources().getString(R.string.privacy_mode), Toast.LENGTH_SHORT).show();
					 }
				 }
				
			}
		});
		  
		  
		// Toggles auto connect and its icon. No packet is sent.
		autoConnectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int autoconnect = settings.getAutoConnect();
				// Only 2 switches it on (1). Any other stored value, including 1, sets 2.
				if(autoconnect == 2){
					autoConnectButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					settings.setAutoConnect(1);
				}
				else{
					autoConnectButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					settings.setAutoConnect(2);
				}
			}
		});
		
		  // This is started through the activity's own startActivity, so no NEW_TASK flag is
		  // needed even with the application context.
		  helpLayout.setOnClickListener(new View.OnClickListener() {		  					
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(getApplicationContext(), HelpPageActivity.class);
					startActivity(intent);
				}
			});
		  
		  // Flips privacy mode and repaints it through updateTheme. It sends no notify state.
		  privacyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean privacyMode;
				if(settings.isPrivacy() == false){
					privacyButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					settings.setPrivacy(true);
					privacyMode = true;
				}
				else{
					privacyButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					settings.setPrivacy(false);
					privacyMode = false;
				}
				// This repaints the tel, message and TTS rows and the icons for the new mode.
				updateTheme(privacyMode);
			}
		});
		  
		  // init AVN button listener
	    initAvnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored product key, AVN version and MAC address. The version and
				// address labels are refreshed only the next time bindViews runs.
				settings.setProductKey("");
				settings.setAvnVersion("");
				settings.setAvnMacAddress("");
			}
		});

	}
}
