package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.eldalor.bluetooth.BluetoothLeService;

/**
 * BLE mode: BleManager opens the TCP link to the service's server on 127.0.0.1:32977, starts the
 * GATT service once the link is up, and relays what the unit notifies on the serial TX
 * characteristic to that link.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBridgeTest {

	@Test
	public void txNotificationIsRelayedToTheLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, BluetoothLeService.class);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BluetoothLeService.class), service.onBind(bind));

		final CountDownLatch started = new CountDownLatch(1);
		ServerSocket server = new ServerSocket(32977, 1, InetAddress.getByName("127.0.0.1"));
		BleManager ble = new BleManager();
		try {
			assertTrue(ble.init(app, new BleManager.BleListener() {
				public void onConnected(String deviceName, String deviceAddress) {}
				public void onDisconnected(String deviceAddress) {}
				public void onStartService() { started.countDown(); }
				public void onStopService() {}
				public void onRssi(int rssi) {}
			}));
			server.setSoTimeout(10000);
			Socket peer = server.accept();
			peer.setSoTimeout(5000);
			for (int i = 0; i < 100 && started.getCount() > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertTrue(ble.isServiceRunning());

			byte[] frame = { 0x0A, (byte) 0xCC, 0x0A, 0x10, 0, 0, 0, 0 };
			Intent data = new Intent("co.kr.eldalor.bluetooth.ACTION_DATA_AVAILABLE");
			data.setPackage(app.getPackageName());
			data.putExtra("co.kr.eldalor.bluetooth.EXTRA_UUID", "0783b03e-8535-b5a0-7140-a304d2495cb8");
			data.putExtra("co.kr.eldalor.bluetooth.EXTRA_DATA", frame);
			app.sendBroadcast(data);
			shadowOf(Looper.getMainLooper()).idle();

			byte[] got = new byte[frame.length];
			new DataInputStream(peer.getInputStream()).readFully(got);
			assertArrayEquals(frame, got);
			peer.close();
		} finally {
			ble.deinit();
			server.close();
		}
	}
}
