package slink.co.kr.eldalor.smartsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.provider.Settings;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.avn.protocol.LinkJobsTest;
import app.avn.protocol.SocketRegistry;
import app.productdb.FirmwareInfo;
import app.productdb.ProductRepository;
import backend.BackendRule;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.AccessTermsSubActivity;
import co.kr.eldalor.dialog.BLE_NotificationAlertPopup;
import co.kr.eldalor.dialog.BatteryOptionPopup;
import co.kr.eldalor.dialog.BluetoothListView;
import co.kr.eldalor.dialog.InAppCheckPopup;
import co.kr.eldalor.dialog.SetApplicationList;
import co.kr.eldalor.dialog.VersionActivity;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_High;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_news;
import co.kr.eldalor.iab.InAppActivity;
import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.dialog.InfoResetPopup;
import co.kr.eldalor.dialog.NotificationAccessPopup;
import co.kr.eldalor.dialog.NotificationAlertPopup;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

/** The settings screens, reached from the main screen through the circle menu's options item. */
@RunWith(RobolectricTestRunner.class)
public class OptionJobsTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	private final AppDriver d = new AppDriver();
	private ServerSocket unitSide;
	private Socket unit;

	@Before
	public void device() {
		d.device();
	}

	@After
	public void close() throws IOException {
		d.close();
		SocketRegistry.setSubSocket(null);
		SocketRegistry.pendingPackage = null;
		LinkJobsTest.Hotspot.on = false;
		if (unitSide != null) {
			unitSide.close();
		}
	}

	/** A head unit is linked: the link's sub socket is a loopback connection whose far end the test reads. */
	private void linkUnit() throws IOException {
		unitSide = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SocketRegistry.setSubSocket(new Socket(unitSide.getInetAddress(), unitSide.getLocalPort()));
		unit = unitSide.accept();
		unit.setSoTimeout(2000);
	}

	/** The next options frame the unit received, in hex. */
	private String frame() throws IOException {
		byte[] b = new byte[17];
		new DataInputStream(unit.getInputStream()).readFully(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02X", x));
		}
		return hex.toString();
	}

	private OptionMainAlertDlg_portrait wifiOptions() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		CircleMenuMainActivity circle = CircleMenuJobsTest.openCircleMenu(d, main, CircleMenuMainActivity.class);
		CircleMenuJobsTest.pick(circle, 3);
		return d.next(OptionMainAlertDlg_portrait.class);
	}

	private BLE_OptionMainAlertDlg_portrait bluetoothOptions() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		options.findViewById(R.id.layout_modechange).performClick();
		d.next(ModeSettingPopup.class).findViewById(R.id.btnbluetooth).performClick();
		AppDriver.idle(1500);
		BLE_CircleMenuMainActivity circle = CircleMenuJobsTest.openCircleMenu(d, SmartSearchMainActivity.instance, BLE_CircleMenuMainActivity.class);
		CircleMenuJobsTest.pick(circle, 3);
		return d.next(BLE_OptionMainAlertDlg_portrait.class);
	}

	/** The user let the app read notifications (in the settings screen the first run opened). */
	private void grantNotificationAccess() {
		Settings.Secure.putString(d.app.getContentResolver(), "enabled_notification_listeners",
				d.app.getPackageName() + "/co.kr.eldalor.notification.SLinkNotificationService");
	}

	/** Wi-Fi: each toggle is saved and sent to the unit as an options frame; privacy mode blocks them; init AVN resets the unit at the backend, then clears it here. */
	@Test
	public void wifiOptionsSaveTogglesSendTheFrameAndResetTheUnit() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.message_layout).performClick();
		assertEquals(1, prefs.getSmsOption());
		assertEquals("0ACC0A75000000090120000000000000" + "00", frame());
		options.findViewById(R.id.tts_layout).performClick();
		assertEquals(1, prefs.getTtsOption());
		assertEquals("0ACC0A75000000090121000000000000" + "00", frame());
		options.findViewById(R.id.battery_layout).performClick();
		assertTrue(prefs.isBattery());
		assertEquals("0ACC0A75000000090121000000110000" + "00", frame());
		options.findViewById(R.id.auto_start_layout).performClick();
		assertFalse(prefs.isAutoStart());

		options.findViewById(R.id.privacy_layout).performClick();
		options.findViewById(R.id.message_layout).performClick();
		assertTrue(prefs.isPrivacy());
		assertEquals(1, prefs.getSmsOption());
		assertEquals(d.app.getString(R.string.privacy_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(0, unit.getInputStream().available());

		prefs.setProductKey("F24A00");
		prefs.setAvnMacAddress("00:11:22:33:44:55");
		options.findViewById(R.id.btn_init_avn).performClick();
		InfoResetPopup reset = d.next(InfoResetPopup.class);
		reset.findViewById(R.id.info_reset_btnok).performClick();
		AppDriver.idle(100);
		assertEquals("", prefs.getProductKey());
		assertEquals("", prefs.getAvnMacAddress());
		assertTrue(reset.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		assertEquals(d.app.getString(R.string.slink_option36), ((TextView) options.findViewById(R.id.text25)).getText().toString());
	}

	/** Bluetooth: toggles are saved and framed only while a unit is linked; init AVN clears the stored unit at once; the rows open their screens. */
	@Test
	public void bluetoothOptionsSaveTogglesSendTheFrameAndClearTheUnit() throws Exception {
		BLE_OptionMainAlertDlg_portrait options = bluetoothOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.battery_layout).performClick();
		assertTrue(prefs.isBattery());
		assertEquals(0, unit.getInputStream().available());

		SocketRegistry.pendingPackage = "2.1.0";
		options.findViewById(R.id.message_layout).performClick();
		assertEquals(1, prefs.getSmsOption());
		assertEquals(1, prefs.getTtsOption());
		assertEquals("0ACC0A75000000090121000000110000" + "00", frame());
		options.findViewById(R.id.autoconnect_layout).performClick();
		assertEquals(1, prefs.getAutoConnect());

		prefs.setProductKey("F24A00");
		prefs.setAvnVersion("2.1.0");
		prefs.setAvnMacAddress("00:11:22:33:44:55");
		options.findViewById(R.id.btn_init_avn).performClick();
		assertEquals("", prefs.getProductKey());
		assertEquals("", prefs.getAvnVersion());
		assertEquals("", prefs.getAvnMacAddress());

		options.findViewById(R.id.high_btn).performClick();
		assertFalse(prefs.isAutoStart());
		int[] rows = {R.id.help_layout, R.id.version_img, R.id.access, R.id.layout_modechange};
		Class<?>[] screens = {HelpPageActivity.class, VersionActivity.class, AccessTermsSubActivity.class, ModeSettingPopup.class};
		for (int i = 0; i < rows.length; i++) {
			options.findViewById(rows[i]).performClick();
			assertEquals(screens[i], d.next().getClass());
		}
	}

	/** The sources need notification access; then each choice is saved and the options frame carries it. */
	@Test
	public void notificationSourcesAreSavedAndSentToTheUnit() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.noti_btn).performClick();
		NotificationAlertPopup sources = d.next(NotificationAlertPopup.class);
		sources.findViewById(R.id.kakao_layout).performClick();
		d.next(NotificationAccessPopup.class);
		assertFalse(prefs.isKakao());

		grantNotificationAccess();
		sources.findViewById(R.id.kakao_layout).performClick();
		assertTrue(prefs.isKakao());
		assertTrue(prefs.isKakaoTts());
		assertEquals("0ACC0A75000000090020110000000000" + "00", frame());
		sources.findViewById(R.id.kakao_tts_layout).performClick();
		assertFalse(prefs.isKakaoTts());
		assertEquals("0ACC0A75000000090020100000000000" + "00", frame());
		sources.findViewById(R.id.email_tts_layout).performClick();
		assertFalse(prefs.isEmailTts());
	}

	/** Bluetooth: six sources; each choice is saved and goes out in the frame's slot for that app. */
	@Test
	public void bluetoothNotificationSourcesAreSavedAndSentToTheUnit() throws Exception {
		grantNotificationAccess();
		BLE_OptionMainAlertDlg_portrait options = bluetoothOptions();
		linkUnit();
		SocketRegistry.pendingPackage = "2.1.0";
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.noti_btn).performClick();
		BLE_NotificationAlertPopup sources = d.next(BLE_NotificationAlertPopup.class);
		sources.findViewById(R.id.line_layout).performClick();
		assertTrue(prefs.isLine());
		assertTrue(prefs.isLineTts());
		assertEquals("0ACC0A75000000090020000000000000" + "11", frame());
		sources.findViewById(R.id.facebook_layout).performClick();
		assertTrue(prefs.isFacebook());
		assertEquals("0ACC0A75000000090020000000001100" + "11", frame());
	}

	/** Advanced options (tethering refused on Android 8+; the update row's network choice, taken by the daily update alarm), news options, and the in-app row opening the notice, then the shop. */
	@Test
	public void advancedAndNewsOptionsAreSavedAndTheInAppRowOpensTheShop() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		prefs.setMediaService(true);
		options.findViewById(R.id.high_btn).performClick();
		OptionMainAlertDlg_High high = d.next(OptionMainAlertDlg_High.class);
		high.findViewById(R.id.player_execute).performClick();
		assertTrue(prefs.isPlayerExecute());
		boolean tethering = prefs.isTethering();
		high.findViewById(R.id.tethering_layout).performClick();
		assertEquals(tethering, prefs.isTethering());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("안드로이드 8.0"));
		high.findViewById(R.id.update_layout).performClick();
		assertEquals(2, prefs.getNotWifi()); // "Wi-Fi and mobile data"

		// Daily alarm: a unit's product stored at 1.0.0.0; the update service the start asked for sets the
		// alarm, the alarm fires the service, which downloads the server's newer archives on its own and ends its
		// update once the last one's CRC matches.
		prefs.setProductKey("NS-900");
		ProductRepository products = new ProductRepository(d.app, "updateDB");
		products.insertProduct("", "NS-900", "1.0.0.0", "1.0.0.0", "1.0.0.0", "0", "0", "0", "0", "0", "0", "0");
		for (Intent service; (service = shadowOf(d.app).getNextStartedService()) != null;) {
			if (SlinkUpdateService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildService(SlinkUpdateService.class, service).create().startCommand(0, 1);
			}
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Robolectric.buildService(SlinkUpdateService.class, shadowOf(d.app).getNextStartedService()).create().startCommand(0, 2);
		for (int i = 0; i < 200 && SlinkUpdateService.updating; i++) {
			Thread.sleep(50);
			AppDriver.idle(100);
		}
		assertFalse(SlinkUpdateService.updating);
		FirmwareInfo info = products.getProduct("NS-900");
		assertEquals("2.1.0.0 1 2.0.3.0 1", info.osVersion + " " + info.osState + " " + info.agentVersion + " " + info.agentState);
		high.findViewById(R.id.auto_start_layout).performClick();
		assertFalse(prefs.isAutoStart());

		high.findViewById(R.id.high_inappcheck).performClick();
		d.next(InAppCheckPopup.class).findViewById(R.id.inapp_check_btnno).performClick();
		InAppActivity shop = d.next(InAppActivity.class);
		AppDriver.idle(500);
		assertFalse(shop.isFinishing());
		assertEquals(3, ((ListView) shop.findViewById(R.id.list)).getAdapter().getCount());

		options.findViewById(R.id.news_layout).performClick();
		OptionMainAlertDlg_news news = d.next(OptionMainAlertDlg_news.class);
		news.findViewById(R.id.news_update_btn1).performClick();
		assertTrue(prefs.isNewsAutoPlay());
		assertEquals(1, prefs.getUpdateAuto());
		news.findViewById(R.id.news_category_layout01).performClick();
		news.findViewById(R.id.news_category_layout03).performClick();
		assertEquals("01,09", prefs.getNewsCategoryList());
		news.findViewById(R.id.news_category_layout01).performClick();
		assertEquals("09", prefs.getNewsCategoryList());
		assertEquals("[09]", Arrays.toString(SlinkController.instance.mUpdateFilesDirStr));
	}

	/** Forwarded apps (the installed defaults, five at most, then "more"), the BT target among the paired devices, version, help and battery screens. */
	@Test
	public void appsBluetoothTargetVersionHelpAndBatteryFromTheOptions() throws Exception {
		launcherApp("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, 1000L);
		launcherApp("com.kakao.talk", "KakaoTalk", 0, 5000000000L);
		launcherApp("com.google.android.gm", "Gmail", 0, 5000000000L);
		launcherApp("com.facebook.katana", "Facebook", 0, 5000000000L);
		launcherApp("com.twitter.android", "Twitter", 0, 5000000000L);
		launcherApp("jp.naver.line.android", "LINE", 0, 5000000000L);
		launcherApp("com.google.android.calendar", "Calendar", 0, 5000000000L);
		launcherApp("com.example.notes", "Notes", 0, 9000000000L);
		pairedCarKit();
		grantNotificationAccess();

		OptionMainAlertDlg_portrait options = wifiOptions();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.applist_layout).performClick();
		SetApplicationList apps = d.next(SetApplicationList.class);
		AppDriver.idle(200);
		ListView list = apps.findViewById(R.id.app_list);
		List<String> shown = rows(list);
		assertEquals(7, shown.size());
		assertFalse(shown.contains("com.example.notes"));
		for (int i = 0; i < 6; i++) {
			list.performItemClick(null, i, 0);
			AppDriver.idle(100);
		}
		// five at most: the sixth is refused, and unchecking still works
		List<String> saved = Arrays.asList(prefs.getNotification().split(","));
		assertEquals(shown.subList(0, 5), saved);
		assertEquals("최대 5개의 앱을 설정할 수 있습니다.", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		AppDriver.idle(100);
		assertEquals(shown.subList(1, 5), Arrays.asList(prefs.getNotification().split(",")));
		list.performItemClick(null, 6, 0);
		assertEquals("com.example.notes", rows(list).get(6));
		assertFalse(rows(list).contains("more"));

		options.findViewById(R.id.bluetooth_layout).performClick();
		BluetoothListView target = d.next(BluetoothListView.class);
		((ListView) target.findViewById(R.id.bluetoothle_list)).performItemClick(null, 0, 0);
		assertEquals("Car kit", prefs.getBluetoothConnectName());
		assertEquals("00:11:22:33:44:55", prefs.getBluetoothConnectAddress());
		assertTrue(target.isFinishing());

		options.findViewById(R.id.version_img).performClick();
		d.next(VersionActivity.class);
		options.findViewById(R.id.help_layout).performClick();
		d.next(HelpPageActivity.class);
		options.findViewById(R.id.battery_option_layout).performClick();
		BatteryOptionPopup battery = d.next(BatteryOptionPopup.class);
		battery.findViewById(R.id.btnok).performClick();
		Intent exemption = shadowOf(battery).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemption.getAction());
		assertEquals("package:co.kr.eldalor.slink", exemption.getDataString());
	}

	/** Bluetooth on, one device paired: the car kit. */
	private BluetoothDevice pairedCarKit() {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothDevice car = bt.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(car).setName("Car kit");
		shadowOf(bt).setBondedDevices(new HashSet<>(Arrays.asList(car)));
		return car;
	}

	/** The car kit picked as the BT target and auto-connect turned on; with the phone's hotspot up, another device connecting starts nothing, the car kit connecting starts the link. */
	@Test
	@Config(shadows = LinkJobsTest.Hotspot.class)
	public void bluetoothTargetConnectingStartsTheLink() throws Exception {
		BluetoothDevice car = pairedCarKit();
		grantNotificationAccess();
		OptionMainAlertDlg_portrait options = wifiOptions();
		options.findViewById(R.id.bluetooth_layout).performClick();
		((ListView) d.next(BluetoothListView.class).findViewById(R.id.bluetoothle_list)).performItemClick(null, 0, 0);
		options.findViewById(R.id.bluetooth_connect_layout).performClick();
		CircleMenuJobsTest.services(d, true);
		LinkJobsTest.Hotspot.on = true;
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		d.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB")));
		AppDriver.idle(1000);
		assertFalse(CircleMenuJobsTest.services(d, true).contains("SlinkMainService intent.action.eldalor.aidl.wifiap"));
		assertEquals(0, prefs.getState());
		d.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		AppDriver.idle(1000);
		assertTrue(CircleMenuJobsTest.services(d, true).contains("SlinkMainService intent.action.eldalor.aidl.wifiap"));
		assertEquals(1, prefs.getState());
	}

	/** The package of each row; "more" for the row that lists the other apps. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ResolveInfo info = (ResolveInfo) list.getAdapter().getItem(i);
			rows.add(info == null ? "more" : info.activityInfo.packageName);
		}
		return rows;
	}

	/** An app installed on the phone, with a launcher icon. */
	private void launcherApp(String pkg, String label, int flags, long installed) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.firstInstallTime = installed;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		ShadowPackageManager shadow = shadowOf(d.app.getPackageManager());
		shadow.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadow.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadow.addIntentFilterForActivity(main, filter);
	}
}
