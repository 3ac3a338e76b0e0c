/*
 * Lists the place rows from the bookmark database whose temp1 marker is "2", "2_1" or "2_2",
 * newest first, and lets the user tap, long-press or swipe them to open a popup. onCreateView
 * wires the list, swipe menu and touch listener. loadBookmarks then refills resultItems, which is
 * the same list the static adapter draws from, and posts to refreshHandler so the adapter redraws
 * on the main looper. Deleting and resetting rewrite temp1 in the database and then reload, rather
 * than editing the list in place. A reset runs on a worker thread, with dialogHandler showing and
 * hiding the loading dialog around it, and public static fields expose state to other classes.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.places.db.BookmarkDatabase;
import app.ui.dialog.LoadingDialog;
import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.swipe.SwipeListener;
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

public class BookmarkSearchListFragment extends Fragment {
    private View rootView;
    private DebugLog logger;
    private Cursor cursor;
    private InputMethodManager inputMethodManager;
    private Context context;
    /**
     * Static and public, so other classes can reach it. setupListView builds it over resultItems,
     * so any change to that list shows after notifyDataSetChanged.
     */
    public static BookmarkListAdapter adapter;
    private SwipeMenuListView listView;
    /**
     * Backing list of the adapter. loadBookmarks clears and refills this same object instead of
     * replacing it, which keeps the adapter bound to it.
     */
    private ArrayList<SearchItem> resultItems;
    /**
     * Staging list filled in cursor order, then copied into resultItems in reverse before sorting.
     */
    private ArrayList<SearchItem> pendingItems;
    /**
     * Set by openPopupForItem and read later by deleteSelectedBookmark, so a delete acts on the
     * row last opened in the popup.
     */
    private int selectedIndex;
    public static BookmarkSearchListFragment instance;
    /**
     * Records the row of the last tap, long press or swipe-menu click.
     */
    public static int lastPosition;
    /**
     * Checked and cleared in onActivityResult, only for request code 3.
     */
    public static boolean needsRefresh;
    /**
     * Holds the reserved place's name, address, tel and coordinates. It is cleared on reset and
     * when the reserved row is deleted.
     */
    private SlinkPreferences reservationStore;
    public static String selectedKeyword;
    public static boolean popupAll;
    SearchItem selectedItem;
    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * fragment. resetSearchState posts the reload through it.
     */
    Handler mainHandler = new Handler();
    public static LoadingDialog progressDialog;
    // newest first by timestamp
    private static final Comparator<SearchItem> dateComparator = new Comparator<SearchItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SearchItem item1, SearchItem item2) {
            // Timestamps are parsed as long on every comparison, so a non-numeric one throws
            // NumberFormatException out of Collections.sort. Example: 300 against 200 gives -1, so
            // the 300 item is placed first; equal values give 0.
            if (Long.parseLong(item1.getTimestamp()) > Long.parseLong(item2.getTimestamp())) {
                return -1;
            } else {
                return Long.parseLong(item1.getTimestamp()) < Long.parseLong(item2.getTimestamp()) ? 1 : 0;
            }
        }
    };

    public BookmarkSearchListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            this.setHasOptionsMenu(true);
            this.context = this.getActivity();
            this.reservationStore = new SlinkPreferences((FragmentActivity)this.context);
            instance = this;
            this.logger = new DebugLog();
            this.logger.print("ShreadListView");
            // Shared loading dialog, shown and dismissed through dialogHandler messages during a
            // reset.
            progressDialog = new LoadingDialog(this.context, "", "", true, false, null);
            BookmarkSearchFragment2.searchName = "";
            SmartSearchMainActivity.searchInput.setText("");
            SmartSearchMainActivity.screenMode = 4;
            SmartSearchMainActivity.hasSavedScreen = false;
            // Opened lazily and kept on the main activity, so later fragments reuse the same
            // database object.
            if (SmartSearchMainActivity.bookmarkDb == null) {
                SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(this.context, "BookmarkPlace");
            }

            this.rootView = inflater.inflate(R.layout.search_five_shared_listview, container, false);
            this.setupListView();
            // Each row gets exactly one swipe button, so the menu listener only ever sees index 0.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(BookmarkSearchListFragment.this.context);
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                    deleteItem.setWidth(BookmarkSearchListFragment.this.dpToPx(60));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    menu.addMenuItem(deleteItem);
                }
            };
            this.listView.setMenuCreator(creator);
            // Passing false means the placeholder row or the trailing "all delete" row is appended
            // after the entries.
            this.loadBookmarks(false);
            BookmarkSearchFragment2.searchName = null;
            SlinkController.instance.sendScreenView("공유하기");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.rootView;
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by screen density and then truncated
     * by the cast. Example: 60 dp at density 2.75 gives 165 px.
     */
    private int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(1, (float)dp, this.getResources().getDisplayMetrics());
    }

    private void setupListView() {
        this.listView = (SwipeMenuListView)this.rootView.findViewById(R.id.listview);
        this.inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.inputMethodManager.hideSoftInputFromWindow(this.listView.getWindowToken(), 0);
        this.resultItems = new ArrayList();
        this.pendingItems = new ArrayList();
        // Only the row layout differs by country; both adapters wrap the same resultItems.
        if (SlinkFlags.country == SlinkFlags.KOREA) {
            adapter = new BookmarkListAdapter(this.context, R.layout.search_one_custom_listview, this.resultItems, 11);
        } else {
            adapter = new BookmarkListAdapter(this.context, R.layout.search_one_custom_listview_china, this.resultItems, 11);
        }

        this.listView.setAdapter(adapter);
        this.listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The only case falls through to default, so every click returns false.
                switch (index) {
                    case 0:
                        boolean isValid;
                        if (SlinkFlags.country == SlinkFlags.KOREA) {
                            // The popup opens only when the list is not showing the empty
                            // placeholder, which is checked on row 0, and the tapped row is not
                            // the trailing "all delete" row. The Korean branch also guards against
                            // a null name and address.
                            isValid = BookmarkSearchListFragment.adapter.getItem(0).getName() != null && BookmarkSearchListFragment.adapter.getItem(position).getAddress() != null && !BookmarkSearchListFragment.adapter.getItem(0).getName().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.no_sharedlist)) && !BookmarkSearchListFragment.adapter.getItem(position).getAddress().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.all_delete));
                        } else {
                            isValid = !BookmarkSearchListFragment.adapter.getItem(0).getName().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.no_sharedlist)) && !BookmarkSearchListFragment.adapter.getItem(position).getAddress().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.all_delete));
                        }

                        if (isValid) {
                            BookmarkSearchListFragment.this.openPopupForItem(position, BookmarkSearchListFragment.this.listView);
                        }

                        BookmarkSearchListFragment.lastPosition = position;
                    default:
                        return false;
                }
            }
        });
        // SwipeListener takes over touch and scroll handling for the list. A long press runs the
        // same guard as the swipe menu, and a plain tap goes to onItemClicked.
        SwipeListener touchListener = new SwipeListener(this.listView, new SwipeListener.DismissCallback() {
            @Override
            public void onItemLongPress(int position, ListView view) {
                BookmarkSearchListFragment.this.logger.print("BookmarkListView onItemLongClickListener");
                boolean isValid;
                if (SlinkFlags.country == SlinkFlags.KOREA) {
                    isValid = BookmarkSearchListFragment.adapter.getItem(0).getName() != null && BookmarkSearchListFragment.adapter.getItem(position).getAddress() != null && !BookmarkSearchListFragment.adapter.getItem(0).getName().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.no_sharedlist)) && !BookmarkSearchListFragment.adapter.getItem(position).getAddress().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.all_delete));
                } else {
                    isValid = !BookmarkSearchListFragment.adapter.getItem(0).getName().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.no_sharedlist)) && !BookmarkSearchListFragment.adapter.getItem(position).getAddress().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.all_delete)) && !BookmarkSearchListFragment.adapter.getItem(0).getName().equals(BookmarkSearchListFragment.this.context.getResources().getString(R.string.no_sharedlist));
                }

                if (isValid) {
                    BookmarkSearchListFragment.this.openPopupForItem(position, view);
                }

                BookmarkSearchListFragment.lastPosition = position;
            }

            @Override
            public void onItemClick(int position, View view) {
                BookmarkSearchListFragment.this.logger.print("SharedListView onItemClickListener");
                BookmarkSearchListFragment.this.onItemClicked(position, view);
                BookmarkSearchListFragment.lastPosition = position;
            }
        }, adapter);
        this.listView.setOnTouchListener(touchListener);
        this.listView.setOnScrollListener(touchListener.createScrollListener());
    }

    /**
     * Rebuilds resultItems from every database row. isRefresh is true only in the recursive call
     * after pruning, and it skips the trailing placeholder or "all delete" row, so that row is
     * appended once, by the outer call, after the recursion returns.
     */
    public void loadBookmarks(boolean isRefresh) {
        this.resultItems.removeAll(this.resultItems);
        this.resultItems.clear();
        this.pendingItems.removeAll(this.pendingItems);
        this.pendingItems.clear();
        // A null cursor leads straight to the placeholder row and leaves this.cursor null, which
        // makes onItemClicked ignore later taps.
        this.cursor = SmartSearchMainActivity.bookmarkDb.selectAll();
        if (this.cursor == null) {
            if (SlinkFlags.country == SlinkFlags.KOREA) {
                this.resultItems.add(new SearchItem(this.context.getResources().getString(R.string.no_sharedlist), this.context.getResources().getString(R.string.shared_add_message), "", "", "", "", 0, "", ""));
            } else {
                this.resultItems.add(new SearchItem(this.context.getResources().getString(R.string.no_sharedlist), this.context.getResources().getString(R.string.shared_add_message), "", "", "", "", 0, "", ""));
            }
        } else {
            // Counts only rows whose temp1 matched, so a database holding only other rows still
            // ends with the placeholder.
            int count = 0;
            if (this.cursor.getCount() > 0) {
                SearchItem item;
                while (this.cursor.moveToNext()) {
                    int nameIndex = this.cursor.getColumnIndex("name");
                    int addressIndex = this.cursor.getColumnIndex("address");
                    int telIndex = this.cursor.getColumnIndex("tel");
                    int lonIndex = this.cursor.getColumnIndex("longitude");
                    int latIndex = this.cursor.getColumnIndex("latitude");
                    int exploreIndex = this.cursor.getColumnIndex("explore");
                    int bookmarkIndex = this.cursor.getColumnIndex("bookmark");
                    int memoIndex = this.cursor.getColumnIndex("memo");
                    int exploreDateIndex = this.cursor.getColumnIndex("exploreDate");
                    int bookmarkDateIndex = this.cursor.getColumnIndex("bookmarkDate");
                    int temp1Index = this.cursor.getColumnIndex("temp1");
                    int temp2Index = this.cursor.getColumnIndex("temp2");
                    String name = this.cursor.getString(nameIndex);
                    String address = this.cursor.getString(addressIndex);
                    String tel = this.cursor.getString(telIndex);
                    String longitude = this.cursor.getString(lonIndex);
                    String latitude = this.cursor.getString(latIndex);
                    this.cursor.getString(exploreIndex);
                    this.cursor.getString(bookmarkIndex);
                    String memo = this.cursor.getString(memoIndex);
                    String eDate = this.cursor.getString(exploreDateIndex);
                    this.cursor.getString(bookmarkDateIndex);
                    String temp1 = this.cursor.getString(temp1Index);
                    String temp2 = this.cursor.getString(temp2Index);
                    // only shared entries ("2", "2_1", "2_2") are listed
                    if (temp1 != null) {
                        if (temp1.equals("2")) {
                            // The number passed differs per marker: 3 for "2", 20 for "2_1" and 21
                            // for "2_2". The placeholder uses 0 and the "all delete" row uses 3.
                            item = new SearchItem(name, address, tel, longitude, latitude, memo, 3, eDate, temp2);
                            this.pendingItems.add(item);
                            ++count;
                        } else if (temp1.equals("2_1")) {
                            item = new SearchItem(name, address, tel, longitude, latitude, memo, 20, eDate, temp2);
                            this.pendingItems.add(item);
                            ++count;
                        } else if (temp1.equals("2_2")) {
                            item = new SearchItem(name, address, tel, longitude, latitude, memo, 21, eDate, temp2);
                            this.pendingItems.add(item);
                            ++count;
                        }
                    }
                }

                // Collections.sort is stable, so copying in reverse leaves rows with equal
                // timestamps in reverse database order.
                for (int i = this.pendingItems.size() - 1; i > -1; --i) {
                    this.resultItems.add(this.pendingItems.get(i));
                }

                if (this.resultItems != null) {
                    Collections.sort(this.resultItems, dateComparator);
                }

                // keep at most 50 entries; the older ones are removed from the database
                if (this.resultItems.size() > 50) {
                    // Rows at index 50 and beyond get temp1 "1", which the next pass no longer
                    // lists. The third argument receives the longitude, as in saveBookmark's
                    // caller. Example: with 53 matched rows, indexes 50 to 52 are marked before
                    // the list is rebuilt.
                    for (int i = 50; i < this.resultItems.size(); ++i) {
                        SmartSearchMainActivity.bookmarkDb.updateTemp1(this.resultItems.get(i).getName(), "1", this.resultItems.get(i).getLongitude());
                    }

                    this.loadBookmarks(true);
                }

                this.cursor.close();
            }

            // This runs whenever the cursor was non-null. With no matches the list is emptied down
            // to the placeholder; otherwise the "all delete" row, which has an empty latitude, is
            // appended last. onItemClicked recognises that row by its empty latitude and its
            // address.
            if (!isRefresh) {
                if (count == 0) {
                    this.resultItems.removeAll(this.resultItems);
                    this.resultItems.clear();
                    if (SlinkFlags.country == SlinkFlags.KOREA) {
                        this.resultItems.add(new SearchItem(this.context.getResources().getString(R.string.no_sharedlist), this.context.getResources().getString(R.string.shared_add_message), "", "", "", "", 0, "", ""));
                    } else {
                        this.resultItems.add(new SearchItem(this.context.getResources().getString(R.string.no_sharedlist), this.context.getResources().getString(R.string.shared_add_message), "", "", "", "", 0, "", ""));
                    }
                } else if (SlinkFlags.country == SlinkFlags.KOREA) {
                    this.resultItems.add(new SearchItem("", this.context.getResources().getString(R.string.all_delete), "", "", "", "", 3, "", ""));
                } else {
                    this.resultItems.add(new SearchItem("", this.context.getResources().getString(R.string.all_delete), "", "", "", "", 3, "", ""));
                }
            }
        }

        // The adapter is told to redraw only after the whole rebuild, including any recursive
        // pass.
        Message refreshMessage = Message.obtain();
        refreshMessage.what = 1;
        this.refreshHandler.sendMessage(refreshMessage);
    }

    /**
     * This clears the stored reservation and takes the "2_1"/"2_2" rows off the shared list, then reloads. With no rows left,
     * the list shows only the placeholder.
     */
    private void resetSearchState() {
        this.reservationStore.setReserve(false);
        this.reservationStore.setReserveName("");
        this.reservationStore.setReserveAddr("");
        this.reservationStore.setReserveTel("");
        this.reservationStore.setReserveLon("");
        this.reservationStore.setReserveLat("");
        // The database flags change before syncBookmarks and before the posted reload, so both see
        // the updated rows.
        SmartSearchMainActivity.bookmarkDb.updateTemp1Flags();
        SmartSearchMainActivity.instance.syncBookmarks();
        // The list is reloaded and the selection cleared through mainHandler, and refresh and
        // dismiss go through handlers on the main looper, because this method runs on the reset
        // thread and the reload refills the adapter's list.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BookmarkSearchListFragment.this.loadBookmarks(false);
                BookmarkSearchListFragment.adapter.setSelectedPosition(-1, true);
            }
        });
        Message refreshMessage = Message.obtain();
        refreshMessage.what = 1;
        this.refreshHandler.sendMessage(refreshMessage);
        // Dismisses the dialog that startDelayedReset asked to show before its wait.
        Message dismissMessage = Message.obtain();
        dismissMessage.what = 2;
        this.dialogHandler.sendMessage(dismissMessage);
        // Releases the flag that startSearch set before starting the delayed reset.
        SmartSearchMainActivity.fragmentLocked = false;
    }

    /**
     * Runs on a new thread. It asks dialogHandler to show the loading dialog, waits 800 ms, then
     * calls resetSearchState from that thread. An interrupted sleep is printed and the reset still
     * happens.
     */
    private void startDelayedReset() {
        (new Thread() {
            @Override
            public void run() {
                Message showMessage = Message.obtain();
                showMessage.what = 1;
                BookmarkSearchListFragment.this.dialogHandler.sendMessage(showMessage);

                try {
                    Thread.sleep(800L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BookmarkSearchListFragment.this.resetSearchState();
                this.interrupt();
            }
        }).start();
    }

    /**
     * Marks the popup as acting on the whole list by storing popupAll and the keyword "All" in
     * static fields before starting Popup.
     */
    public void openPopupAll() {
        popupAll = true;
        selectedKeyword = "All";
        Intent intent = new Intent(this.context, Popup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * fragmentLocked stays true until resetSearchState clears it at the end of the delayed reset.
     */
    public void startSearch() {
        SmartSearchMainActivity.fragmentLocked = true;
        this.startDelayedReset();
    }

    /**
     * Acts on selectedIndex from the last openPopupForItem. If that row is the reserved place,
     * matched by name, longitude and latitude, the reservation is cleared first. The row is then
     * marked temp1 "1" through saveBookmark, which drops it on reload. Any failure there is
     * swallowed, and the reload still runs.
     */
    public void deleteSelectedBookmark() {
        if (adapter.getItem(this.selectedIndex).getName().equals(this.reservationStore.getReserveName()) && adapter.getItem(this.selectedIndex).getLongitude().equals(this.reservationStore.getReserveLon()) && adapter.getItem(this.selectedIndex).getLatitude().equals(this.reservationStore.getReserveLat())) {
            this.reservationStore.setReserve(false);
            this.reservationStore.setReserveName("");
            this.reservationStore.setReserveAddr("");
            this.reservationStore.setReserveTel("");
            this.reservationStore.setReserveLon("");
            this.reservationStore.setReserveLat("");
            this.logger.print("예약삭제 33");
        }

        try {
            this.saveBookmark(adapter.getItem(this.selectedIndex).getName(), adapter.getItem(this.selectedIndex).getLongitude());
            adapter.onItemSet(adapter.getItem(this.selectedIndex));
        } catch (Exception e) {
            // NOOP
        }

        this.loadBookmarks(false);
        adapter.setSelectedPosition(-1, true);
        Message refreshMessage = Message.obtain();
        refreshMessage.what = 1;
        this.refreshHandler.sendMessage(refreshMessage);
    }

    /**
     * Stores position for a later deleteSelectedBookmark, and puts the row's name in the static
     * selectedKeyword before opening Popup.
     */
    public void openPopupForItem(int position, ListView listView) {
        this.selectedIndex = position;
        selectedKeyword = adapter.getItem(position).getName();
        Intent intent = new Intent(this.context, Popup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * deleteSelectedBookmark passes the row's longitude as the second argument. The row's temp1
     * becomes "1", and the main activity resyncs.
     */
    public void saveBookmark(String name, String address) {
        SmartSearchMainActivity.bookmarkDb.updateTemp1(name, "1", address);
        SmartSearchMainActivity.instance.syncBookmarks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.logger.print("BookmarkListView onActivityResult : " + requestCode + needsRefresh);
        if (requestCode == 3 && needsRefresh) {
            this.logger.print("BookmarkListView onActivityResult dbToListView");
            this.loadBookmarks(false);
            needsRefresh = false;
        }

    }

    /**
     * Reads resultItems directly. The "all delete" row is recognised by its empty latitude plus
     * its address, and it opens the whole-list popup. Any other row is highlighted only when a
     * cursor was loaded and the row is not a "more result", "all delete" or placeholder row.
     */
    public void onItemClicked(int position, View view) {
        this.selectedItem = this.resultItems.get(position);
        boolean isEmpty;
        if (SlinkFlags.country == SlinkFlags.KOREA) {
            isEmpty = this.selectedItem.getLatitude().equals("");
            if (isEmpty && this.selectedItem.getAddress().equals(this.context.getResources().getString(R.string.all_delete))) {
                this.logger.print("팝업처리한다.");
                this.openPopupAll();
                return;
            }
        } else {
            isEmpty = this.selectedItem.getLatitude().equals("");
            if (isEmpty && this.selectedItem.getAddress().equals(this.context.getResources().getString(R.string.all_delete))) {
                this.logger.print("팝업처리한다.");
                this.openPopupAll();
                return;
            }
        }

        if (this.cursor != null) {
            this.selectedItem = this.resultItems.get(position);
            if (!this.selectedItem.getAddress().equals(this.context.getResources().getString(R.string.more_result)) && !this.selectedItem.getAddress().equals(this.context.getResources().getString(R.string.all_delete))) {
                this.logger.print("onItemClick position : " + position);
                this.logger.print("longitude : " + this.selectedItem.getLongitude());
                this.logger.print("latitude : " + this.selectedItem.getLatitude());
                this.logger.print("명칭 : " + this.selectedItem.getName());
                if (SlinkFlags.country == SlinkFlags.KOREA) {
                    if (this.selectedItem.getName().equals(this.context.getResources().getString(R.string.no_sharedlist))) {
                        return;
                    }
                } else if (this.selectedItem.getName().equals(this.context.getResources().getString(R.string.no_sharedlist))) {
                    return;
                }

                adapter.setSelectedPosition(position, false);
            }

        }
    }

    /**
     * Same sequence as the end of deleteSelectedBookmark: rebuild the list, clear the highlight
     * with -1, then redraw.
     */
    public void reloadList() {
        this.loadBookmarks(false);
        adapter.setSelectedPosition(-1, true);
        Message refreshMessage = Message.obtain();
        refreshMessage.what = 1;
        this.refreshHandler.sendMessage(refreshMessage);
    }

    /**
     * msg.what is ignored. Every message just notifies the adapter on the main looper, so the
     * reset thread can send it too.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BookmarkSearchListFragment.adapter.notifyDataSetChanged();
        }
    };
    /**
     * A message with what 1 shows the loading dialog and what 2 dismisses it; other values are
     * ignored. Exceptions from show or dismiss are printed instead of thrown.
     */
    public Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    BookmarkSearchListFragment.progressDialog.show();
                    BookmarkSearchListFragment.this.logger.print("다이얼로그 생겨라");
                } else {
                    if (msg.what != 2) {
                        return;
                    }

                    if (BookmarkSearchListFragment.progressDialog == null) {
                        BookmarkSearchListFragment.this.logger.print("어쩌냐;;;");
                        return;
                    }

                    BookmarkSearchListFragment.progressDialog.dismiss();
                    BookmarkSearchListFragment.this.logger.print("다이얼로그 없어져라");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
