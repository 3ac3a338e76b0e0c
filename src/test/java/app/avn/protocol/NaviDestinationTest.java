package app.avn.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.places.db.BookmarkDatabase;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.R;
import slink.co.kr.eldalor.bookmarkplace.PlaceActionJobsTest;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

/** App → unit: a destination chosen on the main screen in BLE mode while the unit is connected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { HeadUnitLinkTest.DeviceWifi.class, LinkJobsTest.Hotspot.class })
public class NaviDestinationTest {

	private final LinkJobsTest jobs = new LinkJobsTest();

	@Before
	public void start() throws Exception {
		jobs.start();
	}

	@After
	public void stop() throws Exception {
		jobs.stop();
	}

	/**
	 * NaviPopup's own-app choice stores the place as the latest destination; its forward goes to the
	 * bookmark app channel (32981), which BLE mode never starts, so the unit gets no frame.
	 */
	@Test
	public void ownAppChoiceStoresTheDestination() throws Exception {
		BookmarkDatabase db = new BookmarkDatabase(jobs.app, "BookmarkPlace");
		db.insertPlace("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "2", "1", "1700000000000", "1700000000000");
		BookmarkSearchFragment2.instance.loadDbToListView(false);
		jobs.startLinkFromCircleMenu();
		jobs.connect();
		jobs.drain(500);

		PlaceActionJobsTest.rowButton(BookmarkSearchFragment2.listView, "서울역", R.id.child_navigation_back).performClick();
		NaviPopup navi = jobs.d.next(NaviPopup.class);
		navi.findViewById(R.id.navi_default).performClick();
		assertTrue(navi.isFinishing());
		assertEquals(jobs.app.getString(R.string.setting_destination), ShadowToast.getTextOfLatestToast());
		assertNotEquals("1700000000000", db.findPlace("name", "서울역").exploreDate);
		assertEquals("", jobs.drain(1500));
	}
}
