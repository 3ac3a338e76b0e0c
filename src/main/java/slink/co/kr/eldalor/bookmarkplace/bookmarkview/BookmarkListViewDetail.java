/*
 * Lists the places whose stored bookmark column is "2", newest date first, and lets the user open
 * one for editing or check several and remove them. Rows are read from
 * SmartSearchMainActivity.bookmarkDb by loadBookmarkList, when setupViews builds the adapter, or
 * by refreshBookmarks, which refills the same items list and posts to refreshHandler to redraw.
 * switchMode swaps between adapter mode 4 (plain rows) and mode 5 (checkable rows), and the four
 * header buttons drive it through onTouch. Removal runs from startDelete to a worker thread in
 * startDeleteTask, then to deleteSelectedBookmarks, which reports progress through messageHandler
 * and returns to normal mode on the UI thread. Static flags such as instance, bookmarkActive,
 * inDeleteMode and progressDialog are public or class-wide and are reset on back or destroy.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;

import app.control.ActivityController;
import app.bookmark.list.SearchItem;
import app.bookmark.list.BookmarkListAdapter;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;
import app.ui.dialog.LoadingDialog;
import app.settings.SlinkPreferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.smartsearch.Popup;

/**
 * Acts as its own list click listener, touch listener for the four header image buttons, and click
 * listener for the page-back button, so all input for the screen is dispatched by view id in this
 * class.
 */
public class BookmarkListViewDetail extends Activity
		implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {

	private DebugLog logger;
	private InputMethodManager inputMethodManager;
	private TextView titleText, subtitleText;
	private ListView listView;
	/**
	 * Rows currently shown; getItem and the adapter's checked positions index into this list, so
	 * it must not be rebuilt between reading a check position and using it.
	 */
	private ArrayList<SearchItem> items;
	/**
	 * Scratch buffer that collects matching cursor rows in cursor order before they are copied
	 * into items in reverse.
	 */
	private ArrayList<SearchItem> bookmarkItems;
	private BookmarkListAdapter adapter;
	/**
	 * Keeps the last cursor from selectAll even after it is closed; onItemClick only tests it for
	 * null to know whether the database returned anything.
	 */
	private Cursor cursor;
	private ImageButton deleteOkButton, cancelButton, deleteButton, allCheckButton;
	private LinearLayout allCheckBoxLayout, allCheckBoxLine;
	private Context context;
	/**
	 * Static, so delete mode outlives this instance; onBackPressed and the page-back click reset
	 * it to false.
	 */
	private static boolean inDeleteMode = false;
	private static boolean allChecked = false;
	private SlinkPreferences settings;
	public static boolean bookmarkActive = false;
	/**
	 * Set to true whenever the placeholder row is shown; the delete button refuses to enter delete
	 * mode while it is true.
	 */
	private static boolean listEmpty = false;
	public static BookmarkListViewDetail instance;
	public static LoadingDialog progressDialog;
	/**
	 * True when items holds only the "no bookmark" row, so onItemClick ignores taps on it.
	 */
	private boolean placeholderShown;
	
	private ImageButton pageBackButton = null;
	
	/**
	 * Orders newest first by parsing getDate() as a long: dates 200 and 100 compare as -1, so the
	 * item with 200 comes before the one with 100; equal dates return 0.
	 */
	private static final Comparator<SearchItem> dateComparator = new Comparator<SearchItem>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(SearchItem object1, SearchItem object2) {

	    	// Parses both dates on every comparison; a date string that is not a plain number
	    	// throws NumberFormatException and aborts the sort.
	    	if(Long.parseLong(object1.getDate()) > Long.parseLong(object2.getDate())) {
	    		return -1;
	    	} else if(Long.parseLong(object1.getDate()) < Long.parseLong(object2.getDate())) {
	    		return 1;
	    	} else {
	    		return 0;
	    	}
		}
	};
	
	/**
	 * Counts ACTION_MOVE events since the last ACTION_DOWN on any header button; after ten moves
	 * without the button reporting pressed, the touch is treated as cancelled.
	 */
	private int touchCount = 0;
	/**
	 * Shared by all four header buttons: set on ACTION_DOWN and read on ACTION_UP to decide
	 * whether the button's action runs or only its icon is restored.
	 */
	private boolean pressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_one_bookmarkplace_listview_edit);
		
		logger = new DebugLog();
		logger.print("BookmarkListView View");
		
		// context is read by setupViews and the list loaders, so it must be set before setupViews
		// runs.
		context = this;
		// Static handle to the latest instance; it is cleared on destroy.
		BookmarkListViewDetail.instance = this;
		// Preferences hold the reserved place that deleteSelectedBookmarks compares against and
		// clears.
		settings = new SlinkPreferences(this);
		BookmarkListViewDetail.bookmarkActive = true;
		// The dialog is created here but only shown and dismissed through messageHandler, so the
		// worker thread never touches it directly.
		progressDialog = new LoadingDialog(context, "", "", true, false, null);
		BookmarkSearchFragment2.searchName = "";
		SmartSearchMainActivity.searchInput.setText("");
		
		// The database must exist before setupViews, because building the adapter calls
		// loadBookmarkList, which queries bookmarkDb.
		if (SmartSearchMainActivity.bookmarkDb == null) {
			SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
		}
		
		// Starts in normal mode (adapter mode 4); setupViews also creates the items lists that
		// refreshBookmarks clears.
		setupViews(4);
		refreshBookmarks();
		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.searchName = null;
		titleText = (TextView) findViewById(R.id.text1);
		subtitleText = (TextView) findViewById(R.id.text2);
		int korea = SlinkFlags.KOREA;
		// 구글 켯을때
		if (SlinkFlags.country == korea) {
			titleText.setText(R.string.slink_detailview);
			subtitleText.setText(R.string.slink_detailview1);
		} else {
			titleText.setText(R.string.slink_detailview);
			subtitleText.setText(R.string.slink_detailview1);
		}
		
		SlinkController.instance.sendScreenView("즐겨찾기 수정");
	}

	/**
	 * Rebuilds the list from scratch: new item lists, a fresh adapter in mode a (4 for plain rows,
	 * 5 for checkable rows in switchMode), and re-bound button listeners; it also resets the
	 * confirm button to INVISIBLE, so callers must set visibility afterwards.
	 */
	private void setupViews(int a) {

		listView = (ListView) findViewById(R.id.listview);
		// 보이면안되는 입력창을 보이지 않게 한다
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open by the search screen, using the list's window token.
		inputMethodManager.hideSoftInputFromWindow(listView.getWindowToken(),0);
		// 북마크용
		items = new ArrayList<SearchItem>();
		bookmarkItems = new ArrayList<SearchItem>();

		// 구글 켯을때
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			// The row layout differs by country, but both branches fill the adapter from
			// loadBookmarkList with the same mode.
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview, loadBookmarkList(), a);
		} else {
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, loadBookmarkList(), a);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.delete);
		deleteOkButton = (ImageButton) findViewById(R.id.delete_ok);
		this.pageBackButton = (ImageButton)findViewById(R.id.page_back_bookmark);
		this.pageBackButton.setOnClickListener(this);
		
		deleteButton.setOnTouchListener(this);
		deleteOkButton.setOnTouchListener(this);
		// The confirm-delete button keeps its layout space while hidden, since INVISIBLE rather
		// than GONE is used.
		deleteOkButton.setVisibility(View.INVISIBLE);

		allCheckBoxLayout = (LinearLayout) findViewById(R.id.allcheckbox);
		allCheckButton = (ImageButton) findViewById(R.id.allcheck);
		allCheckBoxLine = (LinearLayout) findViewById(R.id.allcheckboxline);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		allCheckButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);

	}

	/**
	 * Syncs the select-all icon with the adapter: when the number of checked positions equals the
	 * row count the filled icon is shown, otherwise the empty one. With zero rows and zero checks
	 * the counts match, so allChecked becomes true.
	 */
	public void updateAllCheckState() {

		if (adapter.getCheckedPositions().size() == adapter.getCount()) {
			allChecked = true;
			Drawable allCheckDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_phon_myplacs_checko_n);
			allCheckButton.setBackgroundDrawable(allCheckDrawable);
		} else {
			allChecked = false;
			Drawable allCheckDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_phon_myplacs_checkx_n);
			allCheckButton.setBackgroundDrawable(allCheckDrawable);
		}

		// Redraw goes through refreshHandler on the main looper rather than calling the adapter
		// directly.
		Message msg = Message.obtain();
    	msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Target 1 enters delete mode and target 2 returns to normal mode; any other value returns at
	 * once and leaves every view and flag unchanged. Each switch builds a new adapter through
	 * setupViews and reloads rows, so checks made in the old mode do not carry over.
	 */
	public void switchMode(int target) {

		if (target == 1) {
			// Visibility is set after setupViews, because setupViews resets the confirm button to
			// INVISIBLE.
			this.setupViews(5);
			deleteButton.setVisibility(View.GONE);
			deleteOkButton.setVisibility(View.VISIBLE);

			allCheckBoxLayout.setVisibility(View.VISIBLE);
			allCheckButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			allCheckBoxLine.setVisibility(View.VISIBLE);

			// Height 0 with weight 1540 makes the list share the parent's space by weight, and it
			// gets a smaller share than the 1760 used in normal mode so the select-all bar fits.
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					0, 1540));
			
			refreshBookmarks();
			inDeleteMode = true;
		}
		else if (target == 2) {
			this.setupViews(4);
			deleteButton.setVisibility(View.VISIBLE);
			deleteOkButton.setVisibility(View.INVISIBLE);

			allCheckBoxLayout.setVisibility(View.GONE);
			allCheckButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			allCheckBoxLine.setVisibility(View.GONE);

			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					0, 1760));
			
			refreshBookmarks();
			inDeleteMode = false;
		} else {
			return;
		}

		// Both modes start with nothing selected, so the select-all flag and icon are cleared
		// after either switch.
		allChecked = false;
		Drawable allCheckDrawable = this.context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_checkx_n);		
		allCheckButton.setBackgroundDrawable(allCheckDrawable);
	}

	/**
	 * Reloads items from the database in place and then asks for a redraw; it follows the same
	 * steps as loadBookmarkList but returns nothing and posts message 1 to refreshHandler when
	 * done.
	 */
	public void refreshBookmarks() {

		// Clears the list in place instead of replacing it, so any holder of this list sees the
		// new contents.
		items.removeAll(items);
		items.clear();

		bookmarkItems.removeAll(bookmarkItems);
		bookmarkItems.clear();
		placeholderShown = false;

		cursor = SmartSearchMainActivity.bookmarkDb.selectAll();

		// A null cursor is treated like an empty table: one placeholder row is shown and the
		// delete button is disabled through listEmpty.
		if (cursor == null) {
			// 구글 켯을때
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				items.add(new SearchItem(this.context.getResources().getString(
						R.string.no_bookmark),
						this.context.getResources().getString(
								R.string.bookmark_no_add), "", "", "", "", 0,
						"", ""));
			} else {
				items.add(new SearchItem(this.context.getResources().getString(
						R.string.no_bookmark),
						this.context.getResources().getString(
								R.string.bookmark_no_add), "", "", "", "", 0,
						"", ""));
			}
			placeholderShown = true;
			listEmpty = true;

		} else {

			int bookmarkFlag = 0;

			// Only rows whose bookmark column equals "2" are listed; a row whose bookmark column
			// is null would throw here.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					int cIndex_name = cursor.getColumnIndex("name");
					int cIndex_address = cursor.getColumnIndex("address");
					int cIndex_tel = cursor.getColumnIndex("tel");
					int cIndex_longitude = cursor.getColumnIndex("longitude");
					int cIndex_latitude = cursor.getColumnIndex("latitude");
					int cIndex_explore = cursor.getColumnIndex("explore");
					int cIndex_bookmark = cursor.getColumnIndex("bookmark");
					int cIndex_memo = cursor.getColumnIndex("memo");
					int cIndex_edate = cursor.getColumnIndex("exploreDate");
					int cIndex_bdate = cursor.getColumnIndex("bookmarkDate");

					String name = cursor.getString(cIndex_name);
					String address = cursor.getString(cIndex_address);
					String tel = cursor.getString(cIndex_tel);
					String longitude = cursor.getString(cIndex_longitude);
					String latitude = cursor.getString(cIndex_latitude);
					String explore = cursor.getString(cIndex_explore);
					String bookmark = cursor.getString(cIndex_bookmark);
					String memo = cursor.getString(cIndex_memo);
					String edate = cursor.getString(cIndex_edate);
					String bdate = cursor.getString(cIndex_bdate);

					// Each kept row becomes a SearchItem of kind 3 and carries both its explore
					// and bookmark dates.
					if (bookmark.equals("2")) {
						bookmarkItems.add(new SearchItem(name, address, tel,
								longitude, latitude, memo, 3, edate, bdate));
						bookmarkFlag++;
					}
				}

				// Copies the kept rows in reverse cursor order before sorting. Collections.sort is
				// stable, so rows with equal dates stay in reverse cursor order: cursor rows A
				// then B with the same date end up as B then A.
				int reverseOrder = bookmarkItems.size() - 1;
				while (reverseOrder > -1) {
					items.add(bookmarkItems.get(reverseOrder));
					reverseOrder--;
				}

				if (items != null)
					Collections.sort(items, dateComparator);

			}
			// The cursor is closed after reading, but the field still refers to it, which
			// onItemClick relies on for its null check.
			cursor.close();

			// bookmarkFlag counts the kept rows; zero means the table had rows but none were
			// bookmarks, and the placeholder replaces the empty list.
			if (bookmarkFlag != 0) {
				logger.print("핫리스트가 있다.");
				listEmpty = false;
			} else {
				items.removeAll(items);
				items.clear();

				// 구글 켯을때
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					items.add(new SearchItem(this.context.getResources()
							.getString(R.string.no_bookmark),
							this.context.getResources().getString(
									R.string.bookmark_no_add), "", "", "", "",
							0, "", ""));
				} else {
					items.add(new SearchItem(this.context.getResources()
							.getString(R.string.no_bookmark),
							this.context.getResources().getString(
									R.string.bookmark_no_add), "", "", "", "",
							0, "", ""));
				}

				logger.print("핫리스트가 없다.");
				placeholderShown = true;
				listEmpty = true;
			}

		}

		// Redraw is requested through the main-looper handler, so this method may be followed by a
		// safe redraw even when called off the UI thread.
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);

	}

	@Override
	public void finish() {

		super.finish();
		overridePendingTransition(0, 0);
 
		if (BookmarkListFragment.instance != null) {
			BookmarkListFragment.instance.refreshList();
		}
	}
	
	/**
	 * Handles all four header buttons with the same press pattern. ACTION_DOWN shows the pressed
	 * icon, arms pressed and consumes the event. ACTION_UP runs the button's action only if still
	 * armed, otherwise it just restores the icon. ACTION_MOVE keeps the press while the button
	 * reports pressed, and otherwise disarms it on the eleventh move. ACTION_CANCEL disarms it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.allcheck:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable newButtonUp;

				// The pressed icon depends on the current state: the filled variant when
				// everything is already checked, the empty one otherwise.
				if (allChecked) {
					newButtonUp = this.context
							.getResources()
							.getDrawable(
									R.drawable.search_smartsearch_phon_myplacs_checko_s);
				} else {
					newButtonUp = this.context
							.getResources()
							.getDrawable(
									R.drawable.search_smartsearch_phon_myplacs_checkx_s);
				}
				allCheckButton.setBackgroundDrawable(newButtonUp);
				this.pressed = true;
				touchCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (this.pressed) {
					logger.print("업");
					// Releasing toggles the whole selection: the flag, the icon and every adapter
					// check flip together, then a redraw is posted.
					if (allChecked) {
						allChecked = false;
						Drawable newButtonUp = this.context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_phon_myplacs_checkx_n);
						allCheckButton.setBackgroundDrawable(newButtonUp);
						adapter.setAllChecked(false);
					} else {
						allChecked = true;
						Drawable newButtonUp = this.context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_phon_myplacs_checko_n);
						allCheckButton.setBackgroundDrawable(newButtonUp);
						adapter.setAllChecked(true);
					}

					Message msg = Message.obtain();
					msg.what = 1;
					refreshHandler.sendMessage(msg);
				} else {
					Drawable cancelButtonUp;
					if (allChecked) {
						cancelButtonUp = this.context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_phon_myplacs_checko_n);
					} else {
						cancelButtonUp = this.context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_phon_myplacs_checkx_n);
					}

					allCheckButton.setBackgroundDrawable(cancelButtonUp);
				}
				this.pressed = false;
				this.touchCount = 0;
				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (allCheckButton.isPressed() == true) {
					this.pressed = true;
					return false;
				} else if (this.touchCount < 10) {
					this.touchCount++;
					return false;
				} else {
					this.pressed = false;
					this.touchCount = 0;
					return false;
				}
			}
			if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				this.pressed = false;
				this.touchCount = 0;
				return false;
			} else {
				return false;
			}

		case R.id.delete:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable newButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_main_title_del_n);
				deleteButton.setBackgroundDrawable(newButtonUp);
				this.pressed = true;
				touchCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {

				if (this.pressed) {
					logger.print("업");
					
					// With only the placeholder shown there is nothing to delete, so the icon is
					// restored and delete mode is not entered.
					if(this.listEmpty)
					{
						Drawable newButtonUp = this.context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_phon_myplacs_main_title_del_s);
						deleteButton.setBackgroundDrawable(newButtonUp);
						
						return true;
					}
					
					// Enters delete mode, which reloads the list with checkboxes and shows the
					// select-all, cancel and confirm controls.
					switchMode(1);
				} else {
					Drawable cancelButtonUp = this.context
							.getResources()
							.getDrawable(
									R.drawable.search_smartsearch_phon_myplacs_main_title_del_s);
					deleteButton.setBackgroundDrawable(cancelButtonUp);
				}
				this.pressed = false;
				this.touchCount = 0;

				Drawable cancelButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_main_title_del_s);
				deleteButton.setBackgroundDrawable(cancelButtonUp);
				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (deleteButton.isPressed() == true) {
					this.pressed = true;
					return false;
				} else if (this.touchCount < 10) {
					this.touchCount++;
					return false;
				} else {
					this.pressed = false;
					this.touchCount = 0;
					return false;
				}
			}
			if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				this.pressed = false;
				this.touchCount = 0;
				return false;
			} else {
				return false;
			}

		case R.id.delete_ok:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable newButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_title_del_n);
				deleteOkButton.setBackgroundDrawable(newButtonUp);
				this.pressed = true;
				touchCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (this.pressed) {
					logger.print("업");
					// The confirm button only opens the confirmation popup; the actual removal
					// starts later through startDelete.
					this.openDeletePopup(1, listView);
				} else {
					Drawable cancelButtonUp = this.context
							.getResources()
							.getDrawable(
									R.drawable.search_smartsearch_phon_myplacs_title_del_s);
					deleteOkButton.setBackgroundDrawable(cancelButtonUp);
				}
				this.pressed = false;
				this.touchCount = 0;

				Drawable cancelButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_title_del_s);
				deleteOkButton.setBackgroundDrawable(cancelButtonUp);
				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (deleteOkButton.isPressed() == true) {
					this.pressed = true;
					return false;
				} else if (this.touchCount < 10) {
					this.touchCount++;
					return false;
				} else {
					this.pressed = false;
					this.touchCount = 0;
					return false;
				}
			}
			if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				this.pressed = false;
				this.touchCount = 0;
				return false;
			} else {
				return false;
			}

		case R.id.cancel:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable newButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_title_cancel_n);
				cancelButton.setBackgroundDrawable(newButtonUp);
				this.pressed = true;
				touchCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (this.pressed) {
					logger.print("업");
					// Cancel leaves delete mode without removing anything.
					switchMode(2);
				} else {
					Drawable cancelButtonUp = this.context
							.getResources()
							.getDrawable(
									R.drawable.search_smartsearch_phon_myplacs_title_cancel_s);
					cancelButton.setBackgroundDrawable(cancelButtonUp);
				}
				this.pressed = false;
				this.touchCount = 0;

				Drawable cancelButtonUp = this.context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_title_cancel_s);
				cancelButton.setBackgroundDrawable(cancelButtonUp);
				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (cancelButton.isPressed() == true) {
					this.pressed = true;
					return false;
				} else if (this.touchCount < 10) {
					this.touchCount++;
					return false;
				} else {
					this.pressed = false;
					this.touchCount = 0;
					return false;
				}
			}
			if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				this.pressed = false;
				this.touchCount = 0;
				return false;
			} else {
				return false;
			}

		}
		return false;

	}

	/**
	 * Runs on the worker thread from startDeleteTask. For every checked position it reads the row
	 * from items, clears the stored reservation if the row matches it, writes "1" through
	 * updateBookmark in place of the "2" the list filters on, and forwards the name to the sync
	 * controller. It then dismisses the progress dialog, unlocks the fragment and posts the return
	 * to normal mode to the UI thread.
	 */
	private void deleteSelectedBookmarks() {

		for (int i = 0; i < adapter.getCheckedPositions().size(); i++) {

			// A row counts as the reserved place only when name, longitude and latitude all equal
			// the saved reservation values.
			if( getItem(adapter.getCheckedPositions().get(i)).getName().equals(settings.getReserveName())
			&& getItem(adapter.getCheckedPositions().get(i)).getLongitude().equals(settings.getReserveLon())
			&& getItem(adapter.getCheckedPositions().get(i)).getLatitude().equals(settings.getReserveLat()) )
			{
				// Clearing the reservation first resets the flag and then blanks each saved field,
				// and afterwards reports the removal through sendBookmarkInfo with code 2.
				settings.setReserve(false);
				settings.setReserveName("");
				settings.setReserveAddr("");
				settings.setReserveTel("");
				settings.setReserveLon("");
				settings.setReserveLat("");
				logger.print("예약삭제 11");
				
				SearchItem bookmarkItem = getItem(adapter.getCheckedPositions().get(i));
				
				SmartSearchMainActivity.instance.sendBookmarkInfo(2, 
						bookmarkItem.getName(), bookmarkItem.getAddress(), bookmarkItem.getTel(),
						bookmarkItem.getLongitude(), bookmarkItem.getLatitude());
			}
			// The database row is matched by name and longitude and updated before the sync step,
			// so the local change happens even when no controller is available.
			SmartSearchMainActivity.bookmarkDb.updateBookmark(getItem(adapter.getCheckedPositions().get(i))
					.getName(), "1", getItem(adapter.getCheckedPositions().get(i))
					.getLongitude());
			
			// 북마크 삭제
			if (SmartSearchMainActivity.controller == null) {
				if (SmartSearchMainActivity.instance == null) {
					continue;
				}
				SmartSearchMainActivity.instance.initBookmarkSync();
				if (SmartSearchMainActivity.controller == null) {
					continue;
				}
			}
			ActivityController bookmarkSync = SmartSearchMainActivity.controller;
			bookmarkSync.forwardString(getItem(adapter.getCheckedPositions().get(i)).getName());

		}
		// Message 2 goes through messageHandler so the dialog is dismissed on the main looper
		// rather than on this worker thread.
		Message msg = Message.obtain();
    	msg.what = 2;
		messageHandler.sendMessage(msg);
		
		// Undoes the lock set in startDelete.
		SmartSearchMainActivity.fragmentLocked = false;
		
		// The mode switch rebuilds views and adapters, so it is posted to handler, which is bound
		// to the thread that built this activity, and it runs after the loop has finished using
		// the checked positions.
		handler.post(new Runnable() {
			public void run() {
				switchMode(2);
			}
		});
	}
	/**
	 * Shows the progress dialog through message 1, waits 800 ms on a new thread, then removes the
	 * checked bookmarks off the UI thread.
	 */
	private void startDeleteTask() {

		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
		    	msg.what = 1;
				messageHandler.sendMessage(msg);

				try {
					// An interrupt during the wait is only logged; the deletion still runs.
					Thread.sleep(800);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				deleteSelectedBookmarks();
				this.interrupt();

			}
		}.start();
	}
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper;
	 * deleteSelectedBookmarks uses it to reach the UI thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Public entry for the removal; fragmentLocked stays true until deleteSelectedBookmarks
	 * finishes its loop.
	 */
	public void startDelete() {
		SmartSearchMainActivity.fragmentLocked = true;
		startDeleteTask();
	}

	/**
	 * Opens the confirmation popup as a new task when at least one row is checked, otherwise shows
	 * a short toast prompting the user to pick rows.
	 */
	public void openDeletePopup(int kind, ListView temp) {
		if (adapter.getCheckedPositions().size() != 0) {
			Intent popUp = new Intent(this.context,
					slink.co.kr.eldalor.smartsearch.Popup.class);
			popUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(popUp);
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.delete_assist),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Positions are indices into items, the list currently shown; an index past its end throws
	 * IndexOutOfBoundsException.
	 */
	public SearchItem getItem(int position) {

		return items.get(position);
	}
	
	/**
	 * In normal mode a tap opens the edit screen for that row with request code 2; in delete mode
	 * it toggles the row's check. The two country branches follow the same steps. After either
	 * path the select-all icon is re-synced, except when the tap on a placeholder or with no
	 * cursor returns early.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		String name = null;
		String address = null;
		String phone = null;
		String memo = null;
		String longitude = null;
		String latitude =null;
		byte explore = 0;
		byte bookmark = 0;
		
		// 구글 켯을때
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			if (!inDeleteMode) {
				// The placeholder row is not a real place, so tapping it does nothing.
				if(placeholderShown)
				{
					return;
				}
				
				if(cursor == null)
				{
					return;
				}

				SearchItem searchItem = getItem(position);
				PlaceRecord record = null;
				searchItem.getName();
				
				// The stored record is looked up by name, or by longitude when the main activity's
				// useLongitudeKey is set.
				if(!SmartSearchMainActivity.useLongitudeKey)
				{
					record =  SmartSearchMainActivity.bookmarkDb.findPlace("name", searchItem.getName());
				}
				else
				{
					record =  SmartSearchMainActivity.bookmarkDb.findPlace("longitude",	searchItem.getLongitude());
				}

				name = searchItem.getName();
				address = searchItem.getAddress();
				phone = searchItem.getTel();
				memo = searchItem.getMemo();
				longitude = searchItem.getLongitude();
				latitude = searchItem.getLatitude();

				try{
					// An explore flag of "1" gives cmdNone for explore; any other value gives
					// cmdLogin. Both cases use cmdLogin for bookmark.
					if (record.explore.equals("1")) {
						explore = ActivityController.cmdNone;
						bookmark = ActivityController.cmdLogin;
					} else {
						explore = ActivityController.cmdLogin;
						bookmark = ActivityController.cmdLogin;
					}
				}catch(Exception e1){
					e1.printStackTrace();
					
					if(SmartSearchMainActivity.uiHandler != null)
					{
						Message msg = Message.obtain();
				    	msg.what = 2;
						SmartSearchMainActivity.uiHandler.sendMessage(msg);
						
						searchItem = getItem(position);
						searchItem.getName();
						if(!SmartSearchMainActivity.useLongitudeKey)
						{
							record =  SmartSearchMainActivity.bookmarkDb.findPlace("name", searchItem.getName());
						}
						else
						{
							record =  SmartSearchMainActivity.bookmarkDb.findPlace("longitude",	searchItem.getLongitude());
						}

						name = searchItem.getName();
						address = searchItem.getAddress();
						phone = searchItem.getTel();
						memo = searchItem.getMemo();
						longitude = searchItem.getLongitude();
						latitude = searchItem.getLatitude();

						try{
							if (record.explore.equals("1")) {
								explore = ActivityController.cmdNone;
								bookmark = ActivityController.cmdLogin;
							} else {
								explore = ActivityController.cmdLogin;
								bookmark = ActivityController.cmdLogin;
							}
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				
				// Request code 2 is what onActivityResult checks to reload the list after editing.
				Intent bookmarkViewEditGoogle = new Intent(this.context,
						BookmarkEditViewGoogle.class);
				bookmarkViewEditGoogle.putExtra("name", name);
				bookmarkViewEditGoogle.putExtra("address", address);
				bookmarkViewEditGoogle.putExtra("tel", phone);
				bookmarkViewEditGoogle.putExtra("memo", memo);
				bookmarkViewEditGoogle.putExtra("longitude", longitude);
				bookmarkViewEditGoogle.putExtra("latitude", latitude);
				bookmarkViewEditGoogle.putExtra("explore", explore);
				bookmarkViewEditGoogle.putExtra("bookmark", bookmark);
				this.startActivityForResult(bookmarkViewEditGoogle, 2);
			} else {

				// Only the check state changes in delete mode; no edit screen opens.
				adapter.toggleChecked(position);

				Message msg = Message.obtain();
		    	msg.what = 1;
				refreshHandler.sendMessage(msg);
			}
		} else {

			if (!inDeleteMode)
			{
				if(placeholderShown)
				{
					return;
				}
				
				if(cursor == null)
				{
					return;
				}

				SearchItem searchItem = getItem(position);
				PlaceRecord record = null;
				searchItem.getName();
				
				if(!SmartSearchMainActivity.useLongitudeKey)
				{
					record =  SmartSearchMainActivity.bookmarkDb.findPlace("name", searchItem.getName());
				}
				else
				{
					record =  SmartSearchMainActivity.bookmarkDb.findPlace("longitude",	searchItem.getLongitude());
				}

				name = searchItem.getName();
				address = searchItem.getAddress();
				phone = searchItem.getTel();
				memo = searchItem.getMemo();
				longitude = searchItem.getLongitude();
				latitude = searchItem.getLatitude();

				// A missing record or explore value falls into the retry below, as in the other
				// branch.
				try{
					if (record.explore.equals("1")) {
						explore = ActivityController.cmdNone;
						bookmark = ActivityController.cmdLogin;
					} else {
						explore = ActivityController.cmdLogin;
						bookmark = ActivityController.cmdLogin;
					}
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
					
					if(SmartSearchMainActivity.uiHandler != null)
					{
						Message msg = Message.obtain();
				    	msg.what = 2;
						SmartSearchMainActivity.uiHandler.sendMessage(msg);
						
						searchItem = getItem(position);
						searchItem.getName();
						if(!SmartSearchMainActivity.useLongitudeKey)
						{
							record =  SmartSearchMainActivity.bookmarkDb.findPlace("name", searchItem.getName());
						}
						else
						{
							record =  SmartSearchMainActivity.bookmarkDb.findPlace("longitude",	searchItem.getLongitude());
						}

						name = searchItem.getName();
						address = searchItem.getAddress();
						phone = searchItem.getTel();
						memo = searchItem.getMemo();
						longitude = searchItem.getLongitude();
						latitude = searchItem.getLatitude();

						try{
							if (record.explore.equals("1")) {
								explore = ActivityController.cmdNone;
								bookmark = ActivityController.cmdLogin;
							} else {
								explore = ActivityController.cmdLogin;
								bookmark = ActivityController.cmdLogin;
							}
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}

				Intent bookmarkViewEditGoogle = new Intent(this.context,
						BookmarkEditViewGoogle.class);
				bookmarkViewEditGoogle.putExtra("name", name);
				bookmarkViewEditGoogle.putExtra("address", address);
				bookmarkViewEditGoogle.putExtra("tel", phone);
				bookmarkViewEditGoogle.putExtra("memo", memo);
				bookmarkViewEditGoogle.putExtra("longitude", longitude);
				bookmarkViewEditGoogle.putExtra("latitude", latitude);
				bookmarkViewEditGoogle.putExtra("explore", explore);
				bookmarkViewEditGoogle.putExtra("bookmark", bookmark);
				this.startActivityForResult(bookmarkViewEditGoogle, 2);
			} else {

				adapter.toggleChecked(position);

				Message msg = Message.obtain();
		    	msg.what = 1;
				refreshHandler.sendMessage(msg);
			}
		}

		// Runs after both the edit launch and a check toggle, so the select-all icon always
		// reflects the adapter after a handled tap.
		updateAllCheckState();
	}

	/**
	 * Fills items from the database and returns that same list for the adapter; it matches
	 * refreshBookmarks except that it requests no redraw, since the adapter is still being built.
	 */
	public ArrayList<SearchItem> loadBookmarkList() {
		items.removeAll(items);
		items.clear();

		bookmarkItems.removeAll(bookmarkItems);
		bookmarkItems.clear();
		placeholderShown = false;

		cursor = SmartSearchMainActivity.bookmarkDb.selectAll();

		// A null cursor shows the single placeholder row, marks the list empty and makes
		// placeholderShown block taps.
		if (cursor == null) {
			// 구글 켯을때
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				items.add(new SearchItem(this.context.getResources().getString(
						R.string.no_bookmark),
						this.context.getResources().getString(
								R.string.bookmark_no_add), "", "", "", "", 0,
						"", ""));
			} else {
				items.add(new SearchItem(this.context.getResources().getString(
						R.string.no_bookmark),
						this.context.getResources().getString(
								R.string.bookmark_no_add), "", "", "", "", 0,
						"", ""));
			}
			placeholderShown = true;
			listEmpty = true;
		} else {
			int bookmarkFlag = 0;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					int cIndex_name = cursor.getColumnIndex("name");
					int cIndex_address = cursor.getColumnIndex("address");
					int cIndex_tel = cursor.getColumnIndex("tel");
					int cIndex_longitude = cursor.getColumnIndex("longitude");
					int cIndex_latitude = cursor.getColumnIndex("latitude");
					int cIndex_explore = cursor.getColumnIndex("explore");
					int cIndex_bookmark = cursor.getColumnIndex("bookmark");
					int cIndex_memo = cursor.getColumnIndex("memo");
					int cIndex_edate = cursor.getColumnIndex("exploreDate");
					int cIndex_bdate = cursor.getColumnIndex("bookmarkDate");

					String name = cursor.getString(cIndex_name);
					String address = cursor.getString(cIndex_address);
					String tel = cursor.getString(cIndex_tel);
					String longitude = cursor.getString(cIndex_longitude);
					String latitude = cursor.getString(cIndex_latitude);
					String explore = cursor.getString(cIndex_explore);
					String bookmark = cursor.getString(cIndex_bookmark);
					String memo = cursor.getString(cIndex_memo);
					String edate = cursor.getString(cIndex_edate);
					String bdate = cursor.getString(cIndex_bdate);

					if (bookmark.equals("2")) {
						bookmarkItems.add(new SearchItem(name, address, tel,
								longitude, latitude, memo, 3, edate, bdate));
						bookmarkFlag++;
					}
				}

				// Reverse copy followed by a stable sort, so rows with equal dates end up in
				// reverse cursor order.
				int reverseOrder = bookmarkItems.size() - 1;
				while (reverseOrder > -1) {
					items.add(bookmarkItems.get(reverseOrder));
					reverseOrder--;
				}

				if (items != null)
					Collections.sort(items, dateComparator);
			}
			cursor.close();
			// bookmarkFlag counts rows with bookmark "2"; zero replaces the list with the
			// placeholder row.
			if (bookmarkFlag != 0) {
				logger.print("핫리스트가 있다!!!");
				listEmpty = false;
			} else {
				items.removeAll(items);
				items.clear();
				// 구글 켯을때
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					items.add(new SearchItem(this.context.getResources()
							.getString(R.string.no_bookmark),
							this.context.getResources().getString(
									R.string.bookmark_no_add), "", "", "", "",
							0, "", ""));
				} else {
					items.add(new SearchItem(this.context.getResources()
							.getString(R.string.no_bookmark),
							this.context.getResources().getString(
									R.string.bookmark_no_add), "", "", "", "",
							0, "", ""));
				}
				placeholderShown = true;
				listEmpty = true;
				logger.print("핫리스트가 없다!!!");
			}
		}

		return items;

	}

	// 갔다가 돌아올때
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.print("onActivityResult1 : " + requestCode);
		// Only results from the edit screen, started with request code 2, trigger a reload;
		// refreshBookmarks itself also posts a redraw.
		if (requestCode == 2) {
			refreshBookmarks();
			Message msg = Message.obtain();
	    	msg.what = 1;
			refreshHandler.sendMessage(msg);
		}
		
	}
	

	/**
	 * Bound to the main looper so the worker thread can show (what 1) and dismiss (what 2) the
	 * progress dialog. Other values are ignored, and failures such as a null dialog on show or a
	 * dialog whose window is gone are caught and logged.
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					progressDialog.show();
					logger.print("다이얼로그 생겨라");
				} else if (msg.what == 2) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						logger.print("다이얼로그 없어져라");
					}else
					{
						logger.print("어쩌냐;;;");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Every message redraws the list regardless of what, and it runs on the main looper so callers
	 * on any thread may post to it.
	 */
	public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Clears the static delete and active flags and returns result 2 before leaving.
	 */
	@Override
	public void onBackPressed() {
		BookmarkListViewDetail.inDeleteMode = false;
		BookmarkListViewDetail.bookmarkActive = false;
		setResult(2, new Intent());
		super.onBackPressed();

		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle and dialog only if they still belong to this instance, so a
		// newer instance that replaced them keeps its own.
		if (BookmarkListViewDetail.instance == this) {
			BookmarkListViewDetail.instance = null;
			progressDialog = null;
		}
		
		this.overridePendingTransition(0, 0);
		
		// Each list screen that still exists is asked to reload so it shows bookmarks changed or
		// removed here.
		if (BookmarkListFragment.instance != null) {
			BookmarkListFragment.instance.refreshList();
		}
		
		if(slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null)
		{
			slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.refreshList();
		}
		
		if(slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null)
		{
			slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.reloadList();
		}
	}

	@Override
	public void onClick(View view) {
		// The page-back button clears the static flags and returns result 2 like the system back
		// key, then finishes without going through onBackPressed.
		if(view.getId() == R.id.page_back_bookmark)
		{
			BookmarkListViewDetail.inDeleteMode = false;

			// 북마크 모드를 종료 합니다
			BookmarkListViewDetail.bookmarkActive = false;

			this.setResult(2, new Intent());

			this.finish();
		}
	}
	
}
