package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import app.settings.SlinkPreferences;
import co.kr.eldalor.service.BLE_SlinkMainService;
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
	private LinkHarness link;
	private HeadUnit unit;

	/** The phone's wlan0 MAC, which the service reads from the network interfaces (this machine has none). */
	@Implements(BLE_SlinkMainService.class)
	public static class DeviceWifi extends ShadowService {
		@Implementation
		public static String getWlanMacAddress() {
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
		link = new LinkHarness();
		app = link.app;
		// the device: Wi-Fi state, its providers
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts", "com.android.calendar" }) {
			Robolectric.buildContentProvider(DeviceRows.class).create(authority);
		}
		link.start(new Intent(app, BLE_SlinkMainService.class));
		unit = link.unit;
	}

	@After
	public void stopLink() throws Exception {
		link.close();
	}

	private void connect() throws Exception {
		String status = link.init(true);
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
		String refused = link.init(false);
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
