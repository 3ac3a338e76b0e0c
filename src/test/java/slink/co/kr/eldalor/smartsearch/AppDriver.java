package slink.co.kr.eldalor.smartsearch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.AccessTermsActivity;
import co.kr.eldalor.dialog.AccessTermsSubActivity;
import co.kr.eldalor.dialog.HotSpotAlert;
import co.kr.eldalor.dialog.ModeSettingPopup;
import co.kr.eldalor.dialog.NotificationAccessPopup;
import co.kr.eldalor.dialog.PermissionActivity;
import co.kr.eldalor.dialog.turorial.PagerView;
import co.kr.eldalor.dialog.turorial.TutorialPageActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

/** Drives the app from its launcher as a user would: the start command's and the job tests' harness. */
public class AppDriver {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Intent> opened = new ArrayList<>();
	public final List<Intent> pending = new ArrayList<>();
	public final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	/** The phone is on a Wi-Fi network: DHCP has handed it an address and a gateway. */
	public void device() {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = ip(192, 168, 0, 23);
		dhcp.gateway = dhcp.serverAddress = ip(192, 168, 0, 1);
		dhcp.netmask = ip(255, 255, 255, 0);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Every screen ends as when the app is closed, so the next launch starts afresh. */
	public void close() {
		for (ActivityController<? extends Activity> screen : screens.values()) {
			screen.pause().stop().destroy();
		}
	}

	public static int ip(int a, int b, int c, int d) {
		return a | b << 8 | c << 16 | d << 24;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next screen the app opened, built and shown; other apps' screens (system settings) are only noted. */
	public Activity next() {
		List<Intent> started = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(0, intent);
		}
		pending.addAll(started);
		while (!pending.isEmpty()) {
			Intent intent = pending.remove(0);
			opened.add(intent);
			if (intent.getComponent() != null) {
				try {
					ActivityController<? extends Activity> screen = Robolectric
							.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.setup();
					screens.put(screen.get(), screen);
					return screen.get();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
		}
		return null;
	}

	/** The next screen of this type; screens opened before it are shown too and left as they are. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T next(Class<T> type) {
		Activity activity;
		while ((activity = next()) != null && activity.getClass() != type) {
		}
		assertNotNull(type.getSimpleName() + " not opened; opened: " + names(), activity);
		return (T) activity;
	}

	public List<String> names() {
		List<String> names = new ArrayList<>();
		for (Intent intent : opened) {
			names.add(intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", "")
					: intent.getAction());
		}
		return names;
	}

	/** Splash, then PermissionActivity, where OK asks for the permissions, answered as the user would. */
	public PermissionActivity launchAndAnswer(boolean grant) {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		screens.put(splash.get(), splash);
		PermissionActivity permissions = next(PermissionActivity.class);
		permissions.findViewById(R.id.permission_ok).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return permissions;
	}

	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A finger dragged from right to left across the pager. */
	public static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 600 - 100 * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
		idle(1000);
	}

	/**
	 * First run: the three tutorial pages swiped through and closed; the terms, accepted only with both
	 * boxes ticked, their first page read from the assets; Wi-Fi mode; the notification-access prompt.
	 * Returns the screen left on top.
	 */
	public Activity firstRun(List<String> steps) throws InterruptedException {
		idle(0);
		TutorialPageActivity tutorial = next(TutorialPageActivity.class);
		ViewGroup container = tutorial.findViewById(R.id.viewPager);
		for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
			Thread.sleep(20);
			idle(0);
		}
		PagerView pager = (PagerView) container.getChildAt(0);
		swipeLeft(pager);
		swipeLeft(pager);
		steps.add("tutorial: " + pager.getChildCount() + " pages, swiped to page " + (pager.currentPage + 1));
		tap(tutorial.findViewById(R.id.help_close));
		idle(100);

		AccessTermsActivity terms = next(AccessTermsActivity.class);
		terms.findViewById(R.id.accessview1).performClick();
		WebView page = next(AccessTermsSubActivity.class).findViewById(R.id.access_body_web);
		steps.add("terms page: " + shadowOf(page).getLastLoadedUrl());
		terms.findViewById(R.id.accesscheck1).performClick();
		terms.findViewById(R.id.btnok).performClick();
		steps.add("terms with one box: accepted " + new SlinkPreferences(app).isAccessEnter());
		terms.findViewById(R.id.accesscheck2).performClick();
		terms.findViewById(R.id.btnok).performClick();
		steps.add("terms with both boxes: accepted " + new SlinkPreferences(app).isAccessEnter());
		idle(500);

		next(ModeSettingPopup.class).findViewById(R.id.btnwifi).performClick();
		SlinkPreferences preferences = new SlinkPreferences(app);
		steps.add("mode: chosen " + preferences.isModeSelect() + ", Wi-Fi " + preferences.isSlinkMode());
		idle(500);
		NotificationAccessPopup access = next(NotificationAccessPopup.class);
		steps.add("prompt: \"" + ((TextView) access.findViewById(R.id.text1)).getText() + "\"");
		access.findViewById(R.id.btnok).performClick();
		idle(2000);
		return next();
	}

	/** Visible texts and controls of a screen, one a line, in layout order. */
	public static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
		String line = null;
		if (view instanceof EditText) {
			line = "[field " + id + "] hint \"" + ((EditText) view).getHint() + "\" text \"" + ((EditText) view).getText() + "\"";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line = "\"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ImageButton || view.hasOnClickListeners()) {
			line = "[button " + id + (view.getContentDescription() != null ? " \"" + view.getContentDescription() + "\"" : "") + "]";
		} else if (view.getClass().getName().startsWith("com.yvelabs")) {
			line = "[" + view.getClass().getSimpleName() + " " + id + "]";
		}
		if (line != null) {
			out.append(indent).append(line).append('\n');
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent, out);
			}
		}
	}

	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), "  ", out);
		return out.toString();
	}

	/** Draws the screen into a PNG file (Robolectric's native graphics). */
	public static String screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		return file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
	}

	/** From the launcher to the main screen: permissions granted, first run walked, the hotspot prompt closed. */
	public SmartSearchMainActivity startToMainScreen() throws Exception {
		launchAndAnswer(true);
		next(Splash.class);
		idle(1500);
		SmartSearchMainActivity main = next(SmartSearchMainActivity.class);
		Activity top = firstRun(new ArrayList<>());
		// Only the hotspot prompt: the replacement backend's forced-update popup may come first, and its no-button quits the app.
		if (top instanceof HotSpotAlert && !top.isFinishing()) {
			top.findViewById(R.id.btnno).performClick();
		}
		idle(500);
		return main;
	}

	/** A finger tapping the middle of a list's row, sent through the screen as a touch on the glass would be. */
	public static void tapRow(android.widget.ListView list, int position) {
		idle(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		float x = at[0] + row.getWidth() / 2f;
		float y = at[1] + row.getHeight() / 2f;
		View root = list.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}
}
