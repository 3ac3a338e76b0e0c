package co.kr.eldalor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import co.kr.eldalor.iab.InAppActivity;
import co.kr.eldalor.slink.R;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void infoPopupsShowTheirMessageAndCloseOnEitherButton() {
		Activity result = open(ConnectAccessResultPopup.class, null);
		assertEquals(string(R.string.slink_connect_access_result2), text(result, R.id.text1));
		result.findViewById(R.id.btnok).performClick();
		assertTrue(result.isFinishing());

		Activity lock = open(ConnectAccessLockResultPopup.class, null);
		assertEquals(string(R.string.slink_connect_access_lock3), text(lock, R.id.text2));
		lock.findViewById(R.id.btnno).performClick();
		assertTrue(lock.isFinishing());

		Activity download = open(FinishDownloadAlertDlg.class, null);
		download.findViewById(R.id.empty1).performClick();
		assertFalse(download.isFinishing());
		download.findViewById(R.id.btnok).performClick();
		assertTrue(download.isFinishing());
	}

	@Test
	public void optionChangeAlertPicksTheMessageForTheLinkState() {
		int[][] stateToMessage = {
				{0, R.string.option_change_alert3}, {1, R.string.option_change_alert1},
				{2, R.string.option_change_alert2}, {3, R.string.option_change_alert2}};
		for (int[] pair : stateToMessage) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionChangeAlert.class).putExtra("state", pair[0]);
			OptionChangeAlert alert = open(OptionChangeAlert.class, intent);
			assertEquals(string(pair[1]), text(alert, R.id.text2));
			assertEquals(alert, OptionChangeAlert.instance);
			alert.findViewById(R.id.btnno).performClick();
			assertTrue(alert.isFinishing());
		}
	}

	@Test
	public void notificationAccessOkOpensTheListenerSettings() {
		NotificationAccessPopup popup = open(NotificationAccessPopup.class, null);
		popup.findViewById(R.id.empty3).performClick();
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.btnok).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(popup).getNextStartedActivity().getAction());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void removeAppOkStartsTheUninstallOfTheOldApp() {
		RemoveAppPopup popup = open(RemoveAppPopup.class, null);
		popup.findViewById(R.id.btnok).performClick();
		Intent started = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		assertEquals("package:slink.co.kr.eldalor.smartsearch", started.getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void termsPagesLoadTheBundledPageOfEachTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessTermsSubActivity.class).putExtra("state", "page2");
		AccessTermsSubActivity terms = open(AccessTermsSubActivity.class, intent);
		View web = terms.findViewById(R.id.access_body_web);
		assertEquals("file:///android_asset/termofuse.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
		assertEquals(string(R.string.slink_access_terms_sub2), text(terms, R.id.textview1));
		terms.findViewById(R.id.access_btn1).performClick();
		assertEquals("file:///android_asset/termofservice.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
		assertEquals(string(R.string.slink_access_terms_sub1), text(terms, R.id.textview1));
		terms.findViewById(R.id.page_back_accessterms).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void versionScreenOffersTheStoreOnlyForANewerServerVersion() {
		// installed versionName 1.0.0 is padded to 1.0.00 against the longer server version
		SocketRegistry.cachedPath = "1.0.10";
		VersionActivity newer = open(VersionActivity.class, null);
		assertEquals(string(R.string.slink_version_activity2), text(newer, R.id.versiontext));
		assertEquals(View.VISIBLE, newer.findViewById(R.id.updateversiontext).getVisibility());
		newer.findViewById(R.id.versiontimg).performClick();
		assertEquals("market://details?id=co.kr.eldalor.slink", shadowOf(newer).getNextStartedActivity().getDataString());
		assertFalse(newer.findViewById(R.id.versiontimg).isEnabled());

		SocketRegistry.cachedPath = "0.9.9";
		VersionActivity older = open(VersionActivity.class, null);
		assertEquals(string(R.string.slink_version_activity3), text(older, R.id.versiontext));
		assertEquals(View.GONE, older.findViewById(R.id.updateversiontext).getVisibility());
		older.findViewById(R.id.versiontimg).performClick();
		assertNull(shadowOf(older).getNextStartedActivity());
		SocketRegistry.cachedPath = null;
	}

	@Test
	public void versionStoreButtonWithoutAStoreAppKeepsTheScreen() {
		SocketRegistry.cachedPath = "1.0.10";
		VersionActivity version = open(VersionActivity.class, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens market:// links
		version.findViewById(R.id.versiontimg).performClick();
		assertFalse(version.findViewById(R.id.versiontimg).isEnabled());
		assertFalse(version.isFinishing());
		SocketRegistry.cachedPath = null;
	}

	@Test
	public void modePopupTakesTapsAgainAfterTheUninstallScreen() {
		ComponentName oldApp = new ComponentName("co.kr.eldalor.slink_BLE", "co.kr.eldalor.slink_BLE.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(oldApp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(oldApp, launcher);
		ActivityController<ModeSettingPopup> controller = Robolectric.buildActivity(ModeSettingPopup.class).setup();
		ModeSettingPopup popup = controller.get();
		popup.findViewById(R.id.btnbluetooth).performClick();
		assertEquals(Intent.ACTION_DELETE, shadowOf(popup).getNextStartedActivity().getAction());
		controller.pause().resume(); // the user backs out of the uninstall screen
		popup.findViewById(R.id.btnbluetooth).performClick();
		assertEquals(Intent.ACTION_DELETE, shadowOf(popup).getNextStartedActivity().getAction());
	}

	@Test
	public void splashClosesAfterOneSecondAndEmptyActivityAtOnce() {
		assertTrue(open(EmptyActivity.class, null).isFinishing());
		Splash splash = open(Splash.class, null);
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void bluetoothRowsShowTheNameAndMarkTheSavedDevice() {
		Context context = RuntimeEnvironment.getApplication();
		new SlinkPreferences(context).setBluetoothConnectAddress("00:11:22:33:44:55");
		BluetoothDeviceAdapter adapter = new BluetoothDeviceAdapter(context, R.layout.search_one_bluetooth_custom_listview,
				new ArrayList<>(Arrays.asList(new BluetoothDeviceItem("Car kit", "00:11:22:33:44:55"), new BluetoothDeviceItem("Headset", "66:77:88:99:AA:BB"))));
		LinearLayout parent = new LinearLayout(context);
		View first = adapter.getView(0, null, parent);
		View second = adapter.getView(1, null, parent);
		assertEquals("Car kit", ((TextView) first.findViewById(R.id.bluetooth_device_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.bluetooth_device_connected).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.bluetooth_device_connected).getVisibility());
	}

	@Test
	public void inAppNoticeOpensTheShopOrStoresTheDontShowTime() {
		InAppCheckPopup popup = open(InAppCheckPopup.class, null);
		popup.findViewById(R.id.inapp_check_btnno).performClick();
		assertEquals(InAppActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		InAppCheckPopup again = open(InAppCheckPopup.class, null);
		long before = System.currentTimeMillis();
		((CheckBox) again.findViewById(R.id.check_dont_show)).setChecked(true);
		long stored = again.getSharedPreferences("slinkinappdontshowpopup", Context.MODE_PRIVATE).getLong("slinkinappdontshowpopupkey", 0);
		assertTrue(stored >= before);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
