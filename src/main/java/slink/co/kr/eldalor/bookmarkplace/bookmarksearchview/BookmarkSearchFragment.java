/*
 * Shows the bookmarked places stored in the shared BookmarkDatabase as a swipeable list, and sends
 * taps either to a search or to a Popup activity. reloadRecentSearches reads every row and keeps
 * those whose explore and bookmark columns both equal "3". It sorts them newest first, deletes
 * rows past the fiftieth and appends an all-delete row, and the adapter sees the change through
 * refreshHandler on the main looper. A tap on a place copies its address into the main activity's
 * search input and starts the search in BookmarkSearchFragment2, while a long press or the swipe
 * button records the row in selectedPosition and selectedKeyword before opening Popup. Much state
 * is static and shared with SmartSearchMainActivity, and onCreateView must have run before the
 * list methods are used.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarksearchview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.places.db.BookmarkDatabase;
import app.ui.dialog.LoadingDialog;
import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import slink.co.kr.eldalor.smartsearch.Popup;

public class BookmarkSearchFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private DebugLog logger;

	/**
	 * Set to this fragment in onCreateView; onCreateView itself reloads the list through it.
	 */
	public static BookmarkSearchFragment instance;
	/**
	 * Created in initListView over the items list; refreshHandler and every click handler read
	 * rows through it, so it must exist before any reload or tap.
	 */
	public static BookmarkListAdapter adapter;

	private Context context;
	private Activity activity;
	private View rootView;
	private SlinkPreferences helper;

	/**
	 * Assigned twice during onCreateView, first in setupListeners and then in initListView, both
	 * from the same view id, so the listeners and the adapter end up on the same widget.
	 */
	private static SwipeMenuListView listView;
	/**
	 * Created in onCreateView; progressHandler shows it for message 1 and dismisses it for message
	 * 2.
	 */
	public static LoadingDialog loadingDialog;

	private String listType;
	
	private InputMethodManager inputMethodManager;

	/**
	 * Set just before Popup is started: the pressed row's address, or "All" when the all-delete
	 * row was tapped.
	 */
	public static String selectedKeyword;
	public static boolean popupOpened;

	private boolean filterMode;
	/**
	 * Set false in onCreateView and true when a reload finds a null cursor or no row with explore
	 * and bookmark both "3".
	 */
	public static boolean emptyState;

	/**
	 * Stored by openPopupForItem and read back by deleteSelectedItem, so a delete acts on the last
	 * row a popup was opened for.
	 */
	private int selectedPosition;

	/**
	 * items backs the adapter, so it is cleared and refilled in place rather than replaced;
	 * bookmarkedItems only stages matching rows during a reload.
	 */
	private ArrayList<SearchItem> items, bookmarkedItems;

	/**
	 * This resets every reserve preference, deletes the recent search rows (explore 3), reloads the list
	 * and stops forwarding. If no sync object exists, one is created first through the activity.
	 * Forwarding is not stopped when the activity instance is null.
	 */
	private void clearSearchState() {
		helper.setReserve(false);
		helper.setReserveName("");
		helper.setReserveAddr("");
		helper.setReserveTel("");
		helper.setReserveLon("");
		helper.setReserveLat("");
		SmartSearchMainActivity.bookmarkDb.deleteExplored();
		progressHandler.post(new Runnable() {
			public void run() {
				reloadRecentSearches(false);
			}
		});
		if (SmartSearchMainActivity.controller == null)
		{
			if (SmartSearchMainActivity.instance != null)
			{
				SmartSearchMainActivity.instance.initBookmarkSync();
				if (SmartSearchMainActivity.controller != null){SmartSearchMainActivity.controller.forwardStop();}
			}
		}
		else
		{
			SmartSearchMainActivity.controller.forwardStop();
		}
		// The reload Runnable and this dismiss message go to the same main-looper queue in that
		// order, so the list is rebuilt before the dialog is hidden.
		Message msg = Message.obtain();
		msg.what = 2;
		progressHandler.sendMessage(msg);
		SmartSearchMainActivity.fragmentLocked = false;
	}

	public void startLoading() {
		// Raised here and lowered at the end of clearSearchState, so it stays set through the 800
		// ms wait and the whole clear.
		SmartSearchMainActivity.fragmentLocked = true;
		startProgressThread();
	}

	private void startProgressThread() {

		// Message 1 shows the dialog via the main looper, then after an 800 ms pause
		// clearSearchState does its database delete on this worker thread while its reload and
		// dismissal are posted back to the main looper.
		Thread th = new Thread() {
			public void run() {

				Message msg = Message.obtain();
				msg.what = 1;
				progressHandler.sendMessage(msg);

				try
				{
					sleep(800);
				}
				catch (InterruptedException ex) { ex.printStackTrace(); }

				clearSearchState();

				interrupt();

			}
		};

		th.start();
	}

	public void openPopupAll() {
		popupOpened = true;
		selectedKeyword = "All";
		Intent popupStart = new Intent(context, Popup.class);
		popupStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popupStart);
	}

	/**
	 * Removes the database rows for the given address through deleteByAddress.
	 */
	public void saveRecentKeyword(String name) {
		SmartSearchMainActivity.bookmarkDb.deleteByAddress(name);
	}

	/**
	 * Acts on selectedPosition, so it assumes openPopupForItem ran for the row still shown there;
	 * the address is read before the reload, which rebuilds items and can shift positions.
	 */
	public void deleteSelectedItem() {
		saveRecentKeyword(adapter.getItem(selectedPosition).getAddress());
		adapter.onItemSet(adapter.getItem(selectedPosition));
		reloadRecentSearches(false);
	}

	/**
	 * Scales by display density and truncates: 60 dp at density 2.0 gives 120 px, and 25 dp at 1.5
	 * gives 37.5, cut to 37.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) ((float) dp * density);
	}

	/**
	 * Posted 500 ms after a tap to turn the list back on, so repeated taps in that window are
	 * dropped.
	 */
	class EnableListRunnable implements Runnable {

		public void run() {
			listView.setEnabled(true);
		}
	}

	// Newest first by timestamp
	private static final Comparator<SearchItem> DATE_DESC = new Comparator<SearchItem>() {
		private final Collator collator = Collator.getInstance();

		public int compare(SearchItem o1, SearchItem o2) {
			// Timestamps are parsed as longs on each comparison, so 200 sorts before 100; a
			// non-numeric timestamp makes Long.parseLong throw NumberFormatException.
			return (Long.parseLong(o1.getTimestamp()) > Long.parseLong(o2.getTimestamp()) ? -1
					: (Long.parseLong(o1.getTimestamp()) < Long.parseLong(o2.getTimestamp()) ? 1
							: 0));
		}
	};

	// Requires a Looper on the thread that creates this fragment
	{
		new Handler();
	}

	/**
	 * Message 1 shows the loading dialog and message 2 dismisses it if it exists; other codes do
	 * nothing, and any exception is printed rather than thrown.
	 */
	public Handler progressHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try
			{
				switch (msg.what) {
				case 1:
					loadingDialog.show();
					logger.print("다이얼로그 생겨라");
					break;
				case 2:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						logger.print("다이얼로그 없어져라");
					} else {
						logger.print("어쩌냐;;;");
					}
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	};

	/**
	 * Any message refreshes the adapter; its what value is not read.
	 */
	public Handler refreshHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Acts only while screenMode is 2, the value onCreateView sets, and no saved screen is
	 * flagged; it then switches the main activity to fragment and tab 7.
	 */
	public Handler menuHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (SmartSearchMainActivity.screenMode == 2) {
				if (!SmartSearchMainActivity.hasSavedScreen) {
					try {
						SmartSearchMainActivity.instance
								.replaceFragment(7);
						SmartSearchMainActivity.instance
								.updateTabSelection(7);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
	};

	/**
	 * The adapter wraps the items list itself, so later edits to items appear once refreshHandler
	 * calls notifyDataSetChanged; only the row layout differs between Korea and other countries.
	 */
	public void initListView() {
		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);

		items = new ArrayList<SearchItem>();
		bookmarkedItems = new ArrayList<SearchItem>();

		if (SlinkFlags.country == SlinkFlags.KOREA) {
			adapter = new BookmarkListAdapter(context,
					R.layout.search_one_custom_listview, items, 10);
		} else {
			adapter = new BookmarkListAdapter(context,
					R.layout.search_one_custom_listview_china, items, 10);
		}

		listView.setAdapter(adapter);
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Replaces the calling thread's StrictMode policy with one that permits network
			// access; onCreateView runs on the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitNetwork().build();
			StrictMode.setThreadPolicy(policy);

			rootView = inflater.inflate(
					R.layout.search_two_search_activity_main, container, false);
			context = getActivity();
			
			helper = new SlinkPreferences((FragmentActivity) context);
			activity = getActivity();
			logger = new DebugLog();

			instance = this;
			emptyState = false;

			loadingDialog = new LoadingDialog(context, "", "", true, false,
					null);
			// Clears the search state shared with BookmarkSearchFragment2 and the main search box,
			// and sets screenMode to 2, the value menuHandler checks.
			BookmarkSearchFragment2.searchName = "";
			SmartSearchMainActivity.searchInput.setText("");
			SmartSearchMainActivity.screenMode = 2;
			SmartSearchMainActivity.hasSavedScreen = false;

			// The database is shared through SmartSearchMainActivity and is created here only when
			// it does not exist yet.
			if (SmartSearchMainActivity.bookmarkDb == null)
				SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(
						context, "BookmarkPlace");

			listType = SmartSearchMainActivity.prefStore.getString2("LIST_TYPE");
			
			logger.print("m_Pre : "+listType);
			
			if(listType.equals("")){  // no list type stored yet
				SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "DESTINATION_LIST");
				listType = SmartSearchMainActivity.prefStore.getString2("LIST_TYPE");
				logger.print("딱한번만 보여야한다.. 보이면안된다!!!!!!!!!!!!!!!");
			}
			
			// Must follow the context and rootView assignments above, since it reads both; it also
			// finds listView, which setMenuCreator below needs.
			setupListeners();

			// Gives each row one swipe action, a red 60 dp delete button, which is the menu item
			// handled as case 0 in the listener from setupListeners.
			SwipeMenuCreator m_Creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							BookmarkSearchFragment.this.context);

					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
							0x25)));

					deleteItem.setWidth(dpToPx(60));

					deleteItem.setIcon(R.drawable.ic_delete);

					menu.addMenuItem(deleteItem);
				}
			};

			listView.setMenuCreator(m_Creator);

			// Creates items and the adapter that reloadRecentSearches and refreshHandler depend
			// on, so it must come before the reload on the next line.
			initListView();

			BookmarkSearchFragment.instance.reloadRecentSearches(false);

			SlinkController.instance.sendScreenView("\ucd5c\uadf9\ubaa9\uc801\uc9c0");
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Any exception above is only printed, and whatever rootView holds at that point is
		// returned.
		return rootView;
	}

	private boolean itemClickEnabled = true;

	@Override
	public void onItemClick(AdapterView<?> p, View v, int index, long id) {

		if (itemClickEnabled) {

			// The list is disabled and re-enabled 500 ms later through a Handler bound to the
			// calling UI thread.
			listView.setEnabled(false);
			new Handler().postDelayed(new EnableListRunnable(), 500);
			// The test is the same for both country branches: the all-delete row opens the popup
			// for all entries, and every other row goes to handleItemClick.
			if (SlinkFlags.country == SlinkFlags.KOREA ? !adapter
					.getItem(index)
					.getAddress()
					.equals(context.getResources()
							.getString(R.string.all_delete))
					: !adapter
							.getItem(index)
							.getAddress()
							.equals(context.getResources()
									.getString(R.string.all_delete))) {
				handleItemClick(index);
			} else {
				logger.print("팝업처리한다.");
				openPopupAll();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> p, View v, int position,
			long id) {
		logger.print("onItemLongClick");

		// A popup opens only when the first row is not the no-recent placeholder and the pressed
		// row is not the all-delete row; true is always returned, so the long press is consumed.
		if (SlinkFlags.country == SlinkFlags.KOREA
				? !adapter.getItem(0).getName()
						.equals(context.getResources().getString(R.string.no_recent_search_word)) && !adapter
				.getItem(position)
				.getAddress()
				.equals(context.getResources()
						.getString(R.string.all_delete))
				: !adapter
								.getItem(0)
								.getName()
								.equals(context.getResources().getString(
										R.string.no_recent_search_word)) && !adapter
						.getItem(position)
						.getAddress()
						.equals(context.getResources()
								.getString(R.string.all_delete))) {
			openPopupForItem(position, listView);
		}
		return true;
	}

	public void openPopupForItem(final int index, final ListView listview) {

		// Records the row for deleteSelectedItem and its address for the popup before Popup
		// starts.
		selectedPosition = index;
		selectedKeyword = adapter.getItem(index).getAddress();

		Intent popupStart = new Intent(context, Popup.class);
		popupStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popupStart);
	}

	public void setupListeners() {
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				SmartSearchMainActivity.searchInput.getWindowToken(), 0);

		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Case 0 is the delete button from the menu creator and opens the same popup as a long
		// press under the same checks; the Korea branch also requires a non-null first-row name
		// and pressed-row address.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int index, SwipeMenu menu, int id) {
				switch (id) {
				case 0:
					if (SlinkFlags.country == SlinkFlags.KOREA
							? (adapter.getItem(0).getName() != null && adapter
									.getItem(index).getAddress() != null)
							&& !adapter
									.getItem(0)
									.getName()
									.equals(context.getResources().getString(
											R.string.no_recent_search_word))
							&& !adapter
									.getItem(index)
									.getAddress()
									.equals(context.getResources().getString(
											R.string.all_delete))
							: !adapter
											.getItem(0)
											.getName()
											.equals(context
													.getResources()
													.getString(
															R.string.no_recent_search_word))

									&& !adapter
											.getItem(index)
											.getAddress()
											.equals(context.getResources()
													.getString(
															R.string.all_delete))) {
						openPopupForItem(index, listView);
					}

				}
				return false;
			}
		});
	}

	/**
	 * fullSearch true is passed only by the nested reload after trimming; it skips both the
	 * placeholder and the trailing all-delete row.
	 */
	public void reloadRecentSearches(boolean fullSearch) {
		logger.print("latelySearchDBToListView");
		filterMode = false;

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				SmartSearchMainActivity.searchInput.getWindowToken(), 0);

		// Both lists are emptied in place because the adapter holds a reference to items.
		items.remove(items);
		items.clear();
		bookmarkedItems.remove(bookmarkedItems);
		bookmarkedItems.clear();

		Cursor cursor = SmartSearchMainActivity.bookmarkDb.selectAll();

		// A null cursor shows the placeholder row, while an empty cursor leaves items empty and
		// emptyState unchanged, since neither branch runs.
		if (cursor == null) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				items.add(new SearchItem(context.getResources().getString(
						R.string.no_recent_search_word),
						context.getResources().getString(
								R.string.please_bookmark_add),
						"",
						"",
						"",
						"",
						"",
						""
				));
			} else {
				items.add(new SearchItem(context.getResources().getString(
						R.string.no_recent_search_word),
						context.getResources().getString(
								R.string.please_bookmark_add),
						"",
						"",
						"",
						"",
						"",
						""
				));
			}
			emptyState = true;
		} else if (cursor.getCount() > 0) {
			int bookmarkCount = 0;
			// Column indexes are looked up again for each row; only the address and the two dates
			// go into the item.
			while (cursor.moveToNext()) {
				int addressIndex = cursor.getColumnIndex("address");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				int latitudeIndex = cursor.getColumnIndex("latitude");
				int exploreDateIndex = cursor.getColumnIndex("exploreDate");
				int bookmarkDateIndex = cursor.getColumnIndex("bookmarkDate");
				
				int exploreIndex = cursor.getColumnIndex("explore");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");

				String exploreCount = cursor.getString(exploreIndex);
				String bookmarkCount_ = cursor.getString(bookmarkIndex);
				String address = cursor.getString(addressIndex);
				cursor.getString(longitudeIndex);
				cursor.getString(latitudeIndex);
				String exploreDate = cursor.getString(exploreDateIndex);
				String bookmarkDate = cursor.getString(bookmarkDateIndex);
				
				
				// A row is listed only when its explore and bookmark columns both hold the string
				// "3"; all others are skipped and not counted.
				if(exploreCount.equals("3") && bookmarkCount_.equals("3"))
				{
					bookmarkCount++;
					bookmarkedItems.add(new SearchItem(
							"",
							address,
							"",
							"",
							"",
							"",
							0,
							exploreDate,
							bookmarkDate
							));
				}
			}

			// Copied in reverse order; after the stable sort below, this only decides the order of
			// rows with equal timestamps.
			ArrayList<SearchItem> list = bookmarkedItems;
			for (int i = list.size() - 1; i > -1; i--) {
				SearchItem value = list.get(i);
				items.add(value);
			}
			
			// The trailing all-delete row is appended only after this sort, so it is never
			// compared and stays last.
			if (items != null)
				Collections.sort(items, DATE_DESC);

			// Rows past the fiftieth are deleted by address, so 53 rows delete indices 50 to 52;
			// the nested call refills items from the trimmed table, then this call continues and,
			// with fullSearch false, appends the trailing row to that refilled list.
			if (items.size() > 50) {
				for (int max = 50; max < items.size(); max++) {
					SmartSearchMainActivity.bookmarkDb.deleteByAddress(items.get(max).getAddress());

				}

				reloadRecentSearches(true);
			}

			// With fullSearch true, no trailing row is added.
			if (!fullSearch) {
				// bookmarkCount counts this cursor's matching rows; with none, the placeholder
				// replaces the empty list.
				if (bookmarkCount == 0) {
					emptyState = true;
					showNoRecentItems();
				} else {
					// Both country branches append the same all-delete row, which the click
					// handlers recognize by its address.
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						items.add(new SearchItem(
								"",
								context.getResources().getString(
										R.string.all_delete),
								"",
								"",
								"",
								"",
								3,
								"",
								""
						));
					} else {
						items.add(new SearchItem(
								"",
								context.getResources().getString(
										R.string.all_delete),
								"",
								"",
								"",
								"",
								3,
								"",
								""
						));

					}
				}
			}

		}
		if (cursor != null)
			cursor.close();

		// The refresh goes through a main-looper handler, so notifyDataSetChanged runs on the UI
		// thread even when this method is called from a worker thread.
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Relies on inputMethodManager already set by setupListeners or reloadRecentSearches, and
	 * leaves one placeholder row whose name the long-press and swipe checks look for.
	 */
	public void showNoRecentItems() {
		// Removing the list from itself empties it in place, keeping the adapter's reference
		// valid.
		items.removeAll(items);

		inputMethodManager.hideSoftInputFromWindow(
				SmartSearchMainActivity.searchInput.getWindowToken(), 0);

		if (SlinkFlags.country == SlinkFlags.KOREA) {
			items.add(new SearchItem(context.getResources().getString(
					R.string.no_recent_search_word),
					context.getResources().getString(
							R.string.please_bookmark_add),
					"",
					"",
					"",
					"",
					0,
					"",
					""
			));

		} else {
			items.add(new SearchItem(context.getResources().getString(
					R.string.no_recent_search_word),
					context.getResources().getString(
							R.string.please_bookmark_add),
					"",
					"",
					"",
					"",
					0,
					"",
					""
			));

		}
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/**
	 * onItemClick sends the all-delete row to openPopupAll, so that row does not arrive here from
	 * a tap.
	 */
	public void handleItemClick(int index) {

		SearchItem item = null;

		if (SlinkFlags.country == SlinkFlags.KOREA) {
			// In filter mode any row with an empty id returns early, whichever placeholder text it
			// holds, so only rows with an id go on.
			if (filterMode) {

				item = items.get(index);

				if (item.getId().equals("")
						&& item.getAddress().equals(
								context.getResources().getString(
										R.string.more_result))) {

					return;
				}
				if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_result))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_bookmark))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_destination))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_city))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_recent_search_word))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_sharedlist))) {
					return;
				} else if (item.getId().equals("")
						&& item.getAddress().equals(
								context.getResources().getString(
										R.string.all_delete))) {
					logger.print("팝업처리한다11 여긴안탄다.");
					return;
				} else if (item.getId().equals("")) {
					return;
				}
			}

			// Outside filter mode, a more_result address or the no-recent placeholder with an
			// empty id is skipped, and every other row starts a search.
			item = items.get(index);

			if (item.getAddress()
					.equals(context.getResources().getString(
							R.string.more_result))) {
				return;
			} else if (item.getId().equals("")
					&& item.getName()
							.equals(context.getResources().getString(
									R.string.no_recent_search_word))) {
				return;
			}
		} else {
			// Same rules as the Korean branch, except that no_sharedlist is matched against the
			// address rather than the name.
			if (filterMode) {

				item = items.get(index);

				if (item.getId().equals("")
						&& item.getAddress().equals(
								context.getResources().getString(
										R.string.more_result))) {
					return;
				}
				if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_result))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_bookmark))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_destination))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_city))) {
					return;
				} else if (item.getId().equals("")
						&& item.getName().equals(
								context.getResources().getString(
										R.string.no_recent_search_word))) {
					return;
				} else if ((item.getId().equals("") && item.getAddress().equals(
						context.getResources().getString(
								R.string.all_delete)))
						|| (item.getId().equals("") && item.getAddress().equals(
								context.getResources().getString(
										R.string.no_sharedlist)))) {
					logger.print("팝업처리한다11 여긴안탄다.");
					return;
				} else if (item.getId().equals("")) {
					return;
				}
			}

			item = items.get(index);

			if (item.getAddress()
					.equals(context.getResources().getString(
							R.string.more_result))) {
				return;
			} else if (item.getId().equals("")
					&& item.getName()
							.equals(context.getResources().getString(
									R.string.no_recent_search_word))) {
				return;
			}
		}

		// The chosen address becomes both BookmarkSearchFragment2's search name and the main
		// search text before that fragment starts the search for this activity.
		logger.print(item.getAddress());
		BookmarkSearchFragment2.searchName = item.getAddress();
		SmartSearchMainActivity.searchInput.setText(item.getAddress());
		BookmarkSearchFragment2.instance.startSearchFromActivity(activity);
	}

}
