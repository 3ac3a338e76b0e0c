package slink.co.kr.eldalor.smartsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.BLE_NotificationAlertPopup;
import co.kr.eldalor.dialog.InfoResetPopup;
import co.kr.eldalor.dialog.NotificationAccessPopup;
import co.kr.eldalor.dialog.NotificationAlertPopup;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

/** Jobs 12-14: the settings screens, reached from the main screen through the circle menu's options item. */
@RunWith(RobolectricTestRunner.class)
public class OptionJobsTest {

	private final AppDriver d = new AppDriver();
	private ServerSocket unitSide;
	private Socket unit;

	@Before
	public void device() {
		d.device();
	}

	@After
	public void close() throws IOException {
		d.close();
		SocketRegistry.setSubSocket(null);
		SocketRegistry.pendingPackage = null;
		if (unitSide != null) {
			unitSide.close();
		}
	}

	/** A head unit is linked: the link's sub socket is a loopback connection whose far end the test reads. */
	private void linkUnit() throws IOException {
		unitSide = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SocketRegistry.setSubSocket(new Socket(unitSide.getInetAddress(), unitSide.getLocalPort()));
		unit = unitSide.accept();
		unit.setSoTimeout(2000);
	}

	/** The next options frame the unit received, in hex. */
	private String frame() throws IOException {
		byte[] b = new byte[17];
		new DataInputStream(unit.getInputStream()).readFully(b);
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02X", x));
		}
		return hex.toString();
	}

	private OptionMainAlertDlg_portrait wifiOptions() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		CircleMenuMainActivity circle = CircleMenuJobsTest.openCircleMenu(d, main, CircleMenuMainActivity.class);
		CircleMenuJobsTest.pick(circle, 3);
		return d.next(OptionMainAlertDlg_portrait.class);
	}

	private BLE_OptionMainAlertDlg_portrait bluetoothOptions() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		options.findViewById(R.id.layout_modechange).performClick();
		d.next(ModeSettingPopup.class).findViewById(R.id.btnbluetooth).performClick();
		AppDriver.idle(1500);
		BLE_CircleMenuMainActivity circle = CircleMenuJobsTest.openCircleMenu(d, SmartSearchMainActivity.instance, BLE_CircleMenuMainActivity.class);
		CircleMenuJobsTest.pick(circle, 3);
		return d.next(BLE_OptionMainAlertDlg_portrait.class);
	}

	/** The user let the app read notifications (in the settings screen the first run opened). */
	private void grantNotificationAccess() {
		Settings.Secure.putString(d.app.getContentResolver(), "enabled_notification_listeners",
				d.app.getPackageName() + "/co.kr.eldalor.notification.SLinkNotificationService");
	}

	/** Job 12, Wi-Fi: each toggle is saved and sent to the unit as an options frame; privacy mode blocks them; init AVN asks the backend. */
	@Test
	public void wifiOptionsSaveTogglesSendTheFrameAndAskTheBackendToResetTheUnit() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.message_layout).performClick();
		assertEquals(1, prefs.getSmsOption());
		assertEquals("0ACC0A75000000090120000000000000" + "00", frame());
		options.findViewById(R.id.tts_layout).performClick();
		assertEquals(1, prefs.getTtsOption());
		assertEquals("0ACC0A75000000090121000000000000" + "00", frame());
		options.findViewById(R.id.battery_layout).performClick();
		assertTrue(prefs.isBattery());
		assertEquals("0ACC0A75000000090121000000110000" + "00", frame());
		options.findViewById(R.id.auto_start_layout).performClick();
		assertFalse(prefs.isAutoStart());

		options.findViewById(R.id.privacy_layout).performClick();
		options.findViewById(R.id.message_layout).performClick();
		assertTrue(prefs.isPrivacy());
		assertEquals(1, prefs.getSmsOption());
		assertEquals(d.app.getString(R.string.privacy_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(0, unit.getInputStream().available());

		prefs.setProductKey("F24A00");
		prefs.setAvnMacAddress("00:11:22:33:44:55");
		final List<URI> asked = new ArrayList<>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			options.findViewById(R.id.btn_init_avn).performClick();
			InfoResetPopup reset = d.next(InfoResetPopup.class);
			reset.findViewById(R.id.info_reset_btnok).performClick();
			// No backend answers in this run: the request fails, and the code keeps the unit and the popup.
			assertEquals(URI.create("https://push.mobile-service.example/app_push/terminate/device"), asked.get(0));
			assertEquals("F24A00", prefs.getProductKey());
			assertFalse(reset.isFinishing());
		} finally {
			ProxySelector.setDefault(system);
		}
	}

	/** Job 12, Bluetooth: toggles are saved and framed only while a unit is linked; init AVN clears the stored unit at once. */
	@Test
	public void bluetoothOptionsSaveTogglesSendTheFrameAndClearTheUnit() throws Exception {
		BLE_OptionMainAlertDlg_portrait options = bluetoothOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.battery_layout).performClick();
		assertTrue(prefs.isBattery());
		assertEquals(0, unit.getInputStream().available());

		SocketRegistry.pendingPackage = "2.1.0";
		options.findViewById(R.id.message_layout).performClick();
		assertEquals(1, prefs.getSmsOption());
		assertEquals(1, prefs.getTtsOption());
		assertEquals("0ACC0A75000000090121000000110000" + "00", frame());
		options.findViewById(R.id.autoconnect_layout).performClick();
		assertEquals(1, prefs.getAutoConnect());

		prefs.setProductKey("F24A00");
		prefs.setAvnVersion("2.1.0");
		prefs.setAvnMacAddress("00:11:22:33:44:55");
		options.findViewById(R.id.btn_init_avn).performClick();
		assertEquals("", prefs.getProductKey());
		assertEquals("", prefs.getAvnVersion());
		assertEquals("", prefs.getAvnMacAddress());
	}

	/** Job 13: the sources need notification access; then each choice is saved and the options frame carries it. */
	@Test
	public void notificationSourcesAreSavedAndSentToTheUnit() throws Exception {
		OptionMainAlertDlg_portrait options = wifiOptions();
		linkUnit();
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.noti_btn).performClick();
		NotificationAlertPopup sources = d.next(NotificationAlertPopup.class);
		sources.findViewById(R.id.kakao_layout).performClick();
		d.next(NotificationAccessPopup.class);
		assertFalse(prefs.isKakao());

		grantNotificationAccess();
		sources.findViewById(R.id.kakao_layout).performClick();
		assertTrue(prefs.isKakao());
		assertTrue(prefs.isKakaoTts());
		assertEquals("0ACC0A75000000090020110000000000" + "00", frame());
		sources.findViewById(R.id.kakao_tts_layout).performClick();
		assertFalse(prefs.isKakaoTts());
		assertEquals("0ACC0A75000000090020100000000000" + "00", frame());
		sources.findViewById(R.id.email_tts_layout).performClick();
		assertFalse(prefs.isEmailTts());
	}

	/** Job 13, Bluetooth: six sources; each choice is saved and goes out in the frame's slot for that app. */
	@Test
	public void bluetoothNotificationSourcesAreSavedAndSentToTheUnit() throws Exception {
		grantNotificationAccess();
		BLE_OptionMainAlertDlg_portrait options = bluetoothOptions();
		linkUnit();
		SocketRegistry.pendingPackage = "2.1.0";
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		options.findViewById(R.id.noti_btn).performClick();
		BLE_NotificationAlertPopup sources = d.next(BLE_NotificationAlertPopup.class);
		sources.findViewById(R.id.line_layout).performClick();
		assertTrue(prefs.isLine());
		assertTrue(prefs.isLineTts());
		assertEquals("0ACC0A75000000090020000000000000" + "11", frame());
		sources.findViewById(R.id.facebook_layout).performClick();
		assertTrue(prefs.isFacebook());
		assertEquals("0ACC0A75000000090020000000001100" + "11", frame());
	}
}
