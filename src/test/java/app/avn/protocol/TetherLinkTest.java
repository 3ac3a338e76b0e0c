package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;

import app.settings.SlinkPreferences;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/**
 * The Wi-Fi (hotspot) mode link from the app's start: the circle menu starts SlinkMainService, the
 * hotspot comes up on wlan0 (the run's own namespace, src/test/netns), the link serves the unit on its
 * address, and the head-unit stand-in connects from the unit's namespace on the hotspot's other end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LinkJobsTest.Hotspot.class)
public class TetherLinkTest {

	/** The stand-in as its own program in the unit's namespace; it stays until it is ended (its items would come on its input). */
	private static Process unit(String host) throws Exception {
		return new ProcessBuilder("ip", "netns", "exec", System.getenv("SLINK_UNIT_NETNS"), System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "headunit.HeadUnit", "-h", host, "-f", "-")
				.inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
	}

	private final AppDriver d = new AppDriver();
	private Application app;
	private SmartSearchMainActivity main;
	private LinkHarness link;
	private ServiceController<SlinkMainService> service;
	private Process unit;
	private java.net.ServerSocket appChannel;

	@Before
	public void start() throws Exception {
		link = new LinkHarness();
		app = d.app;
		d.device();
		main = d.startToMainScreen();
	}

	/** The link's servers closed and its threads ended before the next test (they outlive the service otherwise). */
	@After
	public void stop() throws Exception {
		if (unit != null) {
			unit.destroy();
		}
		link.close();
		if (service != null) {
			service.destroy();
		}
		for (java.net.ServerSocket s : new java.net.ServerSocket[] { appChannel, TcpServer.serverSocket }) {
			if (s != null) {
				s.close();
			}
		}
		d.close();
		LinkJobsTest.Hotspot.on = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().matches("app\\.avn\\.protocol\\.(ConnectionThread|SocketPingThread|TcpServer)(\\$1)?|app\\.tether\\.TetherThread")) {
				t.join(5000);
			}
		}
	}

	/** The address the hotspot interface has (the run's namespace gives wlan0 one; a phone's hotspot does). */
	private static String hotspotAddress() throws Exception {
		for (java.net.InetAddress a : java.util.Collections.list(java.net.NetworkInterface.getByName("wlan0").getInetAddresses())) {
			if (a instanceof java.net.Inet4Address) {
				return a.getHostAddress();
			}
		}
		return null;
	}

	private int state(int expected) throws InterruptedException {
		SlinkPreferences prefs = new SlinkPreferences(app);
		for (int i = 0; i < 100 && prefs.getState() != expected; i++) {
			Thread.sleep(100);
			AppDriver.idle(100);
		}
		return prefs.getState();
	}

	/**
	 * Job 15, Wi-Fi mode: the circle menu starts the link service; once the user's hotspot is up, the link
	 * serves the unit on the hotspot's address and takes the stand-in, on the hotspot's other end, as the unit
	 * (state 2, connecting); the unit gone, the link is back to waiting (state 1) and serves the next one there.
	 */
	@Test
	public void hotspotLinkTakesTheUnitOnTheTetherAddress() throws Exception {
		LinkJobsTest.Hotspot.on = true;
		LinkJobsTest.satellite(main.findViewById(R.id.satellite_menu), 0).performClick();
		CircleMenuMainActivity menu = d.next(CircleMenuMainActivity.class);
		AppDriver.idle(100);
		LinkJobsTest.satellite(menu.findViewById(R.id.satellite_menu), 4).performClick();
		AppDriver.idle(1600);
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(SlinkMainService.class.getName())) {
				started = i;
			}
		}
		assertNotNull(started);
		service = Robolectric.buildService(SlinkMainService.class, started).create().startCommand(0, 1);
		appChannel = TcpServer.serverSocket; // 127.0.0.1:32981, until the unit's server takes the shared field
		assertEquals(1, state(1));
		// the system's sticky broadcast: the hotspot is on
		app.sendStickyBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
		for (int i = 0; i < 100 && SocketRegistry.pendingHost == null; i++) {
			Thread.sleep(100);
			AppDriver.idle(100);
		}
		assertEquals(hotspotAddress(), SocketRegistry.pendingHost);

		unit = unit(SocketRegistry.pendingHost);
		assertEquals(2, state(2));
		unit.destroy();
		assertEquals(1, state(1));
		for (int i = 0; i < 50 && TcpServer.serverSocket == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(hotspotAddress(), TcpServer.serverSocket.getInetAddress().getHostAddress());
	}
}
