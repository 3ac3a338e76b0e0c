package co.kr.eldalor.blink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import co.kr.eldalor.slink.R;

@RunWith(RobolectricTestRunner.class)
public class BlinkLinkedScreensTest {

	@After
	public void clearRegistry() {
		SocketRegistry.cachedKey = null;
		SocketRegistry.cachedPath = null;
		SocketRegistry.setSubSocket(null);
	}

	@Test
	public void mainMenuOpensBlackboxPagesAndSpeaksPushedText() throws Exception {
		new SlinkPreferences(RuntimeEnvironment.getApplication()).setState(3);
		try (ServerSocket blackbox = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
				Socket sub = new Socket(blackbox.getInetAddress(), blackbox.getLocalPort())) {
			SocketRegistry.setSubSocket(sub);
			// as on Android 14 and later: a receiver of app broadcasts must say whether it is exported
			System.setProperty("robolectric.validateReceiverExportFlags", "true");
			ActivityController<BLinkMainActivity> screen;
			try {
				screen = Robolectric.buildActivity(BLinkMainActivity.class, new Intent()).setup();
			} finally {
				System.clearProperty("robolectric.validateReceiverExportFlags");
			}
			BLinkMainActivity a = screen.get();
			a.findViewById(R.id.layout_image).performClick();
			Intent media = shadowOf(a).getNextStartedActivity();
			assertEquals(BLinkMediaListActivity.class.getName(), media.getComponent().getClassName());
			assertEquals("127.0.0.1:8008/movie_event", media.getStringExtra("addr"));
			a.findViewById(R.id.iv_setting).performClick();
			assertEquals(BLinkSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			a.sendBroadcast(new Intent("com.eldalor.blinkviewer.TTS_SPEAK_DATA").putExtra("val", "녹화 명령을 전달했습니다."));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("녹화 명령을 전달했습니다.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
			screen.pause().stop().destroy();
			assertTrue("the speech engine is still bound after destroy", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		}
	}

	@Test
	public void settingTogglesAccidentSmsOnlyWithPermissionsAndOpensHelp() {
		BLinkSettingActivity a = Robolectric.buildActivity(BLinkSettingActivity.class, new Intent()).setup().get();
		SlinkPreferences prefs = new SlinkPreferences(a);
		// the accident message row opens the screen that holds the message
		a.findViewById(R.id.layout_add_text).performClick();
		Intent addText = shadowOf(a).getNextStartedActivity();
		assertNotNull("the accident message row opened no screen", addText);
		assertEquals(AddContactActivity.class.getName(), addText.getComponent().getClassName());
		a.findViewById(R.id.layout_sms_check).performClick();
		assertFalse(prefs.isAccidentState());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS);
		a.findViewById(R.id.layout_sms_check).performClick();
		assertTrue(prefs.isAccidentState());
		a.findViewById(R.id.layout_help).performClick();
		assertEquals(BLinkHelpWebView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpWebViewShowsTheStoredHelpPage() {
		SocketRegistry.cachedKey = "https://help.example/blackbox";
		BLinkHelpWebView a = Robolectric.buildActivity(BLinkHelpWebView.class, new Intent()).setup().get();
		assertEquals("https://help.example/blackbox", shadowOf((WebView) a.findViewById(R.id.webview_page)).getLastLoadedUrl());
		BLinkHelpWebView passed = Robolectric.buildActivity(BLinkHelpWebView.class,
				new Intent().putExtra("webpage_url", "https://help.example/webpage2")).setup().get();
		assertEquals("https://help.example/webpage2", shadowOf((WebView) passed.findViewById(R.id.webview_page)).getLastLoadedUrl());
	}

	@Test
	public void versionInfoComparesInstalledWithLatestAndOpensTheStore() throws Exception {
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		info.versionName = "1.0.4";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		SocketRegistry.cachedPath = "1.0.4";
		BLinkVersionInfoActivity same = Robolectric.buildActivity(BLinkVersionInfoActivity.class, new Intent()).setup().get();
		assertEquals("최신버전입니다", ((TextView) same.findViewById(R.id.versiontext)).getText().toString());

		SocketRegistry.cachedPath = "1.1.0";
		BLinkVersionInfoActivity older = Robolectric.buildActivity(BLinkVersionInfoActivity.class, new Intent()).setup().get();
		assertTrue(((TextView) older.findViewById(R.id.versiontext)).getText().toString().startsWith("최신버전이 아닙니다"));
		older.findViewById(R.id.versiontimg).performClick();
		assertEquals("market://details?id=co.kr.eldalor.slink", shadowOf(older).getNextStartedActivity().getDataString());

		// a part of two digits is compared as a number: 1.0.10 is older than 1.1.0
		info.versionName = "1.0.10";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		BLinkVersionInfoActivity twoDigits = Robolectric.buildActivity(BLinkVersionInfoActivity.class, new Intent()).setup().get();
		assertTrue(((TextView) twoDigits.findViewById(R.id.versiontext)).getText().toString().startsWith("최신버전이 아닙니다"));
	}
}
