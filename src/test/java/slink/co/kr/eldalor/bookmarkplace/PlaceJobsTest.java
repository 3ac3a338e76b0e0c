package slink.co.kr.eldalor.bookmarkplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.bookmark.list.SearchItem;
import app.location.SearchManager;
import app.places.db.BookmarkDatabase;
import co.kr.eldalor.dialog.VoiceSearchFailPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.sidoview.SIDOActivity;
import slink.co.kr.eldalor.bookmarkplace.sidoview.SIDOKoreaActivity;
import slink.co.kr.eldalor.smartsearch.AppDriver;
import slink.co.kr.eldalor.smartsearch.Splash;

/**
 * From the app's start: the four tabs listing the place DB, the keyword search with no place server
 * up (the request is made and the no-connection path runs; PlaceSearchServerTest has the server), voice search
 * and the area pickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceJobsTest {

	private final AppDriver d = new AppDriver();
	private SmartSearchMainActivity main;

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

	/** A row of each kind the app stores; each tab lists only its own. */
	@Test
	public void eachTabListsItsRowsFromThePlaceDb() throws Exception {
		main = d.startToMainScreen();
		BookmarkDatabase db = new BookmarkDatabase(d.app, "BookmarkPlace");
		db.insertPlace("Seoul Station", "Hangang-daero 405", "02-111", "126.97", "37.55", "2", "1", "1700000000000", "1700000000000");
		db.insertPlace("City Hall", "Sejong-daero 110", "02-222", "126.98", "37.56", "1", "2", "1700000001000", "1700000001000");
		db.insertPlace("coffee**", "coffee", "", "1700000002000", "1700000002000", "3", "3", "1700000002000", "1700000002000");
		db.insertPlaceWithTemp("Busan Tower", "Yongdusan-gil 37", "051-333", "129.03", "35.10", "1", "1", "1700000003000",
				"1700000003000", "2_1", "1700000003000");
		List<String> names = Arrays.asList("Seoul Station", "City Hall", "coffee", "Busan Tower");
		int[] tabs = { R.id.bt_oneFragment_back, R.id.bt_twoFragment_back, R.id.bt_fourFragment_back, R.id.bt_fiveFragment_back };
		for (int i = 0; i < tabs.length; i++) {
			AppDriver.tap(main.findViewById(tabs[i]));
			AppDriver.idle(500);
			StringBuilder shown = new StringBuilder();
			AppDriver.describe(main.findViewById(R.id.ll_fragment).findViewById(R.id.listview), "", shown);
			for (int j = 0; j < names.size(); j++) {
				assertEquals(names.get(j) + " in tab " + i + ":\n" + shown, i == j, shown.toString().contains("\"" + names.get(j) + "\""));
			}
		}
	}

	/** Recent destinations keep 50: the oldest past that are taken off the list (explore back to 1). */
	@Test
	public void recentDestinationsKeepFiftyAndDropTheOldest() throws Exception {
		main = d.startToMainScreen();
		BookmarkDatabase db = new BookmarkDatabase(d.app, "BookmarkPlace");
		for (int i = 0; i < 52; i++) {
			String date = String.valueOf(1700000000000L + i * 1000L);
			db.insertPlace("place " + i, "road " + i, "", String.valueOf(127 + i / 100.0), "37.5", "2", "1", date, date);
		}
		AppDriver.tap(main.findViewById(R.id.bt_oneFragment_back));
		AppDriver.idle(500);
		assertEquals(51, BookmarkSearchFragment2.adapter.getCount());
		assertEquals(main.getString(R.string.all_delete), BookmarkSearchFragment2.adapter.getItem(50).getAddress());
		assertEquals("1", db.findPlace("name", "place 0").explore);
		assertEquals("1", db.findPlace("name", "place 1").explore);
		assertEquals("2", db.findPlace("name", "place 2").explore);
	}

	/** The typed keyword is kept as a search word and sent to the place server, which is not up: the failure is shown. */
	@Test
	public void keywordSearchIsSentToThePlaceServerAndItsFailureShown() throws Exception {
		main = d.startToMainScreen();
		ShadowToast.reset();
		SmartSearchMainActivity.searchInput.setText("bakery");
		AppDriver.tap(main.findViewById(R.id.searchButtonmain));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(request("searchUrl"), request("searchUrl").startsWith("https://lbs.search.example/place_search/search/phone?searchKeyword=bakery&"));
		assertEquals(main.getString(R.string.internet_connect_please), ShadowToast.getTextOfLatestToast());
		assertEquals("3", new BookmarkDatabase(d.app, "BookmarkPlace").findPlace("name", "bakery**").explore);
		assertFalse(BookmarkSearchFragment2.loadingDialog.isShowing());
	}

	/** The recognizer's phrases, spaces dropped and de-duplicated, are listed; a tapped one is searched. */
	@Test
	public void voicePhrasesAreListedAndATappedOneIsSearched() throws Exception {
		main = d.startToMainScreen();
		AppDriver.tap(main.findViewById(R.id.voicesearchButtonmain));
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("city hall", "cityhall", "seoul station")));
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, said);
		AppDriver.idle(500);

		ListView list = main.findViewById(R.id.ll_fragment).findViewById(R.id.listview);
		List<String> phrases = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			phrases.add(((SearchItem) list.getItemAtPosition(i)).getAddress());
		}
		assertEquals(2, phrases.size());
		assertTrue(phrases.containsAll(Arrays.asList("cityhall", "seoulstation")));
		ShadowToast.reset();
		AppDriver.tapRow(list, phrases.indexOf("cityhall"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("cityhall", SmartSearchMainActivity.searchInput.getText().toString());
		assertTrue(request("searchUrl"), request("searchUrl").contains("searchKeyword=cityhall&"));
	}

	/** On a phone with no speech recognizer: the voice-search failure popup opens. */
	@Test
	public void withoutARecognizerTheVoiceFailurePopupOpens() throws Exception {
		main = d.startToMainScreen();
		shadowOf(d.app).checkActivities(true);
		AppDriver.tap(main.findViewById(R.id.voicesearchButtonmain));
		assertFalse(d.next(VoiceSearchFailPopup.class).isFinishing());
	}

	/** Si, gu and dong picked from the region DB; the search then goes out for that area, then by address. */
	@Test
	public void areaPickedFromTheRegionDbIsUsedByTheSearch() throws Exception {
		main = d.startToMainScreen();
		regionDb();
		main.findViewById(R.id.areatextview).performClick();
		SIDOKoreaActivity picker = d.next(SIDOKoreaActivity.class);
		ListView list = picker.findViewById(R.id.sidolistview);
		assertEquals(Arrays.asList("전국", "내주변", "서울특별시", "부산광역시"), rows(list));
		AppDriver.tapRow(list, 2);
		assertEquals(Arrays.asList("전체", "강남구", "종로구"), rows(list));
		AppDriver.tapRow(list, 1);
		assertEquals(Arrays.asList("전체", "삼성동", "역삼동"), rows(list));
		AppDriver.tapRow(list, 2);
		assertTrue(picker.isFinishing());
		assertEquals("역삼동", ((TextView) main.findViewById(R.id.areatextview)).getText().toString());
		assertEquals("서울특별시 강남구 역삼동", BookmarkSearchFragment2.selectedArea);

		ShadowToast.reset();
		SmartSearchMainActivity.searchInput.setText("pharmacy");
		AppDriver.tap(main.findViewById(R.id.searchButtonmain));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(request("searchUrl"), URLDecoder.decode(request("searchUrl"), "UTF-8").contains("searchKeyword=서울특별시 강남구 역삼동 pharmacy&"));
		assertTrue(request("addressUrl"), request("addressUrl").endsWith("&query=pharmacy"));
		assertEquals(main.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
	}

	/** Reopened, the picker shows the last choice's dong list; the si tab, then 전국, clears the choice. */
	@Test
	public void areaPickerReopensOnTheLastChoiceAndNationwideClearsIt() throws Exception {
		main = d.startToMainScreen();
		regionDb();
		main.findViewById(R.id.areatextview).performClick();
		ListView list = d.next(SIDOKoreaActivity.class).findViewById(R.id.sidolistview);
		AppDriver.tapRow(list, 2);
		AppDriver.tapRow(list, 1);
		AppDriver.tapRow(list, 2);
		main.findViewById(R.id.areatextview).performClick();
		SIDOKoreaActivity picker = d.next(SIDOKoreaActivity.class);
		list = picker.findViewById(R.id.sidolistview);
		assertEquals(Arrays.asList("전체", "삼성동", "역삼동"), rows(list));
		assertFalse(picker.isFinishing());
		AppDriver.tap(picker.findViewById(R.id.ibt_si));
		AppDriver.tapRow(list = picker.findViewById(R.id.sidolistview), 0);
		assertTrue(picker.isFinishing());
		assertEquals("전국", BookmarkSearchFragment2.selectedArea);
		assertEquals("전국", ((TextView) main.findViewById(R.id.areatextview)).getText().toString());
		assertEquals(Arrays.asList("전국", "", "", "", 0), Arrays.asList(SmartSearchMainActivity.prefStore.getString2("AREA"),
				SmartSearchMainActivity.prefStore.getString2("SI"), SmartSearchMainActivity.prefStore.getString2("GU"),
				SmartSearchMainActivity.prefStore.getString2("DONG"), SmartSearchMainActivity.prefStore.getInt2("DEPTH")));
	}

	/** China mode: province and city from SIDOActivity's lists become the city the search is made in. */
	@Test
	public void chinaModePicksProvinceAndCity() throws Exception {
		SlinkFlags.country = SlinkFlags.CHINA;
		try {
			d.launchAndAnswer(true);
			d.next(Splash.class);
			AppDriver.idle(1500);
			main = d.next(SmartSearchMainActivity.class);
			AppDriver.idle(1000);
			AppDriver.tap(main.findViewById(R.id.areatextview));
			SIDOActivity picker = d.next(SIDOActivity.class);
			ListView list = picker.findViewById(R.id.sidolistview);
			assertEquals(32, list.getCount());
			assertEquals("北京", list.getItemAtPosition(2));
			AppDriver.tapRow(list, 2);
			assertEquals(Arrays.asList("北京市"), rows(list));
			AppDriver.tapRow(list, 0);
			assertTrue(picker.isFinishing());
			assertEquals("北京 北京市", BookmarkSearchFragment2.selectedArea);
			assertEquals("北京市", BookmarkSearchFragment2.defaultCity);
			assertEquals("北京市", SmartSearchMainActivity.prefStore.getString2("AREA"));
		} finally {
			SlinkFlags.country = SlinkFlags.KOREA;
		}
	}

	/** The region DB as the app downloads it: files/Data/sido.db, table sido (code, si, gu, dong). */
	private void regionDb() {
		File dir = new File(d.app.getFilesDir(), "files/Data");
		dir.mkdirs();
		SQLiteDatabase sido = SQLiteDatabase.openOrCreateDatabase(new File(dir, "sido.db"), null);
		sido.execSQL("create table if not exists sido(code text ,si text ,gu text ,dong text)");
		for (String[] row : new String[][] { { "1168010100", "서울특별시", "강남구", "역삼동" }, { "1168010500", "서울특별시", "강남구", "삼성동" },
				{ "1111010100", "서울특별시", "종로구", "청운동" }, { "2635010500", "부산광역시", "해운대구", "우동" } }) {
			sido.execSQL("insert into sido values(?,?,?,?)", row);
		}
		sido.setVersion(1);
		sido.close();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	/** The last URL the search code opened (it keeps it before connecting). */
	private static String request(String field) {
		return String.valueOf(ReflectionHelpers.<Object>getField(SearchManager.instance, field));
	}

	/** The search runs on its own thread and posts to the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			AppDriver.idle(100);
		}
		AppDriver.idle(500);
	}
}
