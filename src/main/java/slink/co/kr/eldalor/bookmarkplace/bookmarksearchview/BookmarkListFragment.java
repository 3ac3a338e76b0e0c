/*
 * Shows the user's saved places as a swipeable list and keeps that list in step with the bookmark
 * database and the main activity. loadBookmarks reads every database row whose bookmark column is
 * "2". It sorts them newest bookmarkDate first, keeps at most 50 and appends a "delete all" row,
 * or shows one placeholder row when nothing is saved. Swipe buttons, long presses and taps lead to
 * the edit screen, the Popup activity or selecting a place. beginSync shows a loading dialog and
 * waits on a background thread, then resends every entry, clears the reservation and reloads. Two
 * main-looper handlers refresh the adapter and show or dismiss the dialog, because work also runs
 * off the UI thread.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarksearchview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.avn.protocol.SocketRegistry;
import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.control.ActivityController;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;
import app.settings.SlinkPreferences;
import app.swipe.SwipeListener;
import app.ui.dialog.LoadingDialog;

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

import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkEditViewGoogle;
import slink.co.kr.eldalor.smartsearch.Popup;

public class BookmarkListFragment extends Fragment {
	/**
	 * Set to the newest fragment in onCreateView, so other classes can reach the live list through
	 * this static field.
	 */
	public static BookmarkListFragment instance = null;
	private Context context;
	private InputMethodManager inputMethodManager;
	/**
	 * Static and replaced on every initListView call; the handlers and click code all read this
	 * one adapter, which wraps bookmarkItems.
	 */
	public static BookmarkListAdapter adapter;
	private Cursor cursor;
	private DebugLog logger;
	private View rootView;
	public static boolean needsRefresh = false;
	private ArrayList<SearchItem> bookmarkItems, searchItems;
	/**
	 * True while the list holds only the "no bookmark" placeholder row; handleItemClick then
	 * ignores taps.
	 */
	private boolean showingEmptyItem;
	/**
	 * Row index captured by openPopup and later used by removeSelectedItem, so a popup must be
	 * opened before an item is removed.
	 */
	private int selectedIndex;
	public static boolean showAllPopup = false;
	public static String selectedKeyword;
	private SlinkPreferences bookmarkPrefs;
	
	public static PlaceRecord bookmarkRecord;
	public static LoadingDialog loadingDialog;
	/**
	 * Last row touched by a swipe button, long press or tap, written no matter which branch ran.
	 */
	public static int selectedPosition;
	public static SwipeMenuListView listView;
	
	SearchItem selectedItem;
	/**
	 * Created without a looper argument, so it binds to the thread that builds the fragment,
	 * normally the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Converts density-independent pixels to pixels for the current screen, e.g. 60 dp at a
	 * density of 2.0 gives 120 px.
	 */
	private int dpToPx(int dp) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Runs on the worker thread from startDelayedSync, so anything that touches views is handed to
	 * the main-looper handlers rather than done here.
	 */
	private void finishBookmarkSync() {
		for (int i = 0; i < adapter.getCount(); i++) {
			SearchItem item = adapter.getItem(i);
			// Rows with an empty name are skipped, such as the trailing "delete all" row, which is
			// built with name "".
			if(!TextUtils.isEmpty(item.getName()))
				SmartSearchMainActivity.instance.sendBookmarkInfo(2,
						item.getName(),
						item.getAddress(),
						item.getTel(),
						item.getLongitude(),
						item.getLatitude());
		}
		 
		
		 // Clears every stored reservation field so no reserved place survives the sync.
		 bookmarkPrefs.setReserve(false);
		 bookmarkPrefs.setReserveName("");
		 bookmarkPrefs.setReserveAddr("");
		 bookmarkPrefs.setReserveTel("");
		 bookmarkPrefs.setReserveLon("");
		 bookmarkPrefs.setReserveLat("");
		 
		 SmartSearchMainActivity.bookmarkDb.updateBookmarkFlags();
		 SmartSearchMainActivity.instance.syncBookmarks();
		 // The reload mutates the adapter's backing list, so it is posted to the main looper
		 // instead of running on this worker thread.
		 refreshHandler.post(new Runnable() {
			@Override
			public void run() {
				loadBookmarks(false);
			}
		 });
		 

			// If the controller is missing, the activity is asked to set up sync first and the
			// reset is forwarded only if a controller now exists.
			if (SmartSearchMainActivity.controller == null) {
				if (SmartSearchMainActivity.instance != null) {
					SmartSearchMainActivity.instance.initBookmarkSync();
					if (SmartSearchMainActivity.controller != null) {
						SmartSearchMainActivity.controller.forwardReset();
					}
				}
			} else {
				SmartSearchMainActivity.controller.forwardReset();
			}
		 
		handler.post(new Runnable() { 
			@Override
			public void run() {
				adapter.setSelectedPosition(-1, true);
			}
		});

		// What 1 only triggers notifyDataSetChanged; what 2 on dialogHandler dismisses the loading
		// dialog shown by startDelayedSync.
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
		
		msg = Message.obtain();
		msg.what = 2;
		dialogHandler.sendMessage(msg);

		
		// Releases the lock taken in beginSync once every step has been queued.
		SmartSearchMainActivity.fragmentLocked = false;
	}
	
	/**
	 * Shows the loading dialog through a message and waits 800 ms on a new thread, then performs
	 * the sync there so the UI thread is not blocked.
	 */
	private void startDelayedSync() {
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				dialogHandler.sendMessage(msg);
				
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				finishBookmarkSync();
				// Interrupts the thread itself after its work is done; run ends right after, so
				// nothing checks the flag.
				interrupt();
			}
		}.start();
	}

	private void initListView() {
		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any open soft keyboard when the list is built.
		inputMethodManager.hideSoftInputFromWindow(listView.getWindowToken(), 0);

		// bookmarkItems is the list the adapter displays; searchItems is a scratch list
		// loadBookmarks fills from the cursor before copying.
		bookmarkItems = new ArrayList<SearchItem>();
		searchItems = new ArrayList<SearchItem>();
		
		// 생성할 어댑터 확인
		if(SlinkFlags.country == SlinkFlags.KOREA)
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview, bookmarkItems, 10);
		else
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, bookmarkItems, 10);

		
		
		
		
		// Each row gets two buttons in this order, Edit then a delete icon, which matches the
		// index values 0 and 1 handled in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
		    @Override
		    public void create(SwipeMenu menu) {
		        // create "open" item
		        SwipeMenuItem openItem = new SwipeMenuItem(context);
		        // set item background
		        openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
		        // set item width
		        openItem.setWidth(dpToPx(60));
		        // set item title
		        openItem.setTitle("Edit");
		        // set item title fontsize
		        openItem.setTitleSize(18);
		        // set item title font color
		        openItem.setTitleColor(Color.WHITE);
		        // add to menu
		        menu.addMenuItem(openItem);

		        // create "delete" item
		        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
		        // set item background
		        deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
		        // set item width
		        deleteItem.setWidth(dpToPx(60));
		        // set a icon
		        deleteItem.setIcon(R.drawable.ic_delete);
		        // add to menu
		        menu.addMenuItem(deleteItem);
		    }
		};
		// set creator
		listView.setMenuCreator(creator);
		
		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		    	SearchItem item = bookmarkItems.get(position);
		        // Index is the button position inside the swipe menu: 0 opens the edit screen, 1
		        // goes to the delete popup.
		        switch (index) {
		        case 0:
		        	// Stored in a field so the lookup below and any catch branch work on the same
		        	// item.
		        	selectedItem = bookmarkItems.get(position);
					Intent i = new Intent(context, BookmarkEditViewGoogle.class);

					// 북마크 편집 창에서 필요한 데이타를 보내는 곳.
					i.putExtra("name", selectedItem.getName());
					i.putExtra("address", selectedItem.getAddress());
					i.putExtra("tel", selectedItem.getTel());
					i.putExtra("memo", selectedItem.getMemo());

					i.putExtra("longitude", selectedItem.getLongitude());
					i.putExtra("latitude", selectedItem.getLatitude());

					/********************* 식별변수 *******************/
					byte ex = ActivityController.cmdNone;
					byte bo = ActivityController.cmdNone;
					try {
						// bookmarkRecord is looked up for the selected item first and may be null. The catch block
						// then looks the record up by longitude or name and repeats the flag
						// check. If that also fails, both flags are sent as 0.
						if (SmartSearchMainActivity.useLongitudeKey)
							bookmarkRecord = SmartSearchMainActivity.bookmarkDb.findPlace(
									"longitude", selectedItem.getLongitude());
						else
							bookmarkRecord = SmartSearchMainActivity.bookmarkDb
									.findPlace("name", selectedItem.getName());
						if (bookmarkRecord.explore.equals("1")) {
							ex = ActivityController.cmdLogin;
							bo = ActivityController.cmdNone;
						} else {
							ex = ActivityController.cmdNone;
							bo = ActivityController.cmdNone;
						}
					} catch (Exception e1) {
						ex = 0;
						bo = 0;
						e1.printStackTrace();

						if (SmartSearchMainActivity.uiHandler != null) {
							Message msg = Message.obtain();
							msg.what = 2;
							SmartSearchMainActivity.uiHandler.sendMessage(msg);
							if (SmartSearchMainActivity.useLongitudeKey)
								bookmarkRecord = SmartSearchMainActivity.bookmarkDb.findPlace(
										"longitude", selectedItem.getLongitude());
							else
								bookmarkRecord = SmartSearchMainActivity.bookmarkDb
										.findPlace("name", selectedItem.getName());

							// 북마크 편집 창에서 필요한 데이타를 보내는 곳.
							i.putExtra("name", selectedItem.getName());
							i.putExtra("address", selectedItem.getAddress());
							i.putExtra("tel", selectedItem.getTel());
							i.putExtra("memo", selectedItem.getMemo());

							i.putExtra("longitude", selectedItem.getLongitude());
							i.putExtra("latitude", selectedItem.getLatitude());

							/********************* 식별변수 *******************/
							try {
								if (bookmarkRecord.explore.equals("1")) {
									ex = ActivityController.cmdLogin;
									bo = ActivityController.cmdNone;
								} else {
									ex = ActivityController.cmdNone;
									bo = ActivityController.cmdNone;
								}
							} catch (Exception e2) {
								e2.printStackTrace();
								ex = 0;
								bo = 0;
							}
						}
					}
					// These identifier bytes reach the edit screen together with the place
					// details; request code 2 is matched again in onActivityResult.
					i.putExtra("explore", ex);
					i.putExtra("bookmark", bo);

					// 식별변수 추가
					startActivityForResult(i, 2);
		            break;
		        case 1:
		        	// For Korea both fields are null-checked first; either way the popup opens
		        	// only when row 0 is not the placeholder and the swiped row is not the "delete
		        	// all" row.
		        	if(SlinkFlags.country == SlinkFlags.KOREA){
		        		
		        		if(adapter.getItem(0).getName() != null && adapter.getItem(position).getAddress() != null)
		        		{
		        			if(!adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_bookmark)) &&
									!adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete)))
		        			{
		        			openPopup(position, listView);
		        			}
		        		}
		        	}else
		        	{
		        		if(!adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_bookmark)) &&
		        			!adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete)))
		        		{
		        			openPopup(position, listView);
		        		}
		        	}
		        	
		        	
		        	selectedPosition = position;
		        	
		            break;
		        }
		        // false : close the menu; true : not close the menu
		        return false;
		    }
		});
		
		listView.setAdapter(adapter);

		// 인스턴스 생성
		SwipeListener swipeListener =
				new SwipeListener(listView,
						new SwipeListener.DismissCallback() {
							@Override
							public void onItemLongPress(int position, ListView listView) {
								logger.print("BookmarkListView onItemLongClickListener");

								// Uses the same placeholder and "delete all" guards as the swipe
								// delete button, so a long press opens the item popup under the
								// same conditions.
								if (SlinkFlags.country == SlinkFlags.KOREA) {
									if (adapter.getItem(0).getName() != null
											&& adapter.getItem(position).getAddress() != null) {
										if (!adapter.getItem(0).getName().equals(
												context.getResources().getString(
														R.string.no_bookmark))
												&& !adapter.getItem(position).getAddress()
												.equals(context.getResources().getString(
														R.string.all_delete)))
										{
											openPopup(position, listView);
										}
									}
								} else {
									if (!adapter.getItem(0).getName().equals(
											context.getResources().getString(
													R.string.no_bookmark))
											&& !adapter.getItem(position).getAddress().equals(
													context.getResources().getString(
															R.string.all_delete)))
									{
										openPopup(position, listView);
									}
								}

								selectedPosition = position;
							}

							@Override
							public void onItemClick(int position, View v) {
								logger.print("BookmarkListView onItemClickListener");

								// handleItemClick decides between ignoring the tap, opening the
								// delete-all popup and selecting the place.
								handleItemClick(position, v);


								selectedPosition = position;
							}
						}, adapter);

		listView.setOnTouchListener(swipeListener);
		listView.setOnScrollListener(swipeListener.createScrollListener());
	}

	/**
	 * Reloads synchronously on the caller's thread, clears the highlighted row and then requests
	 * an adapter refresh on the main looper.
	 */
	public void refreshList() {
		loadBookmarks(false);
		adapter.setSelectedPosition(-1, true);
		
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/**
	 * isConcat is true only for the recursive reload after trimming past 50 entries; in that call
	 * the trailing "delete all" row and the placeholder handling are skipped, and the outer call
	 * adds them.
	 */
	public void loadBookmarks(boolean isConcat) {
		bookmarkItems.removeAll(bookmarkItems);
		bookmarkItems.clear();
		showingEmptyItem = false;

		searchItems.removeAll(searchItems);
		searchItems.clear();

		// The cursor field is kept after closing; handleItemClick only checks it for null to see
		// if a load has happened.
		cursor = SmartSearchMainActivity.bookmarkDb.selectAll();

		// With no cursor at all, the list gets only the placeholder, whose type is 0 while real
		// rows use 3.
		if (cursor == null) {
			if(SlinkFlags.country == SlinkFlags.KOREA){
				bookmarkItems.add(new SearchItem(context.getResources().getString(R.string.no_bookmark),
						context.getResources().getString(R.string.bookmark_no_add),
						"", "", "", "", 0, "", ""));
			}
			else
			{
				bookmarkItems.add(new SearchItem(context.getResources().getString(R.string.no_bookmark),
						context.getResources().getString(R.string.bookmark_no_add),
						"", "", "", "", 0, "", ""));
			}
			showingEmptyItem = true;
		} else {
			int count = 0;
			if (cursor.getCount() > 0) {

				// Column indexes are looked up again on each row; only rows whose bookmark value
				// is "2" are kept, and count tallies them.
				while(cursor.moveToNext()) {
					int nameIndex = cursor.getColumnIndex("name");
					int addrIndex = cursor.getColumnIndex("address");
					int telIndex =	cursor.getColumnIndex("tel");
					int lonIndex =  cursor.getColumnIndex("longitude");
					int latIndex =  cursor.getColumnIndex("latitude");
					int explIndex = cursor.getColumnIndex("explore");
					int boomIndex = cursor.getColumnIndex("bookmark");
					int memoIndex = cursor.getColumnIndex("memo");
					int explDateIndex = cursor.getColumnIndex("exploreDate");
					int boomDateIndex = cursor.getColumnIndex("bookmarkDate");

					String name = cursor.getString(nameIndex);
					String addr = cursor.getString(addrIndex);
					String tel =  cursor.getString(telIndex);
					String lon =  cursor.getString(lonIndex);
					String lat =  cursor.getString(latIndex);
					String expl = cursor.getString(explIndex);
					String boom = cursor.getString(boomIndex);
					String memo = cursor.getString(memoIndex);

					String explDate = cursor.getString(explDateIndex);
					String boomDate = cursor.getString(boomDateIndex);

					// A null bookmark value here would throw, since equals is called on it.
					if(boom.equals("2")) {
						searchItems.add(new SearchItem(name, addr, tel, lon, lat, memo, 3, explDate, // type : 3
								boomDate));
						count++;
					}
				}
				cursor.close();

				// Rows are copied in reverse cursor order before sorting; Collections.sort is
				// stable, so entries with equal dates keep this reversed order.
				for(int i = searchItems.size() - 1; i > -1; i--){
					bookmarkItems.add(searchItems.get(i));
				}
				
				if(bookmarkItems != null)
				{
					Collections.sort(bookmarkItems, idDescComparator);
				}
				
				// entries beyond the first 50 are set back to type "1"
				if (bookmarkItems.size() > 50) {
					for (int i = 50; i < bookmarkItems.size(); i ++) {
						SmartSearchMainActivity.bookmarkDb.updateBookmarkWithDate(bookmarkItems.get(i).getName(),
								"1",
								SocketRegistry.currentTimestamp(), bookmarkItems.get(i).getLongitude());
					}

					loadBookmarks(true);
				}
			} else {
				cursor.close();
			}

			// When count is zero the list is cleared and replaced by the placeholder row, even
			// though the cursor had rows with other bookmark values.
			if(!isConcat) {
				if (count != 0) {
					if(SlinkFlags.country == SlinkFlags.KOREA){
						bookmarkItems.add(new SearchItem("",
								context.getResources().getString(R.string.all_delete), 
								"", "", "", "",
								3, "", ""));
					}
					else
					{
						bookmarkItems.add(new SearchItem("",
								context.getResources().getString(R.string.all_delete), 
								"", "", "", "",
								3, "", ""));
					}
				} else {
					bookmarkItems.removeAll(bookmarkItems);
					bookmarkItems.clear();
					
					if(SlinkFlags.country == SlinkFlags.KOREA){
						bookmarkItems.add(new SearchItem(context.getResources().getString(R.string.no_bookmark),
								context.getResources().getString(R.string.bookmark_no_add),
								"", "", "", "", 0, "", ""));
					}
					else
					{
						bookmarkItems.add(new SearchItem(context.getResources().getString(R.string.no_bookmark),
								context.getResources().getString(R.string.bookmark_no_add),
								"", "", "", "", 0, "", ""));
					}
					showingEmptyItem = true;
				}
			}
		}

		// Always ends by requesting notifyDataSetChanged on the main looper, whichever branch
		// filled the list.
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}


	/**
	 * Orders items by bookmarkDate parsed as a long, largest first, e.g. 200 before 100; equal
	 * dates return 0. A null or non-numeric date makes Long.parseLong throw out of the sort.
	 */
	private static final Comparator<SearchItem> idDescComparator = new Comparator<SearchItem>() {
		Collator collator;
		{
			collator = Collator.getInstance();
		}

		@Override
		public int compare(SearchItem o1, SearchItem o2) {
			if(Long.parseLong(o1.getBookmarkDate()) > Long.parseLong(o2.getBookmarkDate()))
				return -1;
			else if(Long.parseLong(o1.getBookmarkDate()) < Long.parseLong(o2.getBookmarkDate()))
				return 1;

			return 0;
		}
	};

	/**
	 * The lock stays set until finishBookmarkSync clears it at the end of the worker thread.
	 */
	public void beginSync() {
		SmartSearchMainActivity.fragmentLocked = true;
		startDelayedSync();
	}
	
	
	/**
	 * The "All" keyword with showAllPopup set tells the shared Popup activity to act on every
	 * entry rather than one row.
	 */
	public void openAllPopup(){
		showAllPopup = true;
		selectedKeyword = "All";
		Intent popup = new Intent(context, Popup.class);
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popup);
	}

	/**
	 * Does not delete the row: it sets its bookmark column to "1", identified by name and
	 * longitude, so loadBookmarks no longer shows it. The name is then forwarded to the
	 * controller, and the method returns quietly if no controller can be created.
	 */
	public void deleteBookmark(String keyword, String number) {
		SmartSearchMainActivity.bookmarkDb.updateBookmark(keyword, "1", number);
		SmartSearchMainActivity.instance.syncBookmarks();

		if (SmartSearchMainActivity.controller == null) {
			if (SmartSearchMainActivity.instance == null)
				return;

			SmartSearchMainActivity.instance.initBookmarkSync();
			if (SmartSearchMainActivity.controller == null)
				return;
		}
		SmartSearchMainActivity.controller.forwardString(keyword);
	}

	/**
	 * Relies on selectedIndex from the last openPopup call; the index must still point at the
	 * intended row of the current adapter.
	 */
	public void removeSelectedItem() {
		
		// If the removed place is the stored reservation, matched by name, longitude and latitude,
		// the reservation is cleared too.
		if((adapter.getItem(selectedIndex).getName().equals(bookmarkPrefs.getReserveName())) &&
				(adapter.getItem(selectedIndex).getLongitude().equals(bookmarkPrefs.getReserveLon())) &&
				(adapter.getItem(selectedIndex).getLatitude().equals(bookmarkPrefs.getReserveLat())))
		{
			bookmarkPrefs.setReserve(false);
			bookmarkPrefs.setReserveName("");
			bookmarkPrefs.setReserveAddr("");
			bookmarkPrefs.setReserveTel("");
			bookmarkPrefs.setReserveLon("");
			bookmarkPrefs.setReserveLat("");
			logger.print("예약삭제 11");
		}
		
		// Any exception in delete, send or onItemSet is swallowed, and the list is reloaded and
		// the selection cleared either way.
		try {
			deleteBookmark(adapter.getItem(selectedIndex).getName(), adapter.getItem(selectedIndex).getLongitude());
			SmartSearchMainActivity.instance.sendBookmarkInfo(2,
					adapter.getItem(selectedIndex).getName(),
					adapter.getItem(selectedIndex).getAddress(),
					adapter.getItem(selectedIndex).getTel(),
					adapter.getItem(selectedIndex).getLongitude(),
					adapter.getItem(selectedIndex).getLatitude());
			adapter.onItemSet(adapter.getItem(selectedIndex));
		} catch (Exception e) {

		}
		
		loadBookmarks(false);
		
		adapter.setSelectedPosition(-1, true);
		
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}
	

	/**
	 * Records the row and its name for the popup; the listView argument is not used. NEW_TASK is
	 * added because the start goes through the stored context.
	 */
	public void openPopup(int position, ListView listView) {
		selectedIndex = position;
		selectedKeyword = adapter.getItem(position).getName();
		Intent popup = new Intent(context, Popup.class);
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(popup);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.print("BookmarkListView onActivityResult : " + requestCode + needsRefresh);
		
		// Reloads only for request codes 2 or 3, and only when the static needsRefresh flag is
		// true; the flag is then reset so one result causes one reload.
		if ((requestCode == 2 || requestCode == 3) && needsRefresh) {
			logger.print("BookmarkListView onActivityResult dbToListView");
			loadBookmarks(false);
			needsRefresh = false;
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Order matters here: context, preferences and the logger must exist before
			// initListView and loadBookmarks use them, and the database is opened if no other
			// screen has done so.
			setHasOptionsMenu(true);
			context = getActivity();
			bookmarkPrefs = new SlinkPreferences((FragmentActivity) context);
			instance = this;
			logger = new DebugLog();
			logger.print("BookmarkListView View");
			
			loadingDialog = new LoadingDialog(context, "", "", true, false, null);

			BookmarkSearchFragment2.searchName = "";

			SmartSearchMainActivity.searchInput.setText("");
			SmartSearchMainActivity.screenMode = 3;
			SmartSearchMainActivity.hasSavedScreen = false;

			if (SmartSearchMainActivity.bookmarkDb == null) {
				SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
			}

			rootView = inflater.inflate(R.layout.search_one_bookmarkplace_listview, container, false);

			initListView();

			loadBookmarks(false);

			BookmarkSearchFragment2.searchName = null;
			
			SlinkController.instance.sendScreenView("즐겨찾기");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Ignores what and payload: every message just refreshes the adapter on the main thread.
	 */
	public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message refreshMsg) {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Shows the loading dialog for what 1 and dismisses it for what 2; other values do nothing,
	 * and exceptions are printed instead of thrown.
	 */
	public Handler dialogHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message dialogMsg) {
			try {
				switch (dialogMsg.what) {
				case 1:
					loadingDialog.show();
					logger.print("다이얼로그 생겨라");
					break;
				case 2:
					if(loadingDialog != null){
						loadingDialog.dismiss();
						logger.print("다이얼로그 없어져라");
					}
					else{
						logger.print("어캤냐;;;");
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles taps in order: the placeholder row is ignored, the "delete all" row (empty latitude
	 * plus the delete-all text) opens the all popup, and a real place is copied into the main
	 * activity's last-POI fields and highlighted.
	 */
	public void handleItemClick(int position, View v) {
		selectedItem = bookmarkItems.get(position);

		if(showingEmptyItem) {
			return;
		}

		if(SlinkFlags.country == SlinkFlags.KOREA){

			if(selectedItem.getLatitude().equals("")&&
				selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))) {
				logger.print("팝업처리한다.");

				openAllPopup();
				return;
			}
		}else
		{
			if(selectedItem.getLatitude().equals("") &&
					selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))) {
				logger.print("팝업처리한다.");
				openAllPopup();
				return;
			}
		}

		// A null cursor means loadBookmarks has not run, so no real place can be selected yet.
		if (cursor == null)
			return;
		
		selectedItem = bookmarkItems.get(position);
		if (!selectedItem.getAddress().equals(context.getResources().getString(R.string.more_result))
				&& !selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))  ) 
		{
			logger.print("onItemClick position : " + position);
			logger.print("longitude : " + selectedItem.getLongitude());
			logger.print("latitude : " + selectedItem.getLatitude());
			logger.print("명칭 : " + selectedItem.getName());
			
			SmartSearchMainActivity.lastPoiName = selectedItem.getName();
			SmartSearchMainActivity.lastPoiTel = selectedItem.getTel();
			SmartSearchMainActivity.lastPoiAddress = selectedItem.getAddress();
			SmartSearchMainActivity.lastPoiLongitude = selectedItem.getLongitude();
			SmartSearchMainActivity.lastPoiLatitude = selectedItem.getLatitude();
			SmartSearchMainActivity.poiMemo = selectedItem.getMemo();

			if(SlinkFlags.country == SlinkFlags.KOREA){
				// Passes false here, while the list resets use -1 with true after a reload.
				adapter.setSelectedPosition(position, false);
			}
			else
			{
				adapter.setSelectedPosition(position, false);
			}


		}
	}

}
