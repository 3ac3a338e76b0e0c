package slink.co.kr.eldalor.bookmarkplace;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.bookmark.list.SearchItem;
import backend.BackendRule;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/** The keyword search against the replacement place server: a keyword's first page with its "more" row, then the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceSearchServerTest {
	@ClassRule
	public static final BackendRule BACKEND = new BackendRule();

	private final AppDriver d = new AppDriver();

	@Before
	public void device() {
		// A fresh process: the static PrefStore an earlier test's main screen made still reads that test's settings.
		SmartSearchMainActivity.prefStore = null;
		d.device();
	}

	@After
	public void close() {
		d.close();
	}

	@Test
	public void keywordResultsThenMoreResults() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		SmartSearchMainActivity.searchInput.setText("카페");
		AppDriver.tap(main.findViewById(R.id.searchButtonmain));
		List<String> shown = waitForRows(main, 11);
		assertEquals("역삼 스타카페", shown.get(0));
		assertEquals(main.getString(R.string.more_result), shown.get(10));

		ListView list = main.findViewById(R.id.ll_fragment).findViewById(R.id.listview);
		list.setSelection(10);
		AppDriver.tapRow(list, 10);
		shown = waitForRows(main, 14);
		assertEquals("역삼 스타카페", shown.get(0));
		assertEquals("제주 애월 바다카페", shown.get(13));
	}

	/** No place has that name: the search falls back to the address search, whose geocode request finds it. */
	@Test
	@Config(shadows = PhoneGeocoder.class)
	public void anAddressIsFoundByTheAddressSearch() throws Exception {
		SmartSearchMainActivity main = d.startToMainScreen();
		SmartSearchMainActivity.searchInput.setText("역삼동 823-1");
		AppDriver.tap(main.findViewById(R.id.searchButtonmain));
		waitForRows(main, 1);
		ListView list = main.findViewById(R.id.ll_fragment).findViewById(R.id.listview);
		SearchItem item = (SearchItem) list.getItemAtPosition(0);
		assertEquals(Arrays.asList("주소검색 :: 강남구 역삼동 823-1 ", "서울특별시 강남구 역삼동 823-1", "127.03650", "37.50010"),
				Arrays.asList(item.getName(), item.getAddress(), item.getLongitude(), item.getLatitude()));
	}

	/**
	 * The phone's geocoder, as Robolectric's ShadowGeocoder answers its listener form: it knows no places, and answers
	 * at once (unshadowed, the blocking form waits 60 s for a geocoding service the host does not have).
	 */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return new ArrayList<>();
		}
	}

	/** The rows of the results list (a place's name, or the text of a "more" row), once it shows that many. */
	private static List<String> waitForRows(SmartSearchMainActivity main, int count) throws InterruptedException {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 200 && !(rows.size() == count && main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) instanceof BookmarkSearchFragment); i++) {
			Thread.sleep(20);
			AppDriver.idle(100);
			ListView list = main.findViewById(R.id.ll_fragment).findViewById(R.id.listview);
			rows.clear();
			for (int j = 0; j < list.getCount(); j++) {
				SearchItem item = (SearchItem) list.getItemAtPosition(j);
				rows.add(item.getName().isEmpty() ? item.getAddress() : item.getName());
			}
		}
		AppDriver.idle(500);
		return rows;
	}
}
