package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.places.db.BookmarkDatabase;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.slink.BLE_CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.PlaceActionJobsTest;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/** Job 18, app → unit: a destination chosen on the main screen in BLE mode while the unit is connected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HeadUnitLinkTest.DeviceWifi.class, LinkJobsTest.Hotspot.class })
public class NaviDestinationTest {

	private final AppDriver d = new AppDriver();
	private LinkHarness link;

	@After
	public void stop() throws Exception {
		link.close();
		d.close();
		LinkJobsTest.Hotspot.on = false;
	}

	/**
	 * NaviPopup's own-app choice stores the place as the latest destination; its forward goes to the
	 * bookmark app channel (32981), which BLE mode never starts, so the unit gets no frame.
	 */
	@Test
	public void ownAppChoiceStoresTheDestination() throws Exception {
		link = new LinkHarness();
		d.device();
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts", "com.android.calendar" }) {
			Robolectric.buildContentProvider(HeadUnitLinkTest.DeviceRows.class).create(authority);
		}
		new File(d.app.getFilesDir(), "files/Data").mkdirs();
		BookmarkDatabase db = new BookmarkDatabase(d.app, "BookmarkPlace");
		db.insertPlace("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "2", "1", "1700000000000", "1700000000000");
		SmartSearchMainActivity main = d.startToMainScreen();
		new SlinkPreferences(d.app).setSlinkMode(false);
		LinkJobsTest.Hotspot.on = true;
		LinkJobsTest.satellite(main.findViewById(R.id.satellite_menu), 0).performClick();
		BLE_CircleMenuMainActivity menu = d.next(BLE_CircleMenuMainActivity.class);
		AppDriver.idle(100);
		LinkJobsTest.satellite(menu.findViewById(R.id.satellite_menu), 4).performClick();
		AppDriver.idle(1600);
		Intent started = null;
		for (Intent i; (i = shadowOf(d.app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(BLE_SlinkMainService.class.getName())) {
				started = i;
			}
		}
		assertNotNull(started);
		link.start(started);
		assertTrue(link.init(true).startsWith("<- 10 device-status"));
		link.unit.send("11 b:01");
		assertEquals("<- 20 init-accepted result=0", link.unit.next(15000));

		PlaceActionJobsTest.rowButton(BookmarkSearchFragment2.listView, "서울역", R.id.child_navigation_back).performClick();
		NaviPopup navi = d.next(NaviPopup.class);
		navi.findViewById(R.id.navi_default).performClick();
		assertTrue(navi.isFinishing());
		assertEquals(d.app.getString(R.string.setting_destination), ShadowToast.getTextOfLatestToast());
		assertNotEquals("1700000000000", db.findPlace("name", "서울역").exploreDate);
		AppDriver.idle(1500);
		assertNull(link.unit.next(500));
	}
}
