package slink.co.kr.eldalor.bookmarkplace;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bookmark.list.SearchItem;
import backend.BackendRule;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.smartsearch.AppDriver;

/** Job 4 against the replacement place server: a keyword's first page with its "more" row, then the next page. */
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

	/** The rows of the list on screen (a place's name, or the text of a "more" row), once it has that many. */
	private static List<String> waitForRows(SmartSearchMainActivity main, int count) throws InterruptedException {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 200 && rows.size() != count; i++) {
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
