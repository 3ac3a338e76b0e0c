package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.location.SearchManager;
import app.location.SearchResult;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.FinishDownloadAlertDlg;
import co.kr.eldalor.dialog.HotSpotAlert;
import co.kr.eldalor.dialog.InfoResetPopup;
import co.kr.eldalor.dialog.ProgressBarAlertDlg;
import co.kr.eldalor.dialog.UpdateAlertDlg;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.dialog.VersionCheckPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import app.productdb.FirmwareInfo;
import app.productdb.ProductRepository;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapSearchViewActivity;
import slink.co.kr.eldalor.smartsearch.Splash;

/**
 * From the app's start (first run done before), the jobs that meet the replacement backend: forced-version popup,
 * place search, map coordinates, bookmark sync, search history, reservation, device reset, www content, head-unit
 * archives with resume and CRC.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendStartTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> opened = new ArrayList<String>();
	private final List<Intent> left = new ArrayList<Intent>();

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The head unit's reservation as the link service asks for it (its phone is paired through the search history). */
	private static int reservationStatus() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/push/reservation/get").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"mac_addr\":\"00:00:00:00:00:00\"}".getBytes(StandardCharsets.UTF_8));
		return c.getResponseCode();
	}

	private SmartSearchMainActivity start() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
		dhcp.ipAddress = 0x1700a8c0;
		dhcp.gateway = dhcp.serverAddress = 0x0100a8c0;
		dhcp.netmask = 0x00ffffff;
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		SlinkPreferences prefs = new SlinkPreferences(app);
		prefs.setTutorial(true);
		prefs.setAccess(true);
		prefs.setModeSelect(true);
		prefs.setSlinkMode(true);
		Robolectric.buildActivity(Splash.class).setup();
		idle(1500);
		SmartSearchMainActivity main = null;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(SmartSearchMainActivity.class.getName())) {
				main = Robolectric.buildActivity(SmartSearchMainActivity.class, i).setup().get();
			} else {
				opened(i);
			}
		}
		idle(3000);
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			opened(i);
		}
		return main;
	}

	@Test
	public void startMeetsTheBackend() throws Exception {
		SmartSearchMainActivity main = start();
		assertTrue(opened.toString(), opened.toString().contains(VersionCheckPopup.class.getSimpleName()));

		SearchManager search = new SearchManager(main);
		assertEquals(1, search.search((byte) 0xb0, "서울특별시 강남구 카페", (byte) 0, 10, 0));
		assertEquals("역삼 스타카페 3", search.getResults().get(0).getTitle() + " " + search.getTotal());
		assertEquals(2, search.search((byte) 0xb0, "서울특별시 강남구카페", (byte) 1, 10, 11));
		assertEquals(2, search.search((byte) 0xb0, "강남구 우주정거장", (byte) 0, 10, 0));
		// no place by that name: the address search's geocode request finds the address
		ArrayList<SearchResult> byAddress = search.geocodeNaver("역삼동 823-1");
		assertEquals("서울특별시 강남구 역삼동 823-1 127.03650", byAddress.get(0).getAddress() + " " + byAddress.get(0).getLongitude());

		// The map screen asks the server for the address's coordinates before it opens the navigation popup.
		Intent place = new Intent(app, GoogleMapSearchViewActivity.class).putExtra("POI", "해운대 바다카페").putExtra("TEL", "051-555-0601")
				.putExtra("ADDR", "부산광역시 해운대구 우동 1411").putExtra("LON", "0").putExtra("LAT", "0");
		Activity map = Robolectric.buildActivity(GoogleMapSearchViewActivity.class, place).setup().get();
		tap(map.findViewById(R.id.naverbt_destination));
		Intent navi = shadowOf(app).getNextStartedActivity();
		assertEquals("129.16030/35.15870", navi.getStringExtra("lon") + "/" + navi.getStringExtra("lat"));

		// Its register button stores the place as a bookmark and sends it to the bookmark sync server.
		tap(map.findViewById(R.id.naverbt_register));
		JSONArray synced = new JSONObject(get("https://api.forum-service.example/app/bookmark/list?mac_addr=00:00:00:00:00:00"))
				.getJSONObject("Result").getJSONArray("list");
		assertEquals("해운대 바다카페 129.16030", synced.getJSONObject(0).getString("name") + " " + synced.getJSONObject(0).getString("longitude"));

		// What NaviPopup's reserve button sends (NaviPopup itself stops in TmapNavigator's missing SDK asset).
		final List<String> answers = new ArrayList<String>();
		main.sendSearchHistory(0, 2, "", navi.getStringExtra("poi"), navi.getStringExtra("lat"), navi.getStringExtra("lon"));
		main.sendReservation(navi.getStringExtra("poi"), navi.getStringExtra("tel"), navi.getStringExtra("addr"), navi.getStringExtra("lat"),
				navi.getStringExtra("lon"), () -> answers.add("reserved"), () -> answers.add("refused"));
		main.sendReservation("", null, null, "x", "y", () -> answers.add("reserved"), () -> answers.add("refused"));
		assertEquals("[reserved, refused]", answers.toString());
		idle(500);
		JSONArray history = new JSONObject(get("https://api.forum-service.example/app/search/history?phone_num=01012345678"))
				.getJSONObject("Result").getJSONArray("list");
		assertEquals("해운대 바다카페", history.getJSONObject(history.length() - 1).getString("keyword"));

		assertEquals(200, reservationStatus());
		main.sendCancelReservation();
		assertEquals(204, reservationStatus());

		SlinkPreferences prefs = new SlinkPreferences(app);
		prefs.setAvnMacAddress("00:11:22:33:44:55");
		Activity reset = Robolectric.buildActivity(InfoResetPopup.class).setup().get();
		reset.findViewById(R.id.info_reset_btnok).performClick();
		idle(500);
		assertEquals("", prefs.getAvnMacAddress());
	}

	@Test
	public void aPlaceTitleLosesOnlyItsBoldTags() {
		SearchResult place = new SearchResult();
		place.setBasic("<b>Cafe</b> bene 1/2F", "", "", "", "", "");
		assertEquals("Cafe bene 1/2F", place.getTitle());
	}

	@Test
	public void aCurrentAppGetsTheServersWwwContent() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.versionName = "1.2.0";
		shadowOf(app.getPackageManager()).installPackage(info);
		start();
		File www = new File(app.getFilesDir(), "files/www/index.html");
		for (int i = 0; i < 100 && !www.exists(); i++) {
			Thread.sleep(50);
			idle(100);
		}
		assertEquals("1.0.3", new SlinkPreferences(app).getWwwVersion());
		assertTrue(new String(java.nio.file.Files.readAllBytes(www.toPath()), StandardCharsets.UTF_8).contains("S-Link"));
	}

	/** A screen the app opened: the hotspot prompt is shown at once, as on the phone; the others wait for next(). */
	private void opened(Intent intent) {
		opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HotSpotAlert.class.getName())) {
			Robolectric.buildActivity(HotSpotAlert.class, intent).setup();
		} else {
			left.add(intent);
		}
	}

	/** The next screen of this type the app opens, built; waits for the app's background work. */
	private Activity next(Class<? extends Activity> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
				opened(intent);
			}
			while (!left.isEmpty()) {
				Intent intent = left.remove(0);
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					return Robolectric.buildActivity(type, intent).setup().get();
				}
			}
			Thread.sleep(20);
			idle(100);
		}
		throw new AssertionError(type.getSimpleName() + " not opened: " + opened);
	}

	@Test
	public void headUnitArchivesAreOfferedDownloadedAndChecked() throws Exception {
		// A unit's product stored on an earlier run; the start's own update check finds its newer archives.
		SlinkPreferences prefs = new SlinkPreferences(app);
		prefs.setProductKey("NS-900");
		prefs.setDbUpdate(1);
		ProductRepository products = new ProductRepository(app, "updateDB");
		products.insertProduct("", "NS-900", "1.0.0.0", "1.0.0.0", "1.0.0.0", "0", "0", "0", "0", "0", "0", "0");
		// An earlier run left the first half of the OS archive: the download resumes from there.
		byte[] os;
		try (InputStream in = new URL("https://update.example/authentication/FileDownload/NS-900/OS/2.1.0.0/OS.zip").openStream()) {
			os = in.readAllBytes();
		}
		File update = new File(app.getFilesDir(), "files/Update");
		update.mkdirs();
		java.nio.file.Files.write(new File(update, "OS.zip").toPath(), java.util.Arrays.copyOf(os, os.length / 2));
		start();
		Activity offer = next(UpdateAlertDlg.class);
		// The offer comes 2 s after the first archive check answers, in time for the other on a phone; this clock runs
		// faster, so the user taps OK once both (OS, AGENT) have answered.
		for (int i = 0; i < 100 && ReflectionHelpers.<List<?>>getField(SlinkController.instance, "mUpdateItems").size() < 2; i++) {
			Thread.sleep(50);
			idle(10);
		}
		offer.findViewById(R.id.btnok).performClick();
		next(ProgressBarAlertDlg.class);
		next(FinishDownloadAlertDlg.class);
		for (int i = 0; i < 100 && !"1".equals(products.getProduct("NS-900").agentState); i++) {
			Thread.sleep(50);
			idle(100);
		}
		FirmwareInfo info = products.getProduct("NS-900");
		assertEquals("2.1.0.0 1 2.0.3.0 1", info.osVersion + " " + info.osState + " " + info.agentVersion + " " + info.agentState);
		// offered once (the hotspot prompt's screen checks no second time), the OS archive resumed once
		assertEquals(1, java.util.Collections.frequency(opened, UpdateAlertDlg.class.getName()));
		assertEquals(1, java.nio.file.Files.readAllLines(new File("target/backend/server.log").toPath()).stream()
				.filter(line -> line.contains("/OS.zip bytes=" + os.length / 2 + "-")).count());
	}
}
