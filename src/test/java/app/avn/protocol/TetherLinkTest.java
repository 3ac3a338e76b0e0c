package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.speech.tts.TextToSpeech;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.control.PacketDispatcher;
import app.places.db.BookmarkDatabase;
import app.settings.SlinkPreferences;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.service.SlinkMediaProjectionService;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.dialog.NaviPopup;
import headunit.HeadUnit;
import slink.co.kr.eldalor.bookmarkplace.PlaceActionJobsTest;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/**
 * The Wi-Fi (hotspot) mode link from the app's start: the circle menu starts SlinkMainService, the
 * hotspot comes up on wlan0 (the run's own namespace, src/test/netns), the link serves the unit on its
 * address, and the head-unit stand-in connects from the unit's namespace on the hotspot's other end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LinkJobsTest.Hotspot.class)
public class TetherLinkTest {

	/**
	 * A display's buffer queue holding the one frame composed onto it, as on a device (Robolectric's native
	 * ImageReader hands out an image on every acquire, so acquireLatestImage would never return).
	 */
	@Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
	public static class OneFrameQueue extends ShadowNativeImageReader {
		@RealObject
		private ImageReader reader;

		@Implementation
		protected Image acquireLatestImage() {
			return reader.acquireNextImage();
		}
	}

	/** The stand-in as its own program in the unit's namespace: the items go to its input, the answers it prints come back. */
	static class Unit extends HeadUnit {
		private final Process program;

		Unit(String host) throws Exception {
			program = new ProcessBuilder("ip", "netns", "exec", System.getenv("SLINK_UNIT_NETNS"), System.getProperty("java.home") + "/bin/java",
					"-cp", new File("target/classes").getAbsolutePath(), "headunit.HeadUnit", "-h", host, "-f", "-")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Thread printed = new Thread(() -> {
				try (BufferedReader out = new BufferedReader(new InputStreamReader(program.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = out.readLine()) != null;) {
						System.out.println(line);
						if (line.startsWith("<")) {
							answers.add(line);
						}
					}
				} catch (IOException ended) {
				}
			});
			printed.setDaemon(true);
			printed.start();
		}

		@Override
		public void send(String item) throws IOException {
			program.getOutputStream().write((item + "\n").getBytes(StandardCharsets.UTF_8));
			program.getOutputStream().flush();
		}

		@Override
		public void close() {
			program.destroy();
		}
	}

	final LinkJobsTest jobs = new LinkJobsTest();
	private Application app;
	private ServiceController<SlinkMainService> service;
	Unit unit;
	private java.net.ServerSocket appChannel;

	@Before
	public void start() throws Exception {
		jobs.start();
		app = jobs.app;
		AvnCommandHandler.instance = null; // as in a new process: the access popup's refusal goes to this test's link, not an earlier one's
	}

	/** The link's servers closed and its threads ended before the next test (they outlive the service otherwise). */
	@After
	public void stop() throws Exception {
		if (unit != null) {
			unit.close();
			state(1); // the link has let the unit go
		}
		if (service != null) {
			service.destroy();
		}
		if (PacketDispatcher.connection != null) {
			PacketDispatcher.connection.close();
		}
		for (java.net.ServerSocket s : new java.net.ServerSocket[] { appChannel, TcpServer.serverSocket }) {
			if (s != null) {
				s.close();
			}
		}
		jobs.stop();
		ConnectionThread.running = false; // the link's two-minute check ends at its next look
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

	/** Wi-Fi mode started from the circle menu, the hotspot turned on: the address the link then serves the unit on. */
	String startLink() throws Exception {
		LinkJobsTest.Hotspot.on = true;
		LinkJobsTest.satellite(jobs.main.findViewById(R.id.satellite_menu), 0).performClick();
		CircleMenuMainActivity menu = jobs.d.next(CircleMenuMainActivity.class);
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
		appChannel = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "localClient"), "ownServerSocket"); // 127.0.0.1:32981
		assertEquals(1, state(1));
		// the system's sticky broadcast: the hotspot is on
		app.sendStickyBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
		for (int i = 0; i < 100 && SocketRegistry.pendingHost == null; i++) {
			Thread.sleep(100);
			AppDriver.idle(100);
		}
		assertEquals(hotspotAddress(), SocketRegistry.pendingHost);
		return SocketRegistry.pendingHost;
	}

	/** The link up and the stand-in connected from the hotspot's other end (state 2), as the jobs' unit. */
	void connectUnit() throws Exception {
		unit = new Unit(startLink());
		jobs.unit = jobs.link.unit = unit;
		assertEquals(2, state(2));
	}

	/**
	 * Wi-Fi mode: the circle menu starts the link service; once the user's hotspot is up, the link
	 * serves the unit on the hotspot's address and takes the stand-in, on the hotspot's other end, as the unit
	 * (state 2, connecting); the unit gone, the link is back to waiting (state 1) and serves the next one there.
	 */
	@Test
	public void hotspotLinkTakesTheUnitOnTheTetherAddress() throws Exception {
		connectUnit();
		unit.close();
		assertEquals(1, state(1));
		for (int i = 0; i < 50 && TcpServer.serverSocket == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(hotspotAddress(), TcpServer.serverSocket.getInetAddress().getHostAddress());
	}

	/** Wi-Fi mode: the link service ends: the unit's server on the hotspot address and the idle watchdog end with it. */
	@Test
	public void serviceEndEndsTheUnitServerAndTheWatchdog() throws Exception {
		startLink();
		Thread unitServer = ReflectionHelpers.getField(service.get(), "socketClient");
		Thread watchdog = SlinkMainService.watchdogThread;
		service.destroy();
		service = null;
		unitServer.join(5000);
		watchdog.join(5000);
		assertFalse("the unit's server still runs", unitServer.isAlive());
		assertFalse("the watchdog still runs", watchdog.isAlive());
	}

	/**
	 * Wi-Fi mode, a unit that has SMS read out on the phone: the engine's file is not there yet when the
	 * service reads it (the engine writes it on its own time); the reading still ends and the engine is let go.
	 */
	@Test
	public void smsSpeechEndsWithoutTheEnginesFile() throws Exception {
		new SlinkPreferences(app).setSmsOption(1); // the options' message row on
		connectUnit();
		jobs.connect();
		jobs.drain(500);
		SocketRegistry.pendingPackage = "1.0.71"; // a unit with agent 1.0.71 or older: the phone reads SMS out
		System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true");
		try {
			app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { LinkJobsTest.smsPdu("곧 도착해요") }).putExtra("format", "3gpp"));
			AppDriver.idle(100);
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			assertNotNull(tts);
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			for (int i = 0; i < 50 && !shadowOf(tts).isShutdown(); i++) {
				Thread.sleep(100);
			}
			assertTrue("the speech engine is still held", shadowOf(tts).isShutdown());
		} finally {
			System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression");
		}
	}

	/** Wi-Fi mode: with the unit's server up, the app channel (127.0.0.1:32981) still greets each app that joins it. */
	@Test
	public void appChannelGreetsEachAppAfterTheUnitServerIsUp() throws Exception {
		connectUnit();
		for (int n = 0; n < 2; n++) {
			try (java.net.Socket joining = new java.net.Socket("127.0.0.1", 32981)) {
				joining.setSoTimeout(5000);
				byte[] greeting = new byte[4];
				new java.io.DataInputStream(joining.getInputStream()).readFully(greeting);
				assertEquals("[10, -84, 1, 16]", Arrays.toString(greeting));
			}
		}
	}

	/** Wi-Fi mode: the unit's init, the access popup's OK, the device status, the unit's accept: connected. */
	@Test
	public void handshakeConnects() throws Exception {
		connectUnit();
		jobs.connect();
		assertEquals(3, state(3));
		assertEquals(R.drawable.search_dial_icon_main2, jobs.planet(R.drawable.search_dial_icon_main2));
		String shown = HeadUnitRequestsTest.statusNotification(app, app.getString(R.string.noti_connected));
		assertTrue(shown, shown.contains(app.getString(R.string.noti_connected)));
	}

	/** The access popup's No refuses the unit. */
	@Test
	public void accessPopupNoRefuses() throws Exception {
		connectUnit();
		String refused = jobs.link.init(false);
		assertTrue(refused, refused.startsWith("<- 11 access-refused"));
	}

	/** Wi-Fi mode: the unit's requests answered (bookmarks, regions, a dial); an empty number is not dialled. */
	@Test
	public void unitRequestsAreAnswered() throws Exception {
		new BookmarkDatabase(app, "BookmarkPlace").insertPlace("City Hall", "Seoul Jung-gu 110", "02-120", "126.9780", "37.5665", "1", "2", "20261201120000", "20261202120000");
		connectUnit();
		jobs.connect();
		jobs.drain(500);
		unit.send("B5");
		assertEquals("<- B6 bookmarks count=1 | name=\"City Hall\" address=\"Seoul Jung-gu 110\" tel=\"02-120\" lon=\"126.9780\" lat=\"37.5665\" extra=\"\" flag=01\n",
				jobs.drain(1500));
		unit.send("CA b:01");
		assertEquals("<- CB regions count=1 type=01 | name=\"전국\"\n", jobs.drain(1500));
		unit.send("C8 s:");
		unit.send("C8 s:01012345678");
		assertEquals("<- C9 dial-ack\n", jobs.drain(1500));
		assertEquals("tel:01012345678", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/**
	 * Once the link has its app channel (127.0.0.1:32981), the main screen's controller joins it as the
	 * bookmark app; the unit's bookmark edits come through it to the place DB: an added bookmark is stored, the
	 * delete-all (BB 04) resets the places' flags and removes the place left neither bookmarked nor explored.
	 */
	@Test
	public void unitBookmarkEditsReachThePlaceDb() throws Exception {
		BookmarkDatabase db = new BookmarkDatabase(app, "BookmarkPlace");
		db.insertPlace("Station", "Seoul Yongsan 1", "02-1544", "126.9707", "37.5547", "2", "1", "20261210120000", "20261203120000");
		connectUnit();
		jobs.connect();
		unit.send("BB b:01 s:Museum s:37.52 s:126.98 s:Seoul_Yongsan_137 s:02-2077 b:00 b:00");
		unit.send("BB b:04");
		assertEquals("", jobs.drain(1500));
		for (int i = 0; i < 30 && db.findPlace("name", "Station") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(db.findPlace("name", "Station"));
		assertEquals("2", db.findPlace("name", "Museum").bookmark);
	}

	/** Wi-Fi mode: a place sent from a main-screen row through NaviPopup's S-Link choice goes by the app channel to the unit. */
	@Test
	public void naviPopupSendsThePlaceToTheUnit() throws Exception {
		new BookmarkDatabase(app, "BookmarkPlace").insertPlace("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "2", "1", "1700000000000", "1700000000000");
		BookmarkSearchFragment2.instance.loadDbToListView(false);
		connectUnit();
		jobs.connect();
		jobs.drain(500);
		PlaceActionJobsTest.rowButton(BookmarkSearchFragment2.listView, "서울역", R.id.child_navigation_back).performClick();
		jobs.d.next(NaviPopup.class).findViewById(R.id.navi_default).performClick();
		assertEquals("<- C2 frame 02 \"서울역\" \"서울 중구 한강대로 405\" \"02-1544-7788\" \"126.97072\" \"37.55472\"\n", jobs.drain(1500));
	}

	/** Wi-Fi mode: the connected unit goes away; the link is back to waiting (state 1) and the main dial shows it. */
	@Test
	public void unitGoneReturnsToWaiting() throws Exception {
		connectUnit();
		jobs.connect();
		assertEquals(R.drawable.search_dial_icon_main2, jobs.planet(R.drawable.search_dial_icon_main2));
		unit.close();
		assertEquals(1, state(1));
		assertEquals(R.drawable.search_dial_icon_main1, jobs.planet(R.drawable.search_dial_icon_main1));
	}

	/**
	 * Wi-Fi mode: after the capture consent the unit opens the image stream (43901); the screen the
	 * system composes onto the projection's display (the surface the service gave it) reaches the stream as a JPEG frame.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = OneFrameQueue.class)
	public void mirroringSendsTheScreenToTheUnit() throws Exception {
		connectUnit();
		jobs.connect();
		Intent projection = jobs.consent(MirroringTest.consentAnswer());
		SlinkMediaProjectionService mirroring = Robolectric.buildService(SlinkMediaProjectionService.class, projection).create().startCommand(0, 1).get();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = jobs.main.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		unit.send("90 s:" + app.getPackageName() + " b:01 b:B0");
		for (int i = 0; i < 50 && SocketRegistry.getCacheC() == null; i++) {
			Thread.sleep(100);
		}
		unit.send("stream 43901");
		Field display = SlinkMediaProjectionService.class.getDeclaredField("virtualDisplay");
		display.setAccessible(true);
		Surface screen = ((VirtualDisplay) display.get(mirroring)).getSurface();
		Canvas frame = screen.lockCanvas(null);
		frame.drawColor(Color.BLUE);
		screen.unlockCanvasAndPost(frame);
		String frames = jobs.drain(2000);
		assertTrue(frames, frames.matches("<< 43901 0A CC 0B 10 type=B0 length=[0-9]+ jpeg\n(.|\n)*"));
	}
}
