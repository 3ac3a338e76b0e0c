package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import app.logging.LogConfig;
import app.settings.SlinkPreferences;
import co.kr.eldalor.bluetooth.BluetoothLeService;
import co.kr.eldalor.dialog.ConnectAccessPopup;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import headunit.HeadUnit;

/**
 * The link as the app starts it in BLE mode (BLE_SlinkMainService's start command binds
 * TcpServerThread on 127.0.0.1:32977, where BleManager relays the unit), with the head-unit
 * stand-in as the unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnitLinkTest.DeviceWifi.class)
public class HeadUnitLinkTest {

	private Application app;
	private ServiceController<BLE_SlinkMainService> service;
	private HeadUnit unit;

	/** The phone's wlan0 MAC, which the service reads from the network interfaces (this machine has none). */
	@Implements(BLE_SlinkMainService.class)
	public static class DeviceWifi extends ShadowService {
		@Implementation
		public String getWlanMacAddress() {
			return "02:00:00:00:00:00";
		}
	}

	/** The phone's call log, contacts, messages and calendar, as the device's providers answer: no rows. */
	public static class DeviceRows extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startLink() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the device: Wi-Fi state, its providers, the BLE service BleManager binds
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts", "com.android.calendar" }) {
			Robolectric.buildContentProvider(DeviceRows.class).create(authority);
		}
		Intent bind = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(bind));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
		SlinkController.instance = null; // a fresh process
		// No BLE unit is in reach here, so BleManager's relay has nothing to carry: it is pointed at a port
		// where nothing listens, and the stand-in is the link's one peer (the link serves its first connection).
		LogConfig.port = 1;
		service = Robolectric.buildService(BLE_SlinkMainService.class, new Intent(app, BLE_SlinkMainService.class)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		unit = new HeadUnit("127.0.0.1", 32977);
	}

	@After
	public void stopLink() throws Exception {
		if (unit != null) {
			unit.close();
		}
		// the link lets the unit go before the service stops
		for (int i = 0; i < 50 && SocketRegistry.debugFlag; i++) {
			Thread.sleep(100);
		}
		service.destroy();
		LogConfig.port = 32977;
		if (TcpServerThread.serverSocket != null) {
			TcpServerThread.serverSocket.close();
		}
	}

	/** The unit's init (0x10), answered through the access popup the link starts: OK or No. */
	private String init(boolean accept) throws Exception {
		unit.send("10 s:AVN-TEST x:0A1B2C3D4E5F b:01 b:00 i:0 i:0 f:OS-1.0 f:SYS-1.0 f:1.0.0.1 i:0");
		Intent popup = null;
		for (int i = 0; i < 50 && popup == null; i++) {
			Thread.sleep(100);
			popup = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(ConnectAccessPopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(ConnectAccessPopup.class, popup).setup().get().findViewById(accept ? R.id.btnok : R.id.btnno).performClick();
		return unit.next(5000);
	}

	private void connect() throws Exception {
		String status = init(true);
		assertTrue(status, status.startsWith("<- 10 device-status"));
		unit.send("11 b:01");
		assertEquals("<- 20 init-accepted result=0", unit.next(5000));
	}

	@Test
	public void initAcceptedThroughThePopupConnects() throws Exception {
		connect();
		SlinkPreferences prefs = new SlinkPreferences(app);
		for (int i = 0; i < 20 && prefs.getState() != 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, prefs.getState());
	}

	@Test
	public void initRefusedThroughThePopupIsToldToTheUnit() throws Exception {
		String refused = init(false);
		assertTrue(refused, refused.startsWith("<- 11 access-refused"));
	}

	@Test
	public void regionListIsAnsweredFromTheRegionDb() throws Exception {
		connect();
		unit.send("CA b:01");
		String regions = unit.next(5000);
		assertTrue(regions, regions.startsWith("<- CB regions count="));
		assertTrue(regions, regions.contains("name=\"전국\""));
	}

	@Test
	public void emptyNumberIsNotDialledAndTheLinkGoesOn() throws Exception {
		connect();
		unit.send("C8 s:");
		assertNull(unit.next(2000));
		unit.send("B9");
		String setup = unit.next(5000);
		assertTrue(setup, setup.startsWith("<- BA screen-setup state="));
	}
}
