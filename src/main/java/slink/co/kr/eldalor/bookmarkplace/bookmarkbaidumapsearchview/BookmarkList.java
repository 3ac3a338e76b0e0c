package slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.location.SearchResult;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

/**
 * China-mode place search: looks up "city keyword" with the platform geocoder on a worker thread,
 * ten places a page. When a page is in, getItems holds it and BookmarkSearchFragment2.baiduSearchDone
 * is set; a failed lookup also sets networkError.
 */
public class BookmarkList {

	/** Listener handed in by the search screen; the results are read through getItems. */
	public interface Callback {
	}

	private static final int PAGE_SIZE = 10;
	/** Pages loaded for the current keyword. */
	public static int lastIndex;
	/** Pages fetched per request. */
	public static int pageCount = 1;

	private final Callback callback;
	private ArrayList<SearchResult> items;

	public BookmarkList(Callback callback) {
		this.callback = callback;
	}

	/** Starts a new search: the first page for the keyword in the city. */
	public void OnRemove(String city, String keyword) {
		lastIndex = 0;
		search(city, keyword);
	}

	/** Fetches the next page of the current search. */
	public void OnSave(String city, String keyword) {
		search(city, keyword);
	}

	public ArrayList<SearchResult> getItems() {
		return items;
	}

	private void search(final String city, final String keyword) {
		BookmarkSearchFragment2.baiduSearchDone = false;
		new Thread() {
			public void run() {
				ArrayList<SearchResult> page = new ArrayList<SearchResult>();
				try {
					Geocoder geocoder = new Geocoder(SmartSearchMainActivity.instance, Locale.CHINA);
					int first = lastIndex * PAGE_SIZE;
					List<Address> found = geocoder.getFromLocationName(city + " " + keyword, first + pageCount * PAGE_SIZE);
					for (int i = first; found != null && i < found.size(); i++) {
						Address a = found.get(i);
						SearchResult result = new SearchResult();
						result.setBasic(a.getFeatureName() != null ? a.getFeatureName() : keyword,
								a.getPhone() != null ? a.getPhone() : "",
								a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "",
								String.valueOf(a.getLongitude()), String.valueOf(a.getLatitude()), "");
						page.add(result);
					}
					lastIndex += pageCount;
					BookmarkSearchFragment2.networkError = false;
				} catch (IOException e) {
					BookmarkSearchFragment2.networkError = true;
				}
				items = page;
				BookmarkSearchFragment2.baiduSearchDone = true;
			}
		}.start();
	}
}
