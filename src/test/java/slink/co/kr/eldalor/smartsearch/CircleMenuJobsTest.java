package slink.co.kr.eldalor.smartsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.yvelabs.satellitemenu.SatelliteMenu;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.avn.protocol.LinkJobsTest;
import app.settings.SlinkPreferences;
import co.kr.eldalor.bluetoothle.BluetoothleListView;
import co.kr.eldalor.bluetoothle.RemoteControlActivity;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;

/** The circle menus of both link modes, opened from the main screen's planet button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkJobsTest.Hotspot.class)
public class CircleMenuJobsTest {

	private final AppDriver d = new AppDriver();

	@Before
	public void device() {
		d.device();
		LinkJobsTest.Hotspot.on = false;
	}

	@After
	public void close() {
		d.close();
		LinkJobsTest.Hotspot.on = false;
	}

	static <T extends Activity> T openCircleMenu(AppDriver d, SmartSearchMainActivity main, Class<T> type) {
		SatelliteMenu planet = main.findViewById(R.id.satellite_menu);
		planet.getChildAt(planet.getChildCount() - 1).performClick();
		T circle = d.next(type);
		AppDriver.idle(2000);
		return circle;
	}

	/** Taps the satellite item with this id; the menu acts 1 s later and takes taps again after 2 s. */
	static void pick(Activity circle, int item) {
		SatelliteMenu menu = circle.findViewById(R.id.satellite_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (Integer.valueOf(item).equals(menu.getChildAt(i).getTag())) {
				menu.getChildAt(i).performClick();
			}
		}
		AppDriver.idle(2000);
	}

	static List<String> services(AppDriver d, boolean started) {
		List<String> names = new ArrayList<>();
		for (Intent intent; (intent = started ? shadowOf(d.app).getNextStartedService() : shadowOf(d.app).getNextStoppedService()) != null; ) {
			names.add(intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getAction());
		}
		return names;
	}

	/** Wi-Fi mode: help, bookmark edit and options open; with the hotspot on, the link item starts the link service, then stops it. */
	@Test
	public void wifiMenuOpensItsScreensAndStartsThenStopsTheLink() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		CircleMenuMainActivity circle = openCircleMenu(d, main, CircleMenuMainActivity.class);
		pick(circle, 1);
		d.next(HelpPageActivity.class);
		pick(circle, 2);
		d.next(BookmarkListViewDetail.class);
		pick(circle, 3);
		d.next(OptionMainAlertDlg_portrait.class);

		services(d, true);
		LinkJobsTest.Hotspot.on = true;
		pick(circle, 4);
		SlinkPreferences prefs = new SlinkPreferences(d.app);
		assertEquals("[SlinkMainService intent.action.eldalor.aidl.wifiap]", services(d, true).toString());
		assertEquals(1, prefs.getState());
		assertTrue(prefs.isUseService());

		pick(circle, 4);
		List<String> stopped = services(d, false);
		assertEquals(1, stopped.size());
		assertTrue(stopped.get(0), stopped.get(0).contains("SlinkMainService"));
		assertEquals(0, prefs.getState());
		assertFalse(prefs.isUseService());
	}

	/** Bluetooth mode, chosen in the options: help, bookmark edit, BLE options, BLE scan list and remote control open; the link item starts the BLE link service. */
	@Test
	public void bluetoothMenuOpensItsScreensAndStartsTheLink() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		CircleMenuMainActivity circle = openCircleMenu(d, main, CircleMenuMainActivity.class);
		pick(circle, 3);
		OptionMainAlertDlg_portrait options = d.next(OptionMainAlertDlg_portrait.class);
		options.findViewById(R.id.layout_modechange).performClick();
		d.next(ModeSettingPopup.class).findViewById(R.id.btnbluetooth).performClick();
		AppDriver.idle(1500);
		assertFalse(new SlinkPreferences(d.app).isSlinkMode());
		assertTrue(options.isFinishing());

		BLE_CircleMenuMainActivity ble = openCircleMenu(d, main, BLE_CircleMenuMainActivity.class);
		pick(ble, 1);
		d.next(HelpPageActivity.class);
		pick(ble, 2);
		d.next(BookmarkListViewDetail.class);
		pick(ble, 3);
		d.next(BLE_OptionMainAlertDlg_portrait.class);
		pick(ble, 5);
		d.next(BluetoothleListView.class);
		pick(ble, 6);
		d.next(RemoteControlActivity.class);

		services(d, true);
		LinkJobsTest.Hotspot.on = true;
		pick(ble, 4);
		assertTrue(services(d, true).contains("BLE_SlinkMainService intent.action.eldalor.aidl.wifiap"));
	}
}
