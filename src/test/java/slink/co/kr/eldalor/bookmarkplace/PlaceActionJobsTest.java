package slink.co.kr.eldalor.bookmarkplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.yvelabs.satellitemenu.SatelliteMenu;

import app.bookmark.list.SearchItem;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.CircleMenuMainActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapGeoFenceViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapSearchViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.SharedActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkEditViewGoogle;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;
import slink.co.kr.eldalor.smartsearch.AppDriver;
import slink.co.kr.eldalor.smartsearch.Popup;
import slink.co.kr.eldalor.smartsearch.Splash;

/** The place actions, each from the app's start on places put in the place DB first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceActionJobsTest {

	private final AppDriver d = new AppDriver();
	private BookmarkDatabase db;

	@Before
	public void device() {
		d.device();
		// A new process starts with it clear; an edit list left open by an earlier test keeps it set.
		BookmarkListViewDetail.bookmarkActive = false;
		new File(d.app.getFilesDir(), "files/Data").mkdirs();
		db = new BookmarkDatabase(d.app, "BookmarkPlace");
	}

	@After
	public void close() {
		d.close();
	}

	/** A recent destination (explore "2"), bookmarked ("2") or not ("1"). */
	private void place(String name, String address, String tel, String lon, String lat, String bookmark) {
		db.insertPlace(name, address, tel, lon, lat, "2", bookmark, "1700000000000", "1700000000000");
	}

	/** A finger on the list row at position (held for holdMs). */
	static void touchRow(ListView list, int position, long holdMs) {
		AppDriver.idle(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0);
		down.offsetLocation(-at[0], -at[1]);
		list.dispatchTouchEvent(down);
		AppDriver.idle(holdMs);
		MotionEvent up = MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0);
		up.offsetLocation(-at[0], -at[1]);
		list.dispatchTouchEvent(up);
		AppDriver.idle(300);
	}

	/** Taps the action button of the list row that shows this name, selecting the row first if needed. */
	public static View rowButton(ListView list, String name, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView title = row.findViewById(R.id.item_name);
			if (title != null && name.equals(title.getText().toString())) {
				if (row.findViewById(R.id.child_map_back).getVisibility() != View.VISIBLE && id != R.id.checkbox) {
					touchRow(list, list.getFirstVisiblePosition() + i, 50);
					return rowButton(list, name, id);
				}
				return row.findViewById(id);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The action buttons of a recent destination's row. */
	@Test
	public void rowActionsOpenTheMapBookmarkNavigationShareGeofenceAndCall() throws Exception {
		place("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "1");
		place("남산타워", "서울 용산구 남산공원길 105", "02-3455-9277", "126.98820", "37.55117", "1");
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.locnall.KimGiSa";
		kakao.applicationInfo = new ApplicationInfo();
		kakao.applicationInfo.packageName = kakao.packageName;
		kakao.applicationInfo.name = "KakaoNavi";
		shadowOf(d.app.getPackageManager()).installPackage(kakao);
		d.startToMainScreen();
		ListView list = BookmarkSearchFragment2.listView;

		rowButton(list, "서울역", R.id.child_map_back).performClick();
		GoogleMapSearchViewActivity map = d.next(GoogleMapSearchViewActivity.class);
		AppDriver.idle(500);
		GoogleMap shown = ReflectionHelpers.getField(map, "googleMap");
		assertEquals(37.55472, shown.getCameraPosition().target.latitude, 1e-6);
		assertEquals(126.97072, shown.getCameraPosition().target.longitude, 1e-6);
		assertEquals("서울 중구 한강대로 405", ((TextView) map.findViewById(R.id.naverinfoview2)).getText().toString());

		rowButton(list, "서울역", R.id.child_bookmark_back).performClick();
		assertEquals("2", db.findPlace("name", "서울역").bookmark);
		assertEquals("1", db.findPlace("name", "남산타워").bookmark);

		rowButton(list, "서울역", R.id.child_shared_back).performClick();
		Intent share = d.next(SharedActivity.class).getIntent();
		assertEquals("02-1544-7788", share.getStringExtra("tel"));
		assertEquals("37.55472", share.getStringExtra("lat"));

		rowButton(list, "서울역", R.id.child_location_back).performClick();
		GoogleMapGeoFenceViewActivity fence = d.next(GoogleMapGeoFenceViewActivity.class);
		AppDriver.idle(500);
		String place = AppDriver.describe(fence);
		assertTrue(place, place.contains("\"서울 중구 한강대로 405\"\n  \"02-1544-7788\""));

		rowButton(list, "서울역", R.id.checkbox).performClick();
		Intent call = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-1544-7788", call.getDataString());

		rowButton(list, "서울역", R.id.child_navigation_back).performClick();
		NaviPopup navi = d.next(NaviPopup.class);
		assertEquals("서울 중구 한강대로 405", navi.getIntent().getStringExtra("addr"));
		assertEquals("126.97072", navi.getIntent().getStringExtra("lon"));
		String apps = AppDriver.describe(navi);
		assertTrue(apps, apps.contains("[button navi0]\n    \"S-Link\"") && apps.contains("[button navi1]\n    \"KakaoNavi\""));
		navi.findViewById(R.id.navi1).performClick();
		Intent kakaoNavi = shadowOf(d.app).getNextStartedActivity();
		assertEquals("com.locnall.KimGiSa", kakaoNavi.getPackage());
		String param = kakaoNavi.getData().getQueryParameter("param");
		assertTrue(param, param.contains("서울역") && param.contains("126.97072") && param.contains("37.55472"));
		assertTrue(navi.isFinishing());
	}

	/** A tap on the map at a point whose coordinates print short (126.97) moves the map there. */
	@Test
	public void aMapTapOnARoundPointMovesTheMapThere() throws Exception {
		place("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "1");
		d.startToMainScreen();
		rowButton(BookmarkSearchFragment2.listView, "서울역", R.id.child_map_back).performClick();
		GoogleMapSearchViewActivity map = d.next(GoogleMapSearchViewActivity.class);
		AppDriver.idle(500);
		map.onMapClick(new LatLng(37.55, 126.97));
		GoogleMap shown = ReflectionHelpers.getField(map, "googleMap");
		assertEquals(126.97, shown.getCameraPosition().target.longitude, 1e-6);
		assertEquals(37.55, shown.getMarkers().get(0).getPosition().latitude, 1e-6);
	}

	/** The row actions' refusals: with 50 bookmarks stored the 51st is refused; a row without a number places no call. */
	@Test
	public void theFiftyFirstBookmarkAndACallWithoutNumberAreRefused() throws Exception {
		for (int i = 0; i < 50; i++) {
			db.insertPlace("place" + i, "address" + i, "", "127.0" + i, "37.5" + i, "1", "2", "1700000000000", "1700000000000");
		}
		place("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "1");
		place("남산", "서울 중구 회현동", " ", "126.98600", "37.55000", "1");
		d.startToMainScreen();
		rowButton(BookmarkSearchFragment2.listView, "서울역", R.id.child_bookmark_back).performClick();
		assertEquals(d.app.getString(R.string.favorite50), ShadowToast.getTextOfLatestToast());
		assertEquals("1", db.findPlace("name", "서울역").bookmark);

		while (shadowOf(d.app).getNextStartedActivity() != null) {
		}
		rowButton(BookmarkSearchFragment2.listView, "남산", R.id.checkbox).performClick();
		assertEquals(d.app.getString(R.string.no_tel), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(d.app).getNextStartedActivity());
	}

	/** The delete Popup's answers: No keeps the row; OK on the reserved destination clears the reservation too. */
	@Test
	public void popupNoKeepsTheRowAndDeletingTheReservedDestinationClearsTheReservation() throws Exception {
		place("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "1");
		place("남산타워", "서울 용산구 남산공원길 105", "02-3455-9277", "126.98820", "37.55117", "1");
		SlinkPreferences reservation = new SlinkPreferences(d.app);
		reservation.setReserve(true);
		reservation.setReserveName("서울역");
		reservation.setReserveLon("126.97072");
		reservation.setReserveLat("37.55472");
		SmartSearchMainActivity main = d.startToMainScreen();
		ListView list = main.findViewById(R.id.listview);
		touchRow(list, row(list, "서울역"), 800);
		d.next(Popup.class).findViewById(R.id.btnno).performClick();
		assertEquals("서울역 남산타워", names());
		assertTrue(reservation.isReserve());

		deleteConfirmed(main, "서울역", false);
		assertEquals("남산타워", names());
		assertFalse(reservation.isReserve());
		assertEquals("", reservation.getReserveName());
	}

	/** Position of the row of the shown list whose name or address is this text. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			SearchItem item = (SearchItem) list.getAdapter().getItem(i);
			if (text.equals(item.getName()) || text.equals(item.getAddress())) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** The names in the place DB, in row order. */
	private String names() {
		StringBuilder names = new StringBuilder();
		Cursor rows = db.selectAll();
		while (rows != null && rows.moveToNext()) {
			names.append(names.length() > 0 ? " " : "").append(rows.getString(rows.getColumnIndex("name")));
		}
		return names.toString();
	}

	/** Long-presses the row (or taps the all-delete row), then confirms the Popup with OK and waits for the list's work. */
	private void deleteConfirmed(SmartSearchMainActivity main, String text, boolean all) throws Exception {
		ListView list = main.findViewById(R.id.listview);
		touchRow(list, row(list, text), all ? 50 : 800);
		d.next(Popup.class).findViewById(R.id.btnok).performClick();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			AppDriver.idle(100);
		}
	}

	private ListView tab(SmartSearchMainActivity main, int tab) {
		AppDriver.tap(main.findViewById(tab));
		AppDriver.idle(500);
		return main.findViewById(R.id.listview);
	}

	/**
	 * One row, then all rows, deleted after the Popup's OK in each of the four lists; a place left in no
	 * list leaves the DB (syncBookmarks).
	 */
	@Test
	public void deleteOneThenAllInEachList() throws Exception {
		place("서울역", "서울 중구 한강대로 405", "02-1544-7788", "126.97072", "37.55472", "1");
		place("남산타워", "서울 용산구 남산공원길 105", "02-3455-9277", "126.98820", "37.55117", "1");
		db.insertPlace("시청", "서울 중구 세종대로 110", "02-120", "126.97797", "37.56650", "1", "2", "1700000000000", "1700000000000");
		db.insertPlace("광화문", "서울 종로구 세종로", "", "126.97690", "37.57590", "1", "2", "1700000000000", "1700000000000");
		db.insertPlace("김밥**", "김밥", "", "1700000000001", "1700000000001", "3", "3", "1700000000001", "1700000000001");
		db.insertPlace("떡볶이**", "떡볶이", "", "1700000000002", "1700000000002", "3", "3", "1700000000002", "1700000000002");
		db.insertPlaceWithTemp("부산역", "부산 동구 중앙대로 206", "051-440-2516", "129.04140", "35.11510", "1", "1", "1700000000000", "1700000000000", "2", "1700000000000");
		db.insertPlaceWithTemp("해운대", "부산 해운대구 우동", "", "129.16040", "35.15870", "1", "1", "1700000000000", "1700000000000", "2_1", "1700000000000");
		SmartSearchMainActivity main = d.startToMainScreen();
		String all = d.app.getString(R.string.all_delete);

		deleteConfirmed(main, "서울역", false);
		assertEquals("남산타워 시청 광화문 김밥** 떡볶이** 부산역 해운대", names());
		deleteConfirmed(main, all, true);
		assertEquals("시청 광화문 김밥** 떡볶이** 부산역 해운대", names());

		tab(main, R.id.bt_twoFragment_back);
		deleteConfirmed(main, "시청", false);
		assertEquals("광화문 김밥** 떡볶이** 부산역 해운대", names());
		deleteConfirmed(main, all, true);
		assertEquals("김밥** 떡볶이** 부산역 해운대", names());

		tab(main, R.id.bt_fourFragment_back);
		deleteConfirmed(main, "김밥", false);
		assertEquals("떡볶이** 부산역 해운대", names());
		deleteConfirmed(main, all, true);
		assertEquals("부산역 해운대", names());

		tab(main, R.id.bt_fiveFragment_back);
		deleteConfirmed(main, "부산역", false);
		assertEquals("해운대", names());
		deleteConfirmed(main, all, true);
		assertEquals("", names());
		assertTrue(AppDriver.describe(main).contains(d.app.getString(R.string.no_sharedlist)));
	}

	/**
	 * The shared list's delete-all: the reset thread's reload reaches the list through the main looper, so a
	 * layout pass made while the thread runs finds the rows the list was told of.
	 */
	@Test
	public void sharedDeleteAllRefillsTheListOnTheMainThread() throws Exception {
		db.insertPlaceWithTemp("부산역", "부산 동구 중앙대로 206", "051-440-2516", "129.04140", "35.11510", "1", "1", "1700000000000", "1700000000000", "2_1", "1700000000000");
		db.insertPlaceWithTemp("해운대", "부산 해운대구 우동", "", "129.16040", "35.15870", "1", "1", "1700000000000", "1700000000000", "2_1", "1700000000000");
		SmartSearchMainActivity main = d.startToMainScreen();
		ListView list = tab(main, R.id.bt_fiveFragment_back);
		touchRow(list, row(list, d.app.getString(R.string.all_delete)), 50);
		d.next(Popup.class).findViewById(R.id.btnok).performClick();
		Thread.sleep(1500); // the reset thread's 800 ms pause and its work, while the main looper waits
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren"); // a frame drawn meanwhile
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			AppDriver.idle(100);
		}
		assertEquals("", names());
		assertTrue(AppDriver.describe(main).contains(d.app.getString(R.string.no_sharedlist)));
	}

	private void bookmark(String name, String address, String tel, String lon, String lat) {
		db.insertPlace(name, address, tel, lon, lat, "1", "2", "1700000000000", "1700000000000");
	}

	/**
	 * The circle menu's bookmark item opens the edit list; a row opens the editor, whose save
	 * rewrites the DB row; two rows ticked in delete mode are unbookmarked after the Popup's OK.
	 */
	@Test
	public void bookmarkEditListAndEditor() throws Exception {
		bookmark("시청", "서울 중구 세종대로 110", "02-120", "126.97797", "37.56650");
		bookmark("광화문", "서울 종로구 세종로", "", "126.97690", "37.57590");
		bookmark("서울숲", "서울 성동구 뚝섬로 273", "", "127.03740", "37.54440");
		BookmarkListViewDetail detail = bookmarkEditList(d.startToMainScreen());
		ListView list = detail.findViewById(R.id.listview);

		AppDriver.tapRow(list, row(list, "시청"));
		BookmarkEditViewGoogle editor = d.next(BookmarkEditViewGoogle.class);
		AppDriver.idle(500);
		assertEquals("02-120", ((EditText) editor.findViewById(R.id.edittext3)).getText().toString());
		((EditText) editor.findViewById(R.id.edittext1)).setText("서울시청");
		((EditText) editor.findViewById(R.id.edittext3)).setText("02-120-0000");
		((EditText) editor.findViewById(R.id.edittext4)).setText("민원실 1층");
		AppDriver.tap(editor.findViewById(R.id.editsave));
		assertTrue(editor.isFinishing());
		PlaceRecord saved = db.findPlace("longitude", "126.97797");
		assertEquals("서울시청 서울 중구 세종대로 110 02-120-0000 민원실 1층 2",
				saved.name + " " + saved.address + " " + saved.tel + " " + saved.memo + " " + saved.bookmark);

		AppDriver.tap(detail.findViewById(R.id.delete));
		AppDriver.tapRow(list, row(list, "광화문"));
		AppDriver.tapRow(list, row(list, "서울숲"));
		AppDriver.tap(detail.findViewById(R.id.delete_ok));
		d.next(Popup.class).findViewById(R.id.btnok).performClick();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			AppDriver.idle(100);
		}
		assertEquals("1", db.findPlace("name", "광화문").bookmark);
		assertEquals("1", db.findPlace("name", "서울숲").bookmark);
		assertEquals("2", db.findPlace("name", "서울시청").bookmark);
		String shown = AppDriver.describe(detail);
		assertTrue(shown, shown.contains("서울시청") && !shown.contains("광화문"));
	}

	/** The edit list opened from the circle menu's bookmark item. */
	private BookmarkListViewDetail bookmarkEditList(SmartSearchMainActivity main) {
		SatelliteMenu planet = main.findViewById(R.id.satellite_menu);
		planet.getChildAt(planet.getChildCount() - 1).performClick();
		SatelliteMenu menu = d.next(CircleMenuMainActivity.class).findViewById(R.id.satellite_menu);
		AppDriver.idle(2000);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (Integer.valueOf(2).equals(menu.getChildAt(i).getTag())) {
				menu.getChildAt(i).performClick();
			}
		}
		AppDriver.idle(2000);
		return d.next(BookmarkListViewDetail.class);
	}

	/** China mode: a row of the edit list opens the editor with the row's place, as in Korea. */
	@Test
	public void chinaModeBookmarkRowOpensTheEditor() throws Exception {
		bookmark("天安门", "北京市 东城区", "010-6511", "116.39750", "39.90870");
		SlinkFlags.country = SlinkFlags.CHINA;
		try {
			new SlinkPreferences(d.app).setAccess(true); // terms accepted on an earlier run: China mode's first run does not ask
			d.launchAndAnswer(true);
			d.next(Splash.class);
			AppDriver.idle(1500);
			SmartSearchMainActivity main = d.next(SmartSearchMainActivity.class);
			AppDriver.idle(1000);
			BookmarkListViewDetail detail = bookmarkEditList(main);
			ListView list = detail.findViewById(R.id.listview);
			while (shadowOf(detail).getNextStartedActivityForResult() != null) {
			}
			AppDriver.tapRow(list, row(list, "天安门"));
			ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
			assertNotNull("no screen opened", asked);
			assertEquals(BookmarkEditViewGoogle.class.getName(), asked.intent.getComponent().getClassName());
			assertEquals(2, asked.requestCode);
			assertEquals("天安门 北京市 东城区 010-6511 116.39750 39.90870", asked.intent.getStringExtra("name") + " "
					+ asked.intent.getStringExtra("address") + " " + asked.intent.getStringExtra("tel") + " "
					+ asked.intent.getStringExtra("longitude") + " " + asked.intent.getStringExtra("latitude"));
		} finally {
			SlinkFlags.country = SlinkFlags.KOREA;
		}
	}

	/** The editor's save with the main screen gone (the system took it back): the row is saved and the editor closes. */
	@Test
	public void editorSavesWithTheMainScreenGone() throws Exception {
		bookmark("시청", "서울 중구 세종대로 110", "02-120", "126.97797", "37.56650");
		SmartSearchMainActivity main = d.startToMainScreen();
		ListView list = bookmarkEditList(main).findViewById(R.id.listview);
		AppDriver.tapRow(list, row(list, "시청"));
		BookmarkEditViewGoogle editor = d.next(BookmarkEditViewGoogle.class);
		AppDriver.idle(500);
		d.screens.remove(main).pause().stop().destroy();
		((EditText) editor.findViewById(R.id.edittext1)).setText("서울시청");
		AppDriver.tap(editor.findViewById(R.id.editsave));
		assertTrue(editor.isFinishing());
		assertEquals("서울시청", db.findPlace("longitude", "126.97797").name);
	}

	/** The app launched again by another app, through its launcher entry, with these extras; returns the main screen. */
	private SmartSearchMainActivity launchFromAnotherApp(String... extras) {
		d.close();
		d.screens.clear();
		while (shadowOf(d.app).getNextStartedActivity() != null) {
		}
		d.pending.clear();
		Intent launch = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			launch.putExtra(extras[i], extras[i + 1]);
		}
		d.screens.put(Robolectric.buildActivity(Splash.class, launch).setup().get(), null);
		AppDriver.idle(1500);
		d.screens.clear();
		return d.next(SmartSearchMainActivity.class);
	}

	/**
	 * A POI handed over by another app is stored as shared ("2_1") and shown on the map; the voice
	 * extra starts the voice search.
	 */
	@Test
	public void launchIntentsFromOtherApps() throws Exception {
		d.startToMainScreen();
		launchFromAnotherApp("POI", "부산역", "TEL", "051-440-2516", "ADDR", "부산 동구 중앙대로 206", "LON", "129.04140", "LAT", "35.11510");
		AppDriver.idle(3000);
		GoogleMapSearchViewActivity map = d.next(GoogleMapSearchViewActivity.class);
		AppDriver.idle(500);
		assertEquals("부산역", map.getIntent().getStringExtra("POI"));
		GoogleMap shown = ReflectionHelpers.getField(map, "googleMap");
		assertEquals(35.11510, shown.getCameraPosition().target.latitude, 1e-6);
		assertEquals("부산 동구 중앙대로 206", ((TextView) map.findViewById(R.id.naverinfoview2)).getText().toString());
		PlaceRecord stored = db.findPlace("longitude", "129.04140");
		assertEquals("부산역 051-440-2516", stored.name + " " + stored.tel);
		assertEquals("부산역", names());

		SmartSearchMainActivity main = launchFromAnotherApp("slink", "slink");
		Intent voice = null;
		for (int i = 0; i < 30 && voice == null; i++) {
			Thread.sleep(100);
			AppDriver.idle(100);
			for (ShadowActivity.IntentForResult asked; (asked = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
				if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked.intent.getAction())) {
					voice = asked.intent;
					assertEquals(1234, asked.requestCode);
				}
			}
		}
		assertNotNull(voice);
	}

	/** On a place already stored (a bookmark): the same row is marked shared and updated, not duplicated. */
	@Test
	public void anotherAppsPlaceAlreadyStoredIsMarkedSharedOnce() throws Exception {
		bookmark("부산역", "부산 동구", "", "129.04140", "35.11510");
		d.startToMainScreen();
		SmartSearchMainActivity main = launchFromAnotherApp("POI", "부산역", "TEL", "051-440-2516", "ADDR", "부산 동구 중앙대로 206",
				"LON", "129.04140", "LAT", "35.11510");
		AppDriver.idle(3000);
		PlaceRecord stored = db.findPlace("longitude", "129.04140");
		assertEquals("부산역 부산 동구 중앙대로 206 051-440-2516 2", stored.name + " " + stored.address + " " + stored.tel + " " + stored.bookmark);
		assertEquals("부산역", names());
		row(tab(main, R.id.bt_fiveFragment_back), "부산역"); // listed among the shared places
	}
}
