package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.avn.protocol.HeadUnitLinkTest;
import app.avn.protocol.TcpServerThread;
import app.logging.LogConfig;
import app.settings.SlinkPreferences;
import co.kr.eldalor.bluetooth.BluetoothLeService;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.SlinkController;
import headunit.HeadUnit;
import app.bookmark.list.SearchItem;
import app.places.db.BookmarkDatabase;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import com.yvelabs.satellitemenu.SatelliteMenu;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkEditViewGoogle;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;
import slink.co.kr.eldalor.smartsearch.Popup;
import co.kr.eldalor.dialog.CdKeyConnectPopup;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.VersionCheckPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.smartsearch.AppDriver;
import slink.co.kr.eldalor.smartsearch.Splash;

/** From the app's start, the popups that meet the replacement backend: NaviPopup's reservation, the CD-key registration. */
@RunWith(RobolectricTestRunner.class)
public class BackendMoreJobsTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	private static final File LOG = new File("target/backend/server.log");
	private final AppDriver d = new AppDriver();

	/** The requests the server answered since line {@code from} of its log. */
	private static String served(int from) throws Exception {
		List<String> lines = Files.readAllLines(LOG.toPath());
		return String.join("\n", lines.subList(from, lines.size()));
	}

	/** The app started by a returning user: first run done on an earlier launch, permissions granted, main screen. */
	private void start() throws Exception {
		d.device();
		shadowOf((TelephonyManager) d.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821055501234");
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		prefs.setTutorial(true);
		prefs.setAccess(true);
		prefs.setModeSelect(true);
		prefs.setSlinkMode(true);
		d.launchAndAnswer(true);
		d.next(Splash.class);
		AppDriver.idle(1500);
		d.next(SmartSearchMainActivity.class);
		AppDriver.idle(3000);
	}

	@After
	public void close() {
		d.close();
	}

	/** The head unit's reservation as the link service asks for it (the phone is paired through its search history). */
	private static String reservation() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/push/reservation/get").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"mac_addr\":\"00:00:00:00:00:00\"}".getBytes(StandardCharsets.UTF_8));
		return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "" + c.getResponseCode();
	}

	private NaviPopup navi() {
		Intent place = new Intent(d.app, NaviPopup.class).putExtra("poi", "수원화성").putExtra("tel", "031-290-3600")
				.putExtra("addr", "경기 수원시 팔달구 정조로 825").putExtra("lon", "127.01440").putExtra("lat", "37.28720");
		NaviPopup navi = Robolectric.buildActivity(NaviPopup.class, place).setup().get();
		AppDriver.idle(100);
		return navi;
	}

	@Test
	public void naviPopupReservesAndCancelsThroughTheServer() throws Exception {
		start();
		NaviPopup navi = navi();
		navi.findViewById(R.id.navi_reserve).performClick();
		AppDriver.idle(500);
		assertTrue(navi.isFinishing());
		org.json.JSONObject reserved = new org.json.JSONObject(reservation()).getJSONObject("data");
		assertEquals("수원화성 127.01440", reserved.getString("reservation_name") + " " + reserved.getString("reservation_lng"));
		assertEquals("수원화성", new SlinkPreferences(d.app).getReserveName());

		navi = navi();
		navi.findViewById(R.id.navi_reserve).performClick();
		AppDriver.idle(500);
		assertEquals("204", reservation());
		assertEquals("", new SlinkPreferences(d.app).getReserveName());
	}

	/**
	 * Nothing in the app opens CdKeyConnectPopup (AvnCommandHandler's checkCallback stores the licence
	 * answer in fields nothing reads), so it is opened with the extra its code reads. OK sends the key to register.aspx;
	 * the licence server refuses ("err:404"), and the popup's callback retries with auth.aspx, refused too.
	 */
	@Test
	public void cdKeyRegistrationIsRefusedByTheLicenceServer() throws Exception {
		start();
		int before = Files.readAllLines(LOG.toPath()).size();
		CdKeyConnectPopup popup = Robolectric.buildActivity(CdKeyConnectPopup.class,
				new Intent(d.app, CdKeyConnectPopup.class).putExtra("cdkey_url", "SN-720@01055501234")).setup().get();
		popup.findViewById(R.id.btnok).performClick();
		String asked = "";
		for (int i = 0; i < 100 && !asked.contains("auth.aspx"); i++) {
			Thread.sleep(30);
			AppDriver.idle(10);
			asked = served(before);
		}
		assertTrue(asked, asked.contains("register.aspx?authInfo=SN-720@01055501234 -> 200")
				&& asked.contains("auth.aspx?authInfo=SN-720@01055501234 -> 200"));
		assertTrue(popup.isFinishing());
	}

	/**
	 * The unit's registration: the unit's init (0x10) makes the link send the unit's key to the licence
	 * server (AuthChecker); it refuses, and checkCallback takes the refusal's code. The link goes on to the access popup.
	 */
	@Test
	@Config(shadows = HeadUnitLinkTest.DeviceWifi.class)
	public void unitsInitIsRefusedByTheLicenceServer() throws Exception {
		shadowOf((WifiManager) d.app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		shadowOf((TelephonyManager) d.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821055501234");
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts", "com.android.calendar" }) {
			Robolectric.buildContentProvider(HeadUnitLinkTest.DeviceRows.class).create(authority);
		}
		Intent bind = new Intent(d.app, BluetoothLeService.class);
		shadowOf(d.app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(d.app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(bind));
		if (TcpServerThread.serverSocket != null) {
			TcpServerThread.serverSocket.close(); // a link an earlier test left open
		}
		SlinkController.instance = null; // a fresh process: the link service started on its own
		SmartSearchMainActivity.instance = null;
		LogConfig.port = 1; // no BLE relay: the stand-in unit is the link's one peer
		ServiceController<BLE_SlinkMainService> service = Robolectric
				.buildService(BLE_SlinkMainService.class, new Intent(d.app, BLE_SlinkMainService.class)).create().startCommand(0, 1);
		AppDriver.idle(0);
		int before = Files.readAllLines(LOG.toPath()).size();
		HeadUnit unit = new HeadUnit("127.0.0.1", 32977);
		try {
			unit.send("10 s:AVN-TEST x:0A1B2C3D4E5F b:01 b:00 i:0 i:0 f:OS-1.0 f:SYS-1.0 f:1.0.0.1 i:0");
			// the main looper is left alone until the unit is registered: the BLE service's version answer (a newer app)
			// would stop the link first
			List<String> opened = new java.util.ArrayList<String>();
			String asked = "";
			for (int i = 0; i < 200 && !(opened.contains(ConnectAccessPopup.class.getName()) && asked.contains("auth.aspx")); i++) {
				Thread.sleep(50);
				for (Intent next; (next = shadowOf(d.app).getNextStartedActivity()) != null;) {
					opened.add(next.getComponent().getClassName());
				}
				asked = served(before);
			}
			assertTrue(asked, asked.contains("auth.service.example/authentication/auth.aspx?authInfo=@AVN-TEST@"));
			assertTrue(opened.toString(), opened.contains(ConnectAccessPopup.class.getName()));
			// then the BLE service's version answer: the server's app is newer, the update popup opens
			Intent update = null;
			for (int i = 0; i < 100 && update == null; i++) {
				Thread.sleep(30);
				AppDriver.idle(10);
				update = shadowOf(d.app).getNextStartedActivity();
			}
			assertEquals(VersionCheckPopup.class.getName(), update.getComponent().getClassName());
		} finally {
			unit.close();
			service.destroy();
			LogConfig.port = 32977;
			if (TcpServerThread.serverSocket != null) {
				TcpServerThread.serverSocket.close();
			}
		}
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((SearchItem) list.getAdapter().getItem(i)).getName())) return i;
		}
		throw new AssertionError(name + " not listed");
	}

	private static String synced() throws Exception {
		JSONArray list = new JSONObject(new String(new URL("https://api.forum-service.example/app/bookmark/list?mac_addr=00:00:00:00:00:00")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Result").getJSONArray("list");
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("name") + " " + list.getJSONObject(i).getString("tel"));
		return names.toString();
	}

	/** Bookmark editing against the server: the editor's save sends bookmark/modify, the edit list's delete bookmark/remove. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void bookmarkEditsReachTheSyncServer() throws Exception {
		BookmarkListViewDetail.bookmarkActive = false;
		new File(d.app.getFilesDir(), "files/Data").mkdirs();
		BookmarkDatabase db = new BookmarkDatabase(d.app, "BookmarkPlace");
		String[][] places = { { "남대문시장", "서울 중구 남대문시장4길 21", "02-753-2805", "126.97750", "37.55930" },
				{ "명동성당", "서울 중구 명동길 74", "02-774-1784", "126.98700", "37.56330" } };
		for (String[] p : places) { // bookmarked on the phone earlier, and synced then
			db.insertPlace(p[0], p[1], p[2], p[3], p[4], "1", "2", "1700000000000", "1700000000000");
			HttpURLConnection add = (HttpURLConnection) new URL("https://api.forum-service.example/app/bookmark/add").openConnection();
			add.setDoOutput(true);
			add.getOutputStream().write(new JSONObject().put("mac_addr", "00:00:00:00:00:00").put("name", p[0]).put("address", p[1])
					.put("tel", p[2]).put("longitude", p[3]).put("latitude", p[4]).toString().getBytes(StandardCharsets.UTF_8));
			assertEquals(200, add.getResponseCode());
		}
		start();
		SmartSearchMainActivity main = SmartSearchMainActivity.instance;
		SatelliteMenu planet = main.findViewById(R.id.satellite_menu);
		planet.getChildAt(planet.getChildCount() - 1).performClick();
		SatelliteMenu menu = d.next(CircleMenuMainActivity.class).findViewById(R.id.satellite_menu);
		AppDriver.idle(2000);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (Integer.valueOf(2).equals(menu.getChildAt(i).getTag())) menu.getChildAt(i).performClick();
		}
		AppDriver.idle(2000);
		BookmarkListViewDetail detail = d.next(BookmarkListViewDetail.class);
		ListView list = detail.findViewById(R.id.listview);
		AppDriver.tapRow(list, row(list, "남대문시장"));
		BookmarkEditViewGoogle editor = d.next(BookmarkEditViewGoogle.class);
		AppDriver.idle(500);
		((EditText) editor.findViewById(R.id.edittext1)).setText("남대문 시장");
		((EditText) editor.findViewById(R.id.edittext3)).setText("02-753-2800");
		AppDriver.tap(editor.findViewById(R.id.editsave));
		AppDriver.idle(500);
		assertEquals("[남대문 시장 02-753-2800, 명동성당 02-774-1784]", synced());

		// the edit list reports a deletion to the server only for the reserved destination (a plain one stays synced)
		SlinkPreferences reserved = new SlinkPreferences(d.app);
		reserved.setReserve(true);
		reserved.setReserveName("명동성당");
		reserved.setReserveLon("126.98700");
		reserved.setReserveLat("37.56330");
		AppDriver.tap(detail.findViewById(R.id.delete));
		AppDriver.tapRow(list, row(list, "명동성당"));
		AppDriver.tap(detail.findViewById(R.id.delete_ok));
		d.next(Popup.class).findViewById(R.id.btnok).performClick();
		for (int i = 0; i < 40 && synced().contains("명동성당"); i++) { // the deletion runs on its own thread
			Thread.sleep(50);
			AppDriver.idle(50);
		}
		assertEquals("[남대문 시장 02-753-2800]", synced());
		assertEquals("", reserved.getReserveName());
	}
}
