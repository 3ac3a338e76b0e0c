package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import headunit.HeadUnit;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/**
 * The link's jobs from the app's start: the main screen, its circle menu starting the BLE-mode
 * link (TcpServerThread on 127.0.0.1:32977), the head-unit stand-in as the unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HeadUnitLinkTest.DeviceWifi.class, LinkJobsTest.Hotspot.class })
public class LinkJobsTest {

	/** The phone's hotspot, which the user turns on (Android's own answer here is always "off"). */
	@Implements(WifiManager.class)
	public static class Hotspot extends ShadowWifiManager {
		public static boolean on;

		@Implementation
		protected boolean isWifiApEnabled() {
			return on;
		}
	}

	/** The phone's call log, messages and calendar: one missed call, one unread SMS, one unread MMS, one event today. */
	public static class OneRow extends HeadUnitLinkTest.DeviceRows {
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor rows = (android.database.MatrixCursor) super.query(uri, projection, selection, args, order);
			rows.addRow(new Object[rows.getColumnCount()]);
			return rows;
		}
	}

	final AppDriver d = new AppDriver();
	Application app;
	SmartSearchMainActivity main;
	LinkHarness link;
	HeadUnit unit;

	@Before
	public void start() throws Exception {
		link = new LinkHarness();
		app = d.app;
		d.device();
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts", "com.android.calendar" }) {
			Robolectric.buildContentProvider(OneRow.class).create(authority);
		}
		// KakaoTalk is installed and chosen among the apps whose notifications go to the unit
		ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakao);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakao, launcher);
		new SlinkPreferences(app).setNotification("com.kakao.talk");
		main = d.startToMainScreen();
	}

	@After
	public void stop() throws Exception {
		link.close();
		d.close();
		Hotspot.on = false;
	}

	static View satellite(View menu, int id) {
		ViewGroup g = (ViewGroup) menu;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (Integer.valueOf(id).equals(g.getChildAt(i).getTag())) {
				return g.getChildAt(i);
			}
		}
		return g.getChildAt(g.getChildCount() - 1); // the planet
	}

	/** BLE mode chosen; the main dial opens the circle menu, whose start item starts the link. */
	void startLinkFromCircleMenu() throws Exception {
		new SlinkPreferences(app).setSlinkMode(false);
		Hotspot.on = true;
		satellite(main.findViewById(R.id.satellite_menu), 0).performClick();
		BLE_CircleMenuMainActivity menu = d.next(BLE_CircleMenuMainActivity.class);
		AppDriver.idle(100);
		satellite(menu.findViewById(R.id.satellite_menu), 4).performClick();
		AppDriver.idle(1600);
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(BLE_SlinkMainService.class.getName())) {
				started = i;
			}
		}
		assertNotNull("link service not started; opened " + d.names(), started);
		link.start(started);
		unit = link.unit;
	}

	void connect() throws Exception {
		String status = link.init(true);
		assertTrue(status, status.startsWith("<- 10 device-status") && status.contains("missedCalls=1 unreadSms=2 events=1"));
		unit.send("11 b:01");
		assertEquals("<- 20 init-accepted result=0", unit.next(15000));
		// the reader counts the link up (state 3) just after that reply, on its own thread
		for (int i = 0; i < 50 && new SlinkPreferences(app).getState() != 3; i++) {
			Thread.sleep(100);
		}
	}

	/** The frames the unit got, until none has come for the given time (the app's senders run on the main looper too). */
	String drain(long quiet) throws Exception {
		StringBuilder all = new StringBuilder();
		for (long t = 0; t < quiet; t += 100) {
			AppDriver.idle(100);
			for (String a; (a = unit.next(100)) != null; t = 0) {
				all.append(a).append('\n');
			}
		}
		return all.toString();
	}

	/** The main dial's picture once the link's threads have told the screen (they post from their own threads). */
	int planet(int expected) throws InterruptedException {
		for (int i = 0; i < 30 && planet() != expected; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return planet();
	}

	int planet() {
		View planet = satellite(main.findViewById(R.id.satellite_menu), 0);
		return shadowOf(((android.widget.ImageView) planet).getDrawable()).getCreatedFromResId();
	}

	/** BLE mode; the circle menu starts the link, a long press on the main dial stops it. */
	@Test
	public void linkStartsAndStopsFromTheCircleMenu() throws Exception {
		startLinkFromCircleMenu();
		connect();
		assertEquals(R.drawable.search_dial_icon_main2, planet(R.drawable.search_dial_icon_main2));
		AppDriver.idle(2000);
		satellite(main.findViewById(R.id.satellite_menu), 0).performLongClick();
		Thread.sleep(1000); // the stop's UI reset comes a second later in real time, after the reader has let the unit go
		AppDriver.idle(1500);
		assertEquals(0, new SlinkPreferences(app).getState());
		assertEquals(R.drawable.search_dial_icon_main4, planet());
		assertEquals("<- closed", unit.next(3000));
		try {
			new java.net.Socket("127.0.0.1", 32977).close();
			throw new AssertionError("the link still accepts a unit");
		} catch (java.net.ConnectException refused) {
		}
	}

	/**
	 * Wi-Fi mode: the circle menu starts SlinkMainService, whose app channel (TcpServer on
	 * 127.0.0.1:32981) greets a loopback client; the unit's port opens only on a tether address.
	 */
	@Test
	public void wifiModeStartsTheAppChannel() throws Exception {
		Hotspot.on = true;
		satellite(main.findViewById(R.id.satellite_menu), 0).performClick();
		co.kr.eldalor.slink.CircleMenuMainActivity menu = d.next(co.kr.eldalor.slink.CircleMenuMainActivity.class);
		AppDriver.idle(100);
		satellite(menu.findViewById(R.id.satellite_menu), 4).performClick();
		AppDriver.idle(1600);
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(co.kr.eldalor.service.SlinkMainService.class.getName())) {
				started = i;
			}
		}
		assertNotNull(started);
		ServiceController<co.kr.eldalor.service.SlinkMainService> wifi = Robolectric.buildService(co.kr.eldalor.service.SlinkMainService.class, started).create().startCommand(0, 1);
		Hotspot.on = false; // the service's tether watch then finds no hotspot address to serve the unit on
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", 32981)) {
			s.setSoTimeout(5000);
			byte[] greeting = new byte[4];
			new java.io.DataInputStream(s.getInputStream()).readFully(greeting);
			assertEquals("0aac0110", String.format("%08x", java.nio.ByteBuffer.wrap(greeting).getInt()));
		} finally {
			wifi.destroy();
			TcpServer.serverSocket.close();
		}
		assertNull(SocketRegistry.pendingHost); // no tether address: no unit server
	}

	/** Wi-Fi mode: the link service started by an intent that names neither the circle menu's action nor an on/switch state still opens its app channel. */
	@Test
	public void wifiModeStartsWithoutAnAction() throws Exception {
		ServiceController<co.kr.eldalor.service.SlinkMainService> wifi = Robolectric.buildService(co.kr.eldalor.service.SlinkMainService.class,
				new Intent(app, co.kr.eldalor.service.SlinkMainService.class)).create().startCommand(0, 1);
		java.net.ServerSocket appChannel = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(wifi.get(), "localClient"), "ownServerSocket");
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", 32981)) {
			s.setSoTimeout(5000);
			byte[] greeting = new byte[4];
			new java.io.DataInputStream(s.getInputStream()).readFully(greeting);
			assertEquals("0aac0110", String.format("%08x", java.nio.ByteBuffer.wrap(greeting).getInt()));
		} finally {
			wifi.destroy();
			appChannel.close();
		}
	}

	/** A 3GPP SMS-DELIVER PDU from 010-1234-5678, UCS-2 text, as the modem hands it. */
	static byte[] smsPdu(String text) throws Exception {
		byte[] ud = text.getBytes("UTF-16BE");
		byte[] head = new java.math.BigInteger("010004" + "0B81" + "1010325476F8" + "0008" + "62216120000000", 16).toByteArray();
		head = java.util.Arrays.copyOfRange(head, 1, head.length);
		return java.nio.ByteBuffer.allocate(head.length + 1 + ud.length).put(head).put((byte) ud.length).put(ud).array();
	}

	/** Options, remote keys, a call, an SMS and a notification go to the unit; the counts in the status reply. */
	@Test
	public void appSendsToTheUnit() throws Exception {
		startLinkFromCircleMenu();
		connect(); // its status reply carries one missed call, two unread messages, one event (asserted there)
		drain(500);
		AppDriver.idle(2000);
		satellite(main.findViewById(R.id.satellite_menu), 0).performClick();
		BLE_CircleMenuMainActivity menu = d.next(BLE_CircleMenuMainActivity.class);
		AppDriver.idle(100);
		satellite(menu.findViewById(R.id.satellite_menu), 3).performClick();
		AppDriver.idle(1100);
		Activity options = d.next(co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait.class);
		options.findViewById(R.id.tel_layout).performClick();
		assertEquals("<- 75 frame 00 20 10 \"\" 00 00\n", drain(1500));
		options.findViewById(R.id.message_layout).performClick();
		assertEquals("<- 75 frame 01 21 10 \"\" 00 00\n", drain(1500));

		Robolectric.buildActivity(co.kr.eldalor.bluetoothle.RemoteControlActivity.class).setup().get().findViewById(R.id.bt_remote_vol_up).performClick();
		assertEquals("<- 80 frame 00 00 00 78\n", drain(1500));

		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "01012345678");
		assertTrue(drain(1500).startsWith("<- D0 call-state state=10 \"010-"));
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("<- D0 call-state state=16\n", drain(1500));

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { smsPdu("곧 도착해요") }).putExtra("format", "3gpp"));
		String sms = drain(1500);
		assertTrue(sms, sms.startsWith("<- 70 frame \"010-1234-5678\"") && sms.contains("\"곧 도착해요\" 11"));

		android.app.Notification n = new android.app.Notification.Builder(app, "chat").setSmallIcon(R.drawable.slink_icon)
				.setContentTitle("홍길동").setContentText("지금 출발").build();
		Robolectric.setupService(co.kr.eldalor.notification.SLinkNotificationService.class).onNotificationPosted(new android.service.notification.StatusBarNotification(
				"com.kakao.talk", "com.kakao.talk", 1, null, 0, 0, 0, n, android.os.Process.myUserHandle(), System.currentTimeMillis()));
		assertEquals("<- 70 frame \"NULL\" \"NULL\" \"지금 출발\" 30 \"홍길동\" \"\"\n", drain(1500));
	}

	/** A chat message with the same text as the one before, a while later, goes to the unit again. */
	@Test
	public void repeatedChatTextGoesToTheUnitAgain() throws Exception {
		startLinkFromCircleMenu();
		connect();
		drain(500);
		co.kr.eldalor.notification.SLinkNotificationService service = Robolectric.setupService(co.kr.eldalor.notification.SLinkNotificationService.class);
		for (int id = 1; id <= 2; id++) {
			android.app.Notification n = new android.app.Notification.Builder(app, "chat").setSmallIcon(R.drawable.slink_icon)
					.setContentTitle("홍길동").setContentText("네").build();
			service.onNotificationPosted(new android.service.notification.StatusBarNotification(
					"com.kakao.talk", "com.kakao.talk", id, null, 0, 0, 0, n, android.os.Process.myUserHandle(), System.currentTimeMillis()));
			assertEquals("<- 70 frame \"NULL\" \"NULL\" \"네\" 30 \"홍길동\" \"\"\n", drain(1500));
		}
	}

	/** The public broadcast API while the unit is connected. */
	@Test
	public void interfaceBroadcasts() throws Exception {
		startLinkFromCircleMenu();
		connect();
		drain(500);
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "2000"));
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "3000"));
		AppDriver.idle(100);
		StringBuilder replies = new StringBuilder();
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			replies.append(b.getStringExtra("slink_msg")).append(b.hasExtra("slink_port") ? ":" + b.getStringExtra("slink_port") : "").append(' ');
		}
		assertEquals("2000 3000 2001 3001:0 ", replies.toString());
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "1201").putExtra("slink_tts", "안녕하세요").putExtra("slink_sender", "테스트"));
		assertTrue(drain(1500).matches("<- 70 frame \"테스트\" \"[0-9-/:]+\" \"안녕하세요\" 11 \"NULL\" \"\"\n"));
		new SlinkPreferences(app).setReserve(true); // a destination reserved in NaviPopup
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "1001").putExtra("slink_poi", "서울역").putExtra("slink_lon", "126.97").putExtra("slink_lat", "37.55"));
		assertEquals("<- C2 frame 02 \"서울역\" \"주소없음\" \"\" \"126.97\" \"37.55\"\n", drain(1500));
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "1101").putExtra("slink_tel", "01012345678").putExtra("slink_sms", "운전중"));
		app.sendBroadcast(new Intent("slink.co.kr.eldalor.slinkinterface").putExtra("slink_msg", "1102").putExtra("slink_tel", "01012345678"));
		AppDriver.idle(100);
		assertEquals("운전중", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** The mirroring dial asks the unit to mirror and the user for the screen; consent starts the projection service. */
	@Test
	public void mirroringAsksForTheScreen() throws Exception {
		Intent projection = mirroringConsent(new Intent());
		assertEquals(co.kr.eldalor.service.SlinkMediaProjectionService.class.getName(), projection.getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, projection.getIntExtra("arg1", 0));
	}

	/** The link up, the mirroring dial tapped (the unit told), the user's consent given with the system's answer: the service the app starts. */
	Intent mirroringConsent(Intent answer) throws Exception {
		startLinkFromCircleMenu();
		connect();
		return consent(answer);
	}

	/** With the unit connected: the mirroring dial tapped (the unit told), the user's consent given with the system's answer: the service the app starts. */
	Intent consent(Intent answer) throws Exception {
		AppDriver.idle(2000);
		satellite(main.findViewById(R.id.satellite_menu2), 0).performClick();
		assertEquals("<- E0 mirroring-start\n", drain(1000));
		org.robolectric.shadows.ShadowActivity.IntentForResult ask;
		while ((ask = shadowOf(main).getNextStartedActivityForResult()) != null && ask.requestCode != 100) {
		}
		assertNotNull("no screen-capture consent asked", ask);
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, answer);
		Intent projection;
		while (!(projection = shadowOf(app).getNextStartedService()).getComponent().getClassName().endsWith("ProjectionService")) {
		}
		return projection;
	}

	/** With the unit linked the blackbox voice item opens the voice command; the unit gone, it says there is no blackbox. */
	@Test
	public void blackboxVoiceRemoteFollowsTheLink() throws Exception {
		startLinkFromCircleMenu();
		connect();
		assertEquals(R.drawable.search_dial_icon_main2, planet(R.drawable.search_dial_icon_main2));
		co.kr.eldalor.blink.BLinkMainActivity blackbox = Robolectric.buildActivity(co.kr.eldalor.blink.BLinkMainActivity.class).setup().get();
		blackbox.findViewById(R.id.layout_voice).performClick();
		assertEquals(co.kr.eldalor.blink.VoiceCommandActivity.class.getName(), voiceCommand(blackbox).intent.getComponent().getClassName());
		unit.close();
		assertEquals(R.drawable.search_dial_icon_main1, planet(R.drawable.search_dial_icon_main1));
		blackbox.findViewById(R.id.layout_voice).performClick();
		assertEquals("블랙박스 연결이 없습니다.\n연결될 때가지 기다려 주시기 바랍니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(voiceCommand(blackbox));
	}

	/** The voice command screen the blackbox menu opened for its result (1212), if any. */
	static org.robolectric.shadows.ShadowActivity.IntentForResult voiceCommand(Activity blackbox) {
		org.robolectric.shadows.ShadowActivity.IntentForResult voice;
		while ((voice = shadowOf(blackbox).getNextStartedActivityForResult()) != null && voice.requestCode != 1212) {
		}
		return voice;
	}

	/** The unit goes away; the link stops and the main dial shows the link up without a unit. */
	@Test
	public void unitGoneStopsTheLink() throws Exception {
		startLinkFromCircleMenu();
		connect();
		assertEquals(R.drawable.search_dial_icon_main2, planet(R.drawable.search_dial_icon_main2));
		unit.close();
		for (int i = 0; i < 50 && SocketRegistry.debugFlag; i++) {
			Thread.sleep(100);
		}
		assertEquals(R.drawable.search_dial_icon_main1, planet(R.drawable.search_dial_icon_main1));
		assertEquals(1, new SlinkPreferences(app).getState());
		assertNull(ConnectionWatchdog.instance);
		assertNull(TcpServerThread.serverSocket);
	}
}
