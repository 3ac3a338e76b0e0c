/*
 * Fills a list of search results for the bookmark search screen and records which one the user
 * picks. onCreateView runs initViews, setupListView and loadList in that order. loadList rebuilds
 * the static listItems from BookmarkSearchFragment2.searchResults, adding a placeholder row when
 * there are no results and a "more" row when the row count divides to exactly 10. It then scrolls
 * to the newest block and asks the adapter to redraw through refreshHandler. Taps reach
 * onItemClick through SwipeListener, which either stores the picked place in
 * SmartSearchMainActivity's static lastPoi fields or asks BookmarkSearchFragment2 for more
 * results.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.places.db.BookmarkDatabase;
import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.swipe.SwipeListener;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import app.location.SearchResult;

import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.BookmarkList;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class BookmarkSearchFragment extends Fragment {

    /**
     * loadList resets this to 0 when there are no results or when the value is below 10.
     */
    public static int pageIndex = 0;// 페이지 인덱스
    /**
     * The adapter is built around this list, so loadList changes it in place; assigning a new list
     * afterwards would leave the adapter showing the old one.
     */
    static public ArrayList<SearchItem> listItems;//POI의 리스트
    public BookmarkListAdapter adapter;// POI 리스트어댑터
    private static ListView listView;//POI 리스트뷰

    private View rootView;//Fragment의 루트 뷰
    private SearchItem currentItem;//POI
    /**
     * False until loadList first runs. While it is true, onItemClick ignores rows without a
     * latitude.
     */
    private boolean filterEnabled;//POI 필터

    private Context context;//현재 Activity Context
    private DebugLog logger;// print 추력문리를 간단하게 관리하기 위한 객체
    private ArrayList<SearchItem> recentItems;

    private InputMethodManager inputMethodManager;// Search 키보드

    /**
     * Set in onCreateView so other classes can reach the latest fragment.
     */
    public static BookmarkSearchFragment instance = null;//현재객체의 인스턴스


    // 날짜값(숫자 문자열) 기준 내림차순 정렬
    private static Comparator<SearchItem> sortNewestVisit = new Comparator<SearchItem>()
    {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(SearchItem _this2nd, SearchItem _this1st)
        {
            // Both dates must parse as long values; an empty or non-numeric date throws
            // NumberFormatException. Example: dates "200" and "100" give -1, so the item dated 200
            // sorts first.
            return Long.parseLong(_this2nd.getDate()) > Long.parseLong(_this1st.getDate()) ? -1
                    : Long.parseLong(_this2nd.getDate()) < Long.parseLong(_this1st.getDate()) ? 1 : 0;
        }
    };


    /**
     * Needs context, logger, listItems, recentItems and listView already set, which onCreateView
     * ensures by running initViews and setupListView first.
     */
    public void loadList() {
        logger.print("dbToListView");

        filterEnabled = true;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the main activity's search input, which must exist at this
        // point.
        inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);

        listItems.remove(listItems);
        listItems.clear();

        recentItems.remove(recentItems);
        recentItems.clear();

        // With no search results object yet, the list shows a single no_destination row of type
        // 12, and no refresh message is sent.
        if (BookmarkSearchFragment2.searchResults == null) {

            if (SlinkFlags.country == SlinkFlags.KOREA) {
                listItems.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 12, "", ""));
            } else {
                listItems.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 12, "", ""));
            }

        } else {


            listItems.clear();


            BookmarkSearchFragment2.baiduSearchDone=false;

            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
            if (BookmarkSearchFragment2.searchResults == null)
                return;
            int searchResultSize = BookmarkSearchFragment2.searchResults.size();
            logger.print("mTemp : "+tempRecords.size());
            logger.print("m_SearchResult : "+BookmarkSearchFragment2.searchResults.size());
            // tempRecords is a static, append-only copy that outlives this fragment, and only
            // results past its current size are copied. Example: with 10 records kept and 20
            // results, indices 10 to 19 are appended.
            for (int index = tempRecords.size(); index < searchResultSize; index++) {
                SearchResult tempResult = BookmarkSearchFragment2.searchResults.get(index);
                SearchResult temp=new SearchResult();
                temp.setBasic(tempResult.getTitle(), tempResult.getTelephone(), tempResult.getAddress(), tempResult.getLongitude(),
                                        tempResult.getLatitude(), tempResult.getMemo());
                tempRecords.add(temp);
            }
            logger.print("searchResultSize : "+searchResultSize);
            // With zero results a no_result row is shown and the page index resets; the loop below
            // then adds nothing.
            if (searchResultSize == 0) {
                if (SlinkFlags.country == SlinkFlags.KOREA)
                    listItems.add(new SearchItem(context.getResources().getString(R.string.no_result), "", "", "","","", 12, "", ""));
                else
                    listItems.add(new SearchItem(context.getResources().getString(R.string.no_result), "", "", "","","", 12, "", ""));

                pageIndex = 0;

            }

            // Every result becomes a row of type 0, with the current time string in both date
            // fields. SmartSearchMainActivity.instance must exist whenever there is at least one
            // result.
            for (int index = 0; index < searchResultSize; index++) {
                SearchResult tempResult = BookmarkSearchFragment2.searchResults.get(index);
                listItems.add(new SearchItem(tempResult.getTitle(), tempResult.getAddress(), tempResult.getTelephone(),
                    tempResult.getLongitude(), tempResult.getLatitude(), tempResult.getMemo(), 0,
                    SmartSearchMainActivity.instance.currentTimeString(), SmartSearchMainActivity.instance.currentTimeString()));
            }

            logger.print("m_List.size() /  : " + listItems.size());
            logger.print("NameSearchView.m_Index == " + 10 + " /  : " + BookmarkList.lastIndex);

            // For Korea the divisor comes from moreSearchIndex: 20 gives 20/10+1 = 3, and 0 gives
            // 1. Elsewhere it is BookmarkList.lastIndex, with 0 treated as 1.
            int temp=0;
            if(SlinkFlags.country==SlinkFlags.KOREA)
            {
                if(BookmarkSearchFragment2.moreSearchIndex!=0)
                    temp=BookmarkSearchFragment2.moreSearchIndex/10+1;
                else
                    temp=1;
            }
            else
            {
                temp=BookmarkList.lastIndex==0?1:BookmarkList.lastIndex;
            }
            logger.print("temp : " + temp);

            // A "more" row is appended only when integer division gives exactly 10. Example: 30
            // rows with temp 3 gives 10 and adds the row, while 25 rows gives 8 and adds none. For
            // Korea the row is also left out while searchRequested is set, and that flag is
            // cleared either way.
            if((listItems.size() / temp)==10){
                if (SlinkFlags.country == SlinkFlags.KOREA) {
                    if (!SmartSearchMainActivity.searchRequested)
                        listItems.add(new SearchItem("", context.getResources().getString(R.string.more_result), "", "", "","", "", ""));

                    SmartSearchMainActivity.searchRequested = false;
                } else
                    listItems.add(new SearchItem("", context.getResources().getString(R.string.more_result), "", "", "","", "", ""));
                logger.print("m_List.size() : " + listItems.size());
            } else{
                logger.print("else m_List.size() : " + listItems.size());
            }


            // Values of 10 and above are kept; anything lower drops to 0.
            if (pageIndex < 10) {
                pageIndex = 0;
            }
            // For Korea moreSearchIndex is rounded down to a multiple of 10, so 27 selects row 20.
            // Elsewhere lastIndex 3 selects row 20, or row 30 after a network error.
            if(SlinkFlags.country == SlinkFlags.KOREA)
                listView.setSelection((BookmarkSearchFragment2.moreSearchIndex / 10)*10);
            else
            {
                if(!BookmarkSearchFragment2.networkError)
                    listView.setSelection((BookmarkList.lastIndex-1)*10);
                else
                    listView.setSelection(BookmarkList.lastIndex*10);
            }

            // Clearing the flag here means a network error shifts the selection for one load only.
            BookmarkSearchFragment2.networkError = false;
            // what 2 goes to BookmarkSearchFragment2's loading handler, so that fragment's
            // instance must exist. what 1 then goes to refreshHandler to redraw the list.
            Message msg = Message.obtain();
            msg.what = 2;
            BookmarkSearchFragment2.instance.loadingHandler.sendMessage(msg);


            msg = Message.obtain();
            msg.what = 1;
            refreshHandler.sendMessage(msg);


        }
    }


    /**
     * Creates fresh listItems and recentItems on each call, but builds tempRecords only when it is
     * null, so it keeps earlier results. The adapter receives the new listItems, so this must run
     * before loadList fills it.
     */
    public void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        listItems = new ArrayList<SearchItem>();
        recentItems = new ArrayList<SearchItem>();
        if(null==tempRecords)
            tempRecords=new ArrayList<SearchResult>();

        if (SlinkFlags.country == SlinkFlags.KOREA) {
            adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview, listItems, 12);
        } else {
            adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, listItems, 12);
        }

        listView.setAdapter(adapter);

        // Taps are routed to onItemClick, while long presses are only logged. The same
        // SwipeListener serves as the touch listener and supplies the scroll listener.
        SwipeListener touchListener = new SwipeListener(listView, new SwipeListener.DismissCallback() {
            @Override
            public void onItemLongPress(int position, ListView listView) {
                logger.print("BookmarkListView onItemLongClickListener");
            }

            @Override
            public void onItemClick(int position, View view) {
                logger.print("SearchResultView onItemClickListener");
                BookmarkSearchFragment.this.onItemClick(position, view);
            }
        }, adapter);

        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.createScrollListener());

    }

    /**
     * Hides the keyboard and finds the list view; setupListView looks the same view up again.
     */
    public void initViews(){

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);

        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * Rows with an empty latitude are placeholders and are ignored. The exception is the "more"
     * row, recognized by getAddress() equal to more_result, which asks BookmarkSearchFragment2 for the
     * next page via loadMoreIfNeeded. Any other row is copied into the main activity's lastPoi
     * fields.
     */
    public void onItemClick(int position, View view) {
        if (SlinkFlags.country == SlinkFlags.KOREA) {
            if (filterEnabled) {
                SearchItem currentItem = listItems.get(position);
                // The condition is false only for a more_result row with an empty latitude. Every
                // other row with an empty latitude returns inside, whatever its name, so only rows
                // with coordinates get past.
                if (!(currentItem.getLatitude().equals("")) || !(currentItem.getAddress().equals(this.context.getResources().getString(R.string.more_result)))) {
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_result)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_bookmark)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_destination)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_city)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_sharedlist)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        return;
                }
            }
            // When filterEnabled is false, rows without coordinates also reach this point.
            this.currentItem = listItems.get(position);
            if (!(this.currentItem.getAddress().equals(this.context.getResources().getString(R.string.more_result)))) {
                logger.print("onItemClick position : " + position);
                logger.print("longitude : " + this.currentItem.getLongitude());
                logger.print("latitude : " + this.currentItem.getLatitude());
                logger.print("명칭 : " + this.currentItem.getName());

                // These static fields carry the pick to the main activity and are overwritten on
                // every accepted tap.
                SmartSearchMainActivity.lastPoiName = this.currentItem.getName();
                SmartSearchMainActivity.lastPoiTel = this.currentItem.getTel();
                SmartSearchMainActivity.lastPoiAddress = this.currentItem.getAddress();
                SmartSearchMainActivity.lastPoiLongitude = this.currentItem.getLongitude();
                SmartSearchMainActivity.lastPoiLatitude = this.currentItem.getLatitude();

            } else {
                logger.print("position : " + position);
                BookmarkSearchFragment2.listPosition = position;
                // The tapped row's position is stored before loadMoreIfNeeded is called, and
                // BookmarkSearchFragment2.instance must exist.
                BookmarkSearchFragment2.instance.loadMoreIfNeeded();
                return;
            }
        } else {
            // Applies the same filtering rules as the Korea branch above.
            if (filterEnabled) {
                SearchItem currentItem = listItems.get(position);
                if (!(currentItem.getLatitude().equals("")) || !(currentItem.getAddress().equals(this.context.getResources().getString(R.string.more_result)))) {
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_result)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_bookmark)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_destination)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_city)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        if (currentItem.getName().equals(this.context.getResources().getString(R.string.no_sharedlist)))
                            return;
                    if (currentItem.getLatitude().equals(""))
                        return;
                }
            }
            currentItem = listItems.get(position);
            if (!(this.currentItem.getAddress().equals(this.context.getResources().getString(R.string.more_result)))) {
                logger.print("onItemClick position : " + position);
                logger.print("longitude : " + this.currentItem.getLongitude());
                logger.print("latitude : " + this.currentItem.getLatitude());
                logger.print("명칭 : " + this.currentItem.getName());

                SmartSearchMainActivity.lastPoiName = this.currentItem.getName();
                SmartSearchMainActivity.lastPoiTel = this.currentItem.getTel();
                SmartSearchMainActivity.lastPoiAddress = this.currentItem.getAddress();
                SmartSearchMainActivity.lastPoiLongitude = this.currentItem.getLongitude();
                SmartSearchMainActivity.lastPoiLatitude = this.currentItem.getLatitude();

            } else {
                logger.print("position : " + position);
                BookmarkSearchFragment2.listPosition = position;
                BookmarkSearchFragment2.instance.loadMoreIfNeeded();
                return;
            }
        }

        // Reached only after a place row was stored. The memo goes to the main activity, and the
        // adapter marks the row as selected.
        SmartSearchMainActivity.poiMemo = currentItem.getMemo();
        adapter.setSelectedPosition(position, false);

    }

    /**
     * Bound to the main looper, so a message sent from any thread redraws the list on the UI
     * thread. msg.what is ignored, and adapter must already be set.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Static, so it outlives this fragment. loadList appends to it and setupListView creates it
     * only once.
     */
    private static ArrayList<SearchResult> tempRecords;

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Replaces the calling thread's policy with one that allows network calls and turns off
        // all other checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.search_two_search_activity_main, container, false);
        logger = new DebugLog();
        SmartSearchMainActivity.hasSavedScreen= true;
        context = getActivity();
        // instance is published before loadList, so other classes can reach this fragment during
        // and after the first load.
        instance = this;

        // Creates the shared database only when none exists, unlike the edit screen, which always
        // replaces it.
        if (SmartSearchMainActivity.bookmarkDb == null) {
            SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase((FragmentActivity) context, "BookmarkPlace");
        }
        // The order matters: setupListView creates the lists and adapter that loadList fills.
        initViews();
        setupListView();
        loadList();
        return rootView;
    }


}
