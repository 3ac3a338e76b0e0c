package co.kr.eldalor.bluetoothle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookmark.list.StringListAdapter;
import app.settings.SlinkPreferences;
import co.kr.eldalor.slink.R;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceRowsShowRssiAndMarkTheConnectedDevice() {
		Context ctx = RuntimeEnvironment.getApplication();
		SlinkPreferences prefs = new SlinkPreferences(ctx);
		prefs.setState(3);
		prefs.setPndAccessibleAddress("AA:BB");
		ArrayList<BluetoothDevice2> devices = new ArrayList<>();
		devices.add(new BluetoothDevice2("SLINK-1", "AA:BB", -60));
		devices.add(new BluetoothDevice2("Other", "CC:DD", -67));
		BluetoothDeviceAdapter adapter = new BluetoothDeviceAdapter(ctx, R.layout.search_one_bluetoothle_custom_listview, devices);
		FrameLayout parent = new FrameLayout(ctx);
		assertEquals("연결됨", text(adapter.getView(0, null, parent), R.id.device_rssi));
		View other = adapter.getView(1, null, parent);
		assertEquals("Other", text(other, R.id.device_name));
		assertEquals("-67 dbm", text(other, R.id.device_rssi));
	}

	/** A scan result for a listed device waits while the popup's refresh holds the list, which the restore then empties: the result is added, not written to its old row. */
	@Test
	public void scanResultWaitingOnTheRefreshAddsItsDeviceAfterTheRestore() throws Exception {
		BluetoothDeviceManager.setPaused(false);
		BluetoothDeviceManager.restoreLastDevice();
		BluetoothDeviceManager.addDevice("N400", "00:11:22:33:44:B1", -70);
		final AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread scan = new Thread(new Runnable() {
			public void run() {
				try {
					BluetoothDeviceManager.addDevice("N400", "00:11:22:33:44:B1", -55);
				} catch (Throwable t) {
					failure.set(t);
				}
			}
		});
		BluetoothDeviceManager.lock.lock();
		scan.start();
		while (!((ReentrantLock) BluetoothDeviceManager.lock).hasQueuedThread(scan)) {
			Thread.sleep(10);
		}
		BluetoothDeviceManager.restoreLastDevice();
		BluetoothDeviceManager.lock.unlock();
		scan.join(5000);
		assertNull(failure.get());
		int row = BluetoothDeviceManager.findDeviceIndex("00:11:22:33:44:B1");
		assertEquals(-55, BluetoothDeviceManager.getDevices().get(row).getRssi());
	}

	@Test
	public void regionRowsShowTheirNames() {
		Context ctx = RuntimeEnvironment.getApplication();
		StringListAdapter adapter = new StringListAdapter(ctx, R.layout.search_sido_custom_listview,
				new ArrayList<>(Arrays.asList("서울특별시", "부산광역시")));
		FrameLayout parent = new FrameLayout(ctx);
		View row = adapter.getView(1, null, parent);
		assertEquals("부산광역시", text(row, R.id.item_name));
		assertEquals("서울특별시", text(adapter.getView(0, row, parent), R.id.item_name));
	}
}
