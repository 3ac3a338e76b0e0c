package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;

import app.data.db.RecordStore;
import app.places.db.BookmarkDatabase;
import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.AcceptCallActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.util.FileMigrator;
import headunit.HeadUnit;

/**
 * The head unit's requests, answered by the link BLE_SlinkMainService starts (as HeadUnitLinkTest
 * starts it), from data the phone holds: the place DB, the region DB, the call log and contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnitLinkTest.DeviceWifi.class)
public class HeadUnitRequestsTest {

	private Application app;
	private LinkHarness link;
	private HeadUnit unit;

	/** A device provider holding the rows put into it, queried with SQL as the platform's are. */
	public static class DeviceTable extends HeadUnitLinkTest.DeviceRows {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table t(_id integer primary key, contact_id, name, number, type integer, date integer, duration, display_name, data1, starred integer, photo_thumb_uri, new integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("t", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("t", null, values)));
		}

	}

	/** A call log the app may not read, as without the permission. */
	public static class DeniedRows extends HeadUnitLinkTest.DeviceRows {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			throw new SecurityException("Permission Denial: reading the call log");
		}
	}

	@Before
	public void startLink() throws Exception {
		link = new LinkHarness();
		app = link.app;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		for (String authority : new String[] { "sms", "mms", "com.android.calendar" }) {
			Robolectric.buildContentProvider(HeadUnitLinkTest.DeviceRows.class).create(authority);
		}
		for (String authority : new String[] { "call_log", "com.android.contacts" }) {
			Robolectric.buildContentProvider(DeviceTable.class).create(authority);
		}
		link.start(new Intent(app, BLE_SlinkMainService.class));
		unit = link.unit;
	}

	@After
	public void stopLink() throws Exception {
		link.close();
	}

	/** init 0x10, OK on the access popup, accept 0x11. */
	private void connect() throws Exception {
		assertTrue(link.init(true).startsWith("<- 10 device-status"));
		unit.send("11 b:01");
		assertEquals("<- 20 init-accepted result=0", unit.next(5000));
	}

	/** Sends one item and gathers its answers: the first within the wait, the rest while they follow closely. */
	private String ask(String item, long wait) throws Exception {
		unit.send(item);
		StringBuilder answers = new StringBuilder();
		for (String a = unit.next(wait); a != null; a = unit.next(300)) {
			answers.append(a).append('\n');
		}
		return answers.toString();
	}

	/** Sends one item the link does not answer, then B9: the answers before B9's, once the link has done the item. */
	private String unanswered(String item) throws Exception {
		unit.send(item);
		String answers = ask("B9", 5000);
		assertTrue(answers, answers.contains("<- BA screen-setup"));
		return answers.substring(0, answers.indexOf("<- BA screen-setup"));
	}

	private void addContact(int id, String name, String number, int starred) {
		ContentValues person = new ContentValues();
		person.put("contact_id", id);
		person.put("display_name", name);
		person.put("data1", number);
		person.put("starred", starred);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, person);
	}

	@Test
	public void connectedLinkShowsTheConnectedNotification() throws Exception {
		connect();
		// the status notification (one id, 101) turns from "waiting" to "connected"
		String shown = statusNotification(app, app.getString(R.string.noti_connected));
		assertTrue(shown, shown.contains(app.getString(R.string.noti_connected)));
	}

	/** The status notification's title and text once they hold the given text (or as they are after 3 s). */
	static String statusNotification(Application app, String text) throws InterruptedException {
		String shown = "";
		for (int i = 0; i < 30 && !shown.contains(text); i++) {
			Thread.sleep(100);
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
			shown = n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		}
		return shown;
	}

	@Test
	public void placeListsAreAnsweredFromThePlaceDb() throws Exception {
		BookmarkDatabase places = new BookmarkDatabase(app, "BookmarkPlace");
		// bookmark "2": a bookmark; explore "2": a recent destination
		places.insertPlace("City Hall", "Seoul Jung-gu 110", "02-120", "126.9780", "37.5665", "1", "2", "20261201120000", "20261202120000");
		places.insertPlace("Station", "Seoul Yongsan 1", "02-1544", "126.9707", "37.5547", "2", "1", "20261210120000", "20261203120000");
		connect();
		assertEquals("<- B6 bookmarks count=1 | name=\"City Hall\" address=\"Seoul Jung-gu 110\" tel=\"02-120\" lon=\"126.9780\" lat=\"37.5665\" extra=\"\" flag=01\n",
				ask("B5", 5000));
		assertEquals("<- B8 recent-destinations count=1 | name=\"Station\" address=\"Seoul Yongsan 1\" tel=\"02-1544\" lon=\"126.9707\" lat=\"37.5547\" flag=01\n",
				ask("B7", 5000));
		assertEquals("<- D2 recent-searches count=0\n", ask("D1", 5000));
		assertEquals("<- BA screen-setup state=00\n", ask("B9", 5000));
		// edits go to the bookmark app's channel, which BLE mode does not have: read whole, the link goes on
		assertEquals("", unanswered("BB b:01 s:Museum s:37.52 s:126.98 s:Seoul_Yongsan_137 s:02-2077 b:00 b:00"));
		assertEquals("", unanswered("BB b:02 s:Museum s:37.52 s:126.98 s:Seoul_Yongsan_137 s:02-2077"));
		assertEquals("", unanswered("BB b:03 s:Museum"));
	}

	@Test
	public void regionListsAreAnsweredFromTheDownloadedRegionDb() throws Exception {
		// sido.db as the app's download leaves it in files/Data
		File data = new File(FileMigrator.getFilePath(app, "/files/Data/"));
		data.mkdirs();
		SQLiteDatabase sido = SQLiteDatabase.openOrCreateDatabase(new File(data, "sido.db"), null);
		sido.execSQL("create table sido(code text ,si text ,gu text ,dong text)");
		sido.execSQL("insert into sido values('1','서울특별시','강남구','역삼동'),('2','서울특별시','강남구','삼성동'),('3','서울특별시','중구','명동'),('4','부산광역시','해운대구','우동')");
		sido.close();
		connect();
		assertEquals("<- CB regions count=3 type=01 | name=\"전국\" | name=\"서울특별시\" | name=\"부산광역시\"\n", ask("CA b:01", 5000));
		assertEquals("<- CB regions count=3 type=02 | name=\"전체\" | name=\"강남구\" | name=\"중구\"\n", ask("CA b:02 s:서울특별시", 5000));
		assertEquals("<- CB regions count=3 type=03 | name=\"전체\" | name=\"삼성동\" | name=\"역삼동\"\n", ask("CA b:03 s:서울특별시 s:강남구", 5000));
	}

	@Test
	public void phoneListsAreAnsweredFromCallLogAndContacts() throws Exception {
		ContentValues call = new ContentValues();
		call.put("name", "Kim");
		call.put("number", "01012345678");
		call.put("type", 2);
		call.put("date", System.currentTimeMillis() - 3600000);
		call.put("duration", 60);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		addContact(1, "Lee", "010-9876-5432", 1);
		addContact(2, "Park", "010-1111-2222", 0);
		connect();
		String calls = ask("D8 b:01 i:0 i:10", 5000);
		assertTrue(calls, calls.startsWith("<- D9 phone-list type=01 count=1 begin=0 end=0 | kind=01 sub=02 number=\"010-1234-5678\" name=\"Kim\""));
		assertEquals("<- D9 phone-list type=02 count=1 begin=0 end=0 | kind=00 sub=00 number=\"010-9876-5432\" name=\"Lee\" date=\"\"\n",
				ask("D8 b:02 i:0 i:10", 5000));
		assertEquals("<- D9 phone-list type=03 count=2 begin=0 end=1 | kind=00 sub=00 number=\"010-9876-5432\" name=\"Lee\" date=\"\""
				+ " | kind=00 sub=00 number=\"010-1111-2222\" name=\"Park\" date=\"\"\n", ask("D8 b:03 i:0 i:10", 5000));
	}

	@Test
	public void unreadableCallLogLeavesTheLinkAnswering() throws Exception {
		connect();
		Robolectric.buildContentProvider(DeniedRows.class).create("call_log");
		unanswered("D8 b:01 i:0 i:10");
	}

	@Test
	public void dialAndCallControlReachThePhone() throws Exception {
		connect();
		assertEquals("<- C9 dial-ack\n", ask("C8 s:01012345678", 5000));
		assertEquals("tel:01012345678", started().getDataString());
		// calls shown on the unit (the option), a call rings; the unit answers it, then rejects it with the driving SMS
		new SlinkPreferences(app).setTel(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "01055556666");
		unit.send("D0 b:01");
		assertEquals(AcceptCallActivity.class.getName(), started().getComponent().getClassName());
		unit.send("D0 b:02");
		ShadowSmsManager.TextSmsParams sms = null;
		for (int i = 0; i < 150 && sms == null; i++) {
			Thread.sleep(100);
			sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		}
		assertEquals("010-5555-6666", sms.getDestinationAddress());
		assertEquals(app.getString(R.string.sms_drive), sms.getText());
	}

	@Test
	public void voiceSearchPlaceCommandGpsTtsAndKeepData() throws Exception {
		connect();
		// the companion search app is not installed: refused
		assertEquals("<- C1 voice-search result=-2\n", ask("C0", 5000));
		// installed, it is started for voice search
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("slink.co.kr.eldalor.smartsearch");
		ResolveInfo search = new ResolveInfo();
		search.activityInfo = new ActivityInfo();
		search.activityInfo.packageName = "slink.co.kr.eldalor.smartsearch";
		search.activityInfo.name = "slink.co.kr.eldalor.smartsearch.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, search);
		assertEquals("", unanswered("C0"));
		assertEquals("slink", started().getStringExtra("slink"));
		assertEquals("", unanswered("C2 b:02 s:City_Hall"));
		unanswered("D5 s:126.97 s:37.56 s:60");
		Intent gps = shadowOf(app).getBroadcastIntents().stream().filter(i -> "geofence_avngps_location_info".equals(i.getAction())).findFirst().get();
		assertEquals("126.97/37.56", gps.getStringExtra("lon") + "/" + gps.getStringExtra("lat"));
		new SlinkPreferences(app).setTtsOption(1);
		String tts = ask("7A b:01", 5000);
		assertTrue(tts, tts.startsWith("<- 7A tts-file type=10 path=\"") && tts.contains("/files/Temp/tts0.wav"));
		AvnCommandHandler.tts = new TextToSpeech(app, null);
		unanswered("71 b:01");
		assertTrue(shadowOf(AvnCommandHandler.tts).isStopped());
		unanswered("40 s:slink.co.kr.eldalor.audioplayer b:01 i:1234");
		assertEquals("1234", new RecordStore(app, "contentsDB").query("slink.co.kr.eldalor.audioplayer").get(0).currentTime);
	}

	@Test
	public void captureStartsTheStreamServersAndTouchesGoOn() throws Exception {
		connect();
		// the navigation app the unit names is in front
		runningTask("com.example.navi");
		assertEquals("<- 90 navi-capture-started\n", ask("90 s:com.example.navi b:01 b:C0", 5000));
		for (int port = 43900; port <= 43902; port++) {
			new Socket("127.0.0.1", port).close();
		}
		assertEquals("", unanswered("9A s:com.example.navi b:01 i:10 i:20"));
		runningTask("com.example.obd");
		assertEquals("<- A0 obd-capture-started\n", ask("A0 s:com.example.obd b:01 b:B0", 5000));
		new Socket("127.0.0.1", 43903).close();
		assertEquals("", unanswered("A1 s:com.example.obd b:01 i:5 i:6"));
	}

	@Test
	public void captureOfAnAppNotInstalledIsRefused() throws Exception {
		connect();
		runningTask("com.example.navi");
		assertEquals("<- 91 navi-capture-failed\n", ask("90 s:com.example.missing b:01 b:A0", 5000));
	}

	/** The next activity the app starts, waited for while the link works on a command. */
	private Intent started() throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 150 && intent == null; i++) {
			Thread.sleep(100);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	private void runningTask(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}
}
