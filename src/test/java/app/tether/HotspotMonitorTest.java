package app.tether;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Broadcasts routed through ApStateReceiver into HotspotMonitor, as TetherThread sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotMonitorTest {
	private final List<String> events = new ArrayList<String>();
	private HotspotMonitor monitor;

	private HotspotMonitor start(boolean useService) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Slink_Preference", Context.MODE_PRIVATE).edit().putBoolean("UseService", useService).commit();
		return new HotspotMonitor(app, new HotspotMonitor.Listener() {
			@Override
			public void onStateChanged(boolean enabled) {
				events.add("state " + enabled);
			}

			@Override
			public void onStopped() {
				events.add("stopped");
			}
		});
	}

	private void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent apState(int state) {
		return new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state);
	}

	@After
	public void tearDown() {
		if (monitor != null) monitor.stop();
		StateFlags.setHotspotActive(false);
	}

	@Test
	public void apStatesReachTheListenerOnlyWhileTheServiceIsOn() {
		monitor = start(false);
		send(apState(13));
		send(apState(10));
		assertEquals(0, events.size());
		monitor.stop();

		monitor = start(true);
		send(apState(13));
		send(apState(10));
		send(new Intent("android.intent.action.SCREEN_ON"));
		assertEquals("[state true, stopped]", events.toString());
	}

	@Test
	public void usbStateNotifiesOnChangeOnlyAndNotWhileHotspotIsActive() {
		monitor = start(true);
		send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
		send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
		send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
		StateFlags.setHotspotActive(true);
		send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
		assertEquals("[state true, state false]", events.toString());
	}
}
