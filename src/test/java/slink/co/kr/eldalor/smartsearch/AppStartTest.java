package slink.co.kr.eldalor.smartsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.PermissionActivity;
import co.kr.eldalor.dialog.PermissionPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

/**
 * The start command (README: mvn -B -q test -Dtest=AppStartTest#start): launches the launcher activity
 * Splash, answers the permission screen and the first-run screens as a user would, prints what the main
 * screen shows and draws it to target/screenshots/main-screen.png. The launch and the first run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	private final AppDriver d = new AppDriver();

	@Before
	public void device() {
		d.device();
	}

	@After
	public void close() {
		d.close();
	}

	/** The start command: the launch with all permissions granted, and the first run. */
	@Test
	public void start() throws Exception {
		d.launchAndAnswer(true);
		d.next(Splash.class);
		AppDriver.idle(1500);
		SmartSearchMainActivity main = d.next(SmartSearchMainActivity.class);
		List<String> steps = new ArrayList<>();
		Activity top = d.firstRun(steps);
		System.out.println("== d.screens opened: " + d.names());
		System.out.println("== first run: " + steps);
		if (top != null && !top.isFinishing()) {
			System.out.println("== on top: " + top.getClass().getSimpleName() + "\n" + AppDriver.describe(top));
			top.findViewById(R.id.btnno).performClick();
			System.out.println("== closed with its no-button: " + top.isFinishing());
		}
		String shown = AppDriver.describe(main);
		System.out.println("== shown: " + main.getClass().getSimpleName() + "\n" + shown);
		System.out.println("== screenshot: " + AppDriver.screenshot(main, new File("target/screenshots/main-screen.png")));

		assertEquals(Arrays.asList("tutorial: 3 pages, swiped to page 3", "terms page: file:///android_asset/termofservice.html",
				"terms with one box: accepted false", "terms with both boxes: accepted true", "mode: chosen true, Wi-Fi true",
				"prompt: \"" + d.app.getString(R.string.slink_noti_access2) + "\""), steps);
		assertTrue(d.names().contains(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		assertTrue(new SlinkPreferences(d.app).isTutorial());
		assertFalse(main.isFinishing());
		for (int tab : new int[] { R.string.slink_destination, R.string.slink_bookmark, R.string.slink_searchword, R.string.sharing }) {
			assertTrue(shown.contains("\"" + d.app.getString(tab) + "\""));
		}
	}

	/**
	 * On an Android 9 phone that held an older install: a denial opens PermissionPopup, whose OK opens
	 * this app's settings page; back from there with the permissions granted, Splash starts again, moves the
	 * old bookmark DB and data files in, then opens the main screen.
	 */
	@Test
	public void aDenialGoesToTheAppSettingsAndOldFilesMoveBeforeTheMainScreen() throws Exception {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		File sdcard = Environment.getExternalStorageDirectory();
		File oldDb = new File(sdcard, "SLink/DB/BookmarkPlace.db");
		File oldData = new File(sdcard, "Android/data/co.kr.eldalor.slink/files/Data/SLink.db");
		oldDb.getParentFile().mkdirs();
		oldData.getParentFile().mkdirs();
		Files.write(oldDb.toPath(), "bookmarks".getBytes());
		Files.write(oldData.toPath(), "contents".getBytes());

		PermissionActivity permissions = d.launchAndAnswer(false);
		d.next(PermissionPopup.class).findViewById(R.id.btnok).performClick();
		d.next();
		Intent settings = d.opened.get(d.opened.size() - 1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + d.app.getPackageName(), settings.getDataString());

		shadowOf(d.app).grantPermissions(shadowOf(permissions).getLastRequestedPermission().requestedPermissions);
		d.screens.get(permissions).pause().resume();
		d.next(Splash.class);
		for (int i = 0; i < 100 && !new SlinkPreferences(d.app).isFileMoveCompleted(); i++) {
			Thread.sleep(20);
			AppDriver.idle(500);
		}
		AppDriver.idle(1500);
		assertEquals(SmartSearchMainActivity.class.getName(), shadowOf(d.app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(oldDb.exists());
		File data = new File(d.app.getFilesDir(), "files/Data");
		assertEquals("bookmarks", new String(Files.readAllBytes(new File(data, "BookmarkPlace.db").toPath())));
		assertEquals("contents", new String(Files.readAllBytes(new File(data, "SLink.db").toPath())));
	}
}
