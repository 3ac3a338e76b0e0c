package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.R;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/**
 * The watchdogs of the BLE-mode link, from the app's start (LinkJobsTest's path). Their
 * counters are set near the limit in place of the time they count; the idle checks' stop ends with
 * SlinkController's ExitTask (System.exit), which is taken off the main looper, not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HeadUnitLinkTest.DeviceWifi.class, LinkJobsTest.Hotspot.class })
public class IdleWatchdogTest {

	private final LinkJobsTest jobs = new LinkJobsTest();

	@Before
	public void start() throws Exception {
		jobs.start();
		jobs.startLinkFromCircleMenu();
	}

	@After
	public void stop() throws Exception {
		jobs.stop();
	}

	/** AvnSocketThread's check thread: the unit connected, then silent for over 120 counted seconds. */
	@Test
	public void silentUnitStopsTheLinkAfterTwoMinutes() throws Exception {
		jobs.connect();
		assertEquals(R.drawable.search_dial_icon_main2, jobs.planet(R.drawable.search_dial_icon_main2));
		AvnSocketThread.idleCounter = 120;
		stopped();
	}

	/** BLE_SlinkMainService's not-used check: the link up, the unit connected but never heard, over 600 counted seconds. */
	@Test
	public void unusedLinkStopsAfterTenMinutes() throws Exception {
		Field idle = BLE_SlinkMainService.class.getDeclaredField("idleCount");
		idle.setAccessible(true);
		idle.setInt(null, 600);
		stopped();
	}

	/** The service stopped with a relaunch asked (the exit step found and taken off), the unit let go, the dial off. */
	private void stopped() throws Exception {
		boolean exit = false;
		for (int i = 0; i < 50 && !(exit = takeExitTask()); i++) {
			Thread.sleep(100);
		}
		assertTrue("no stop with relaunch", exit);
		assertEquals("<- closed", jobs.unit.next(3000));
		AvnSocketThread.instance.join(3000); // the reader's own teardown (state 1, dial "no unit") done
		AppDriver.idle(1100); // the controller's reset of the screens, one second after the stop
		assertEquals(0, new SlinkPreferences(jobs.app).getState());
		assertEquals(R.drawable.search_dial_icon_main4, jobs.planet(R.drawable.search_dial_icon_main4));
		Intent service = shadowOf(jobs.app).getNextStoppedService();
		assertEquals(BLE_SlinkMainService.class.getName(), service.getComponent().getClassName());
		assertNull(TcpServerThread.serverSocket);
	}

	/** SlinkController's ExitTask (System.exit) removed from the main looper's queue, if posted. */
	private static boolean takeExitTask() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
				if (m.getCallback() != null && m.getCallback().getClass().getName().endsWith("SlinkController$ExitTask")) {
					m.getTarget().removeCallbacks(m.getCallback());
					return true;
				}
			}
		}
		return false;
	}
}
