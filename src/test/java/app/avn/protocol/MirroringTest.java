package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Arrays;

import co.kr.eldalor.service.SlinkMediaProjectionService;

/**
 * Mirroring past the consent (BLE mode, from the app's start): SlinkMediaProjectionService takes the
 * projection and shows the screen on an 800x480 virtual display whose frames (JPEG) go to the unit's
 * image stream (43901). Robolectric composes nothing onto that display, so no frame comes here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HeadUnitLinkTest.DeviceWifi.class, LinkJobsTest.Hotspot.class })
public class MirroringTest {

	private final LinkJobsTest link = new LinkJobsTest();

	@Before
	public void start() throws Exception {
		link.start();
	}

	@After
	public void stop() throws Exception {
		link.stop();
	}

	/** The system's answer to the consent: its projection token, here taking the app's calls and allowing them. */
	static Intent consentAnswer() {
		Binder token = new Binder();
		token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[] { IMediaProjection.class },
				(p, m, a) -> m.getName().equals("asBinder") ? token : m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null),
				IMediaProjection.class.getName());
		return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
	}

	@Test
	public void consentStartsTheProjectionAndTheImageStream() throws Exception {
		Intent projection = link.mirroringConsent(consentAnswer());
		Robolectric.buildService(SlinkMediaProjectionService.class, projection).create().startCommand(0, 1);
		Display shown = null;
		for (Display display : ((DisplayManager) link.app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
			shown = "screencap".equals(display.getName()) ? display : shown;
		}
		assertNotNull("no virtual display for the projection", shown);
		Point size = new Point();
		shown.getRealSize(size);
		assertEquals(new Point(800, 480), size);

		// the unit asks for the image stream of the app in front (this one)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = link.main.getComponentName();
		shadowOf((ActivityManager) link.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		link.unit.send("90 s:" + link.app.getPackageName() + " b:01 b:B0");
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", 43901).close();
				break;
			} catch (java.net.ConnectException notYet) {
				if (i == 50) {
					throw notYet;
				}
				Thread.sleep(100);
			}
		}
	}

	/** The system restarts the (sticky) service with no consent result: no projection, so no display, and no crash. */
	@Test
	public void restartWithoutConsentTakesNoProjection() throws Exception {
		Robolectric.buildService(SlinkMediaProjectionService.class, null).create().startCommand(0, 1);
		for (Display display : ((DisplayManager) link.app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
			assertNotEquals("screencap", display.getName());
		}
	}
}
