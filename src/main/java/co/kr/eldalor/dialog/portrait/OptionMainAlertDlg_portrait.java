package co.kr.eldalor.dialog.portrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import co.kr.eldalor.dialog.BatteryOptionPopup;
import co.kr.eldalor.dialog.BluetoothListView;
import co.kr.eldalor.dialog.InfoResetPopup;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.NotificationAlertPopup;
import co.kr.eldalor.dialog.SetApplicationList;
import co.kr.eldalor.dialog.VersionActivity;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.io.BufferedOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Wi-Fi mode options screen, the twin of BLE_OptionMainAlertDlg_portrait. Toggles are stored in
 * SlinkPreferences and every notification option change goes to the head unit as one options
 * frame over the sub socket. The rows open the Wi-Fi settings screens.
 */
public class OptionMainAlertDlg_portrait extends Activity {

	/** Set in onCreate and cleared in onDestroy. */
	public static OptionMainAlertDlg_portrait instance;

	private Context context;
	private DebugLog logger;
	private SlinkPreferences settings;

	private LinearLayout telLayout, messageLayout, ttsLayout, batteryLayout, privacyLayout, autoStartLayout, bluetoothConnectLayout;
	private ImageView telButton, messageButton, ttsButton, batteryButton, privacyButton, autoStartButton, bluetoothConnectButton;
	private TextView avnVersionText, avnAddressText, stateText;

	/** Any message reloads the preferences and redraws the toggles. */
	public Handler preferenceHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			loadPreferences();
		}
	};

	/** 1: the connection state changed; the state and head-unit lines are redrawn. */
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showAvnInfo();
			}
		}
	};

	/** 1: the stored head unit was reset (InfoResetPopup); its lines are redrawn. */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showAvnInfo();
				Toast.makeText(context, R.string.slink_info_reset_done, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Called after a notification source changed: redraws and sends the options to the head unit. */
	public void refreshAlertSettings() {
		loadPreferences();
		sendNotifyState();
	}

	private static byte appOption(boolean on, boolean tts) {
		return (byte) ((on ? 0x10 : 0x00) | (tts ? 0x01 : 0x00));
	}

	/**
	 * Sends the 17-byte options frame 0A CC 0A 75, length 9, then SMS, TTS, Kakao, e-mail, calendar,
	 * battery, Facebook, Twitter and Line, when a head unit is linked (sub socket open).
	 */
	public void sendNotifyState() {
		Socket soc = SocketRegistry.getSubSocket();
		if (soc == null) {
			return;
		}
		ByteBuffer buf = ByteBuffer.allocate(4 + 4 + 9);
		buf.put((byte) 10);
		buf.put((byte) 204);
		buf.put((byte) 10);
		buf.put((byte) 117);
		buf.putInt(9);
		buf.put((byte) (settings.getSmsOption() == 1 ? 0x01 : 0x00));
		buf.put((byte) (settings.getTtsOption() == 1 ? 0x21 : 0x20));
		buf.put(appOption(settings.isKakao(), settings.isKakaoTts()));
		buf.put(appOption(settings.isEmail(), settings.isEmailTts()));
		buf.put(appOption(settings.isCalendar(), settings.isCalendarTts()));
		buf.put((byte) (settings.isBattery() ? 0x11 : 0x00));
		buf.put(appOption(settings.isFacebook(), settings.isFacebookTts()));
		buf.put(appOption(settings.isTwitter(), settings.isTwitterTts()));
		buf.put(appOption(settings.isLine(), settings.isLineTts()));
		try {
			BufferedOutputStream out = new BufferedOutputStream(soc.getOutputStream());
			out.write(buf.array(), 0, buf.capacity());
			out.flush();
			logger.print("sendNotifyState");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setToggle(ImageView button, boolean on) {
		button.setBackgroundDrawable(on ? SmartSearchMainActivity.cheekSelectedIcon : SmartSearchMainActivity.cheekNormalIcon);
	}

	private void loadPreferences() {
		setToggle(telButton, settings.isTel());
		setToggle(messageButton, settings.getSmsOption() == 1);
		setToggle(ttsButton, settings.getTtsOption() == 1);
		setToggle(batteryButton, settings.isBattery());
		setToggle(privacyButton, settings.isPrivacy());
		setToggle(autoStartButton, settings.isAutoStart());
		setToggle(bluetoothConnectButton, settings.isBluetoothConnect());
		showAvnInfo();
	}

	private void showAvnInfo() {
		String version = settings.getAvnVersion();
		avnVersionText.setText(version.equals("") ? getString(R.string.slink_option34) : getString(R.string.slink_option35) + version);
		String address = settings.getPndAccessibleAddress();
		avnAddressText.setText(address.equals("") ? getString(R.string.slink_option36) : getString(R.string.slink_option37) + address);
		stateText.setText(settings.getState() == 3 ? R.string.slink_option_connected : R.string.slink_option_not_connected);
	}

	private boolean privacyBlocks() {
		if (settings.isPrivacy()) {
			Toast.makeText(context, R.string.privacy_mode, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(context, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void openOnClick(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(screen);
			}
		});
	}

	private void setListeners() {
		telLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!privacyBlocks()) {
					settings.setTel(!settings.isTel());
					setToggle(telButton, settings.isTel());
					sendNotifyState();
				}
			}
		});
		messageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!privacyBlocks()) {
					// 1 = on, 2 = off; messages off also turns reading aloud off.
					if (settings.getSmsOption() == 2) {
						settings.setSmsOption(1);
					} else {
						settings.setSmsOption(2);
						settings.setTtsOption(2);
					}
					loadPreferences();
					sendNotifyState();
				}
			}
		});
		ttsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!privacyBlocks() && settings.getSmsOption() != 2) {
					settings.setTtsOption(settings.getTtsOption() == 1 ? 2 : 1);
					setToggle(ttsButton, settings.getTtsOption() == 1);
					sendNotifyState();
				}
			}
		});
		batteryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setBattery(!settings.isBattery());
				setToggle(batteryButton, settings.isBattery());
				sendNotifyState();
			}
		});
		privacyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setPrivacy(!settings.isPrivacy());
				setToggle(privacyButton, settings.isPrivacy());
			}
		});
		autoStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setAutoStart(!settings.isAutoStart());
				setToggle(autoStartButton, settings.isAutoStart());
			}
		});
		bluetoothConnectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setBluetoothConnect(!settings.isBluetoothConnect());
				setToggle(bluetoothConnectButton, settings.isBluetoothConnect());
			}
		});
		openOnClick(R.id.noti_btn, NotificationAlertPopup.class);
		openOnClick(R.id.high_btn, OptionMainAlertDlg_High.class);
		openOnClick(R.id.news_layout, OptionMainAlertDlg_news.class);
		openOnClick(R.id.applist_layout, SetApplicationList.class);
		openOnClick(R.id.bluetooth_layout, BluetoothListView.class);
		openOnClick(R.id.battery_option_layout, BatteryOptionPopup.class);
		openOnClick(R.id.layout_modechange, ModeSettingPopup.class);
		openOnClick(R.id.version_img, VersionActivity.class);
		openOnClick(R.id.help_layout, HelpPageActivity.class);
		findViewById(R.id.access).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AccessTermsSubActivity.class);
				intent.putExtra("state", "page1");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn_init_avn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, InfoResetPopup.class), 1);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionmaindialog_portrait);
		instance = this;
		context = this;
		logger = new DebugLog();
		settings = new SlinkPreferences(this);
		telLayout = (LinearLayout) findViewById(R.id.tel_layout);
		telButton = (ImageView) findViewById(R.id.tel_btn1);
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);
		messageButton = (ImageView) findViewById(R.id.message_btn1);
		ttsLayout = (LinearLayout) findViewById(R.id.tts_layout);
		ttsButton = (ImageView) findViewById(R.id.tts_btn1);
		batteryLayout = (LinearLayout) findViewById(R.id.battery_layout);
		batteryButton = (ImageView) findViewById(R.id.battery_btn1);
		privacyLayout = (LinearLayout) findViewById(R.id.privacy_layout);
		privacyButton = (ImageView) findViewById(R.id.privacy_btn);
		autoStartLayout = (LinearLayout) findViewById(R.id.auto_start_layout);
		autoStartButton = (ImageView) findViewById(R.id.auto_start_btn);
		bluetoothConnectLayout = (LinearLayout) findViewById(R.id.bluetooth_connect_layout);
		bluetoothConnectButton = (ImageView) findViewById(R.id.bluetooth_connect_btn);
		avnVersionText = (TextView) findViewById(R.id.text24);
		avnAddressText = (TextView) findViewById(R.id.text25);
		stateText = (TextView) findViewById(R.id.connect_state_text);
		try {
			((TextView) findViewById(R.id.version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		setListeners();
		loadPreferences();
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(0, 0);
		instance = null;
		super.onDestroy();
	}
}
