package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.CdKeyConnectPopup;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.smartsearch.AppDriver;
import slink.co.kr.eldalor.smartsearch.Splash;

/** From the app's start, the popups that meet the replacement backend: NaviPopup's reservation, the CD-key registration. */
@RunWith(RobolectricTestRunner.class)
public class BackendMoreJobsTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	private final AppDriver d = new AppDriver();

	@Before
	public void start() throws Exception {
		d.device();
		shadowOf((TelephonyManager) d.app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("+821055501234");
		SlinkPreferences prefs = new SlinkPreferences(d.app); // first run done on an earlier launch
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
	 * Job 16: nothing in the first commit opens CdKeyConnectPopup (AvnCommandHandler's checkCallback stores the licence
	 * answer in fields nothing reads), so it is opened with the extra its code reads. OK sends the key to register.aspx;
	 * the licence server refuses ("err:404"), and the popup's callback retries with auth.aspx, refused too.
	 */
	@Test
	public void cdKeyRegistrationIsRefusedByTheLicenceServer() throws Exception {
		File log = new File("target/backend/server.log");
		int before = Files.readAllLines(log.toPath()).size();
		CdKeyConnectPopup popup = Robolectric.buildActivity(CdKeyConnectPopup.class,
				new Intent(d.app, CdKeyConnectPopup.class).putExtra("cdkey_url", "SN-720@01055501234")).setup().get();
		popup.findViewById(R.id.btnok).performClick();
		String asked = "";
		for (int i = 0; i < 100 && !asked.contains("auth.aspx"); i++) {
			Thread.sleep(30);
			AppDriver.idle(10);
			java.util.List<String> lines = Files.readAllLines(log.toPath());
			asked = String.join("\n", lines.subList(before, lines.size()));
		}
		assertTrue(asked, asked.contains("register.aspx?authInfo=SN-720@01055501234 -> 200")
				&& asked.contains("auth.aspx?authInfo=SN-720@01055501234 -> 200"));
		assertTrue(popup.isFinishing());
	}
}
