/*
 * Fills a list with the distinct phrases from a speech recognition result and starts a search when
 * one of them is tapped. On view creation, onCreateView finds the list, initListView builds fresh
 * row lists and the adapter, and reloadResults clears them and calls handleActivityResult.
 * handleActivityResult reads the request code, result code and intent stored on
 * BookmarkSearchFragment2.instance. Each phrase loses its spaces, duplicates are dropped and the
 * rest become rows in resultItems, the list the adapter was built on. List changes reach the
 * screen through uiHandler, and the call order matters because reloadResults uses the lists and
 * logger made by the earlier steps.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.location.SearchResult;
import app.swipe.SwipeListener;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

public class SearchResultFragment extends Fragment {

    /**
     * Static, so the cleaned phrases from the latest recognition outlive this fragment instance;
     * it is replaced by a new list on each successful result.
     */
    public static ArrayList<String> voiceResults;
    ArrayList<String> uniqueVoiceResults;
    /**
     * Static row list shared with the adapter; initListView creates a new one for each view, and
     * handleActivityResult clears and refills it in place so the adapter keeps seeing the same
     * list.
     */
    public static ArrayList<SearchItem> resultItems;
    private static ArrayList<SearchResult> pendingItems;
    /**
     * Reset to this starting value in handleActivityResult if it has become null.
     */
    public static String defaultRegion = "전국";
    private ArrayList<SearchItem> items;


    private View rootView;
    private InputMethodManager inputMethodManager;


    private static ListView resultListView;
    private BookmarkListAdapter resultAdapter;
    private DebugLog logger;
    private Context context;
    private Activity activity;


    /**
     * Bound to the main looper so notifyDataSetChanged runs on the UI thread; the message's what
     * value is never checked, so any message refreshes the list.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            resultAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only request code 1234 is handled; any other code leaves the lists as they are. Rows are
     * added only for RESULT_OK with a non-empty EXTRA_RESULTS list.
     */
    private void handleActivityResult() {
        int requestCode= slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.getActivityRequestCode();
        int resultCode= slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.getActivityResultCode();
        Intent intent = slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.getActivityResultIntent();
        if (requestCode == 1234) {
            resultItems.clear();
            resultItems.remove(resultItems);

            logger.print("requestCode : " + requestCode + ", resultCode : " + resultCode);
            if (requestCode == 1234) {
                if (resultCode == Activity.RESULT_OK) {


                    ArrayList<String> tmpVoice = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    //공백없앤다
                    voiceResults = new ArrayList<String>();
                    String aa = "";
                    if (tmpVoice != null && tmpVoice.size() != 0) {

                        if (defaultRegion == null) {
                            defaultRegion = "전국";
                        }

                        logger.print("'총" + tmpVoice.size() + "개' 의 검색결과");
                        String str;
                        // Example: results "a b c", "abc" and "x y" give voiceResults abc, abc,
                        // xy; aa is reset after each phrase so its text does not carry into the
                        // next one.
                        for (int x = 0; x < tmpVoice.size(); x++) {
                            str = tmpVoice.get(x);
                            logger.print("aa : " + str);
                            // Splitting on spaces and joining the tokens drops every space,
                            // including leading, trailing and repeated ones.
                            StringTokenizer st = new StringTokenizer(str, " ");
                            while (st.hasMoreTokens()) {
                                aa += st.nextToken();
                            }

                            // When BookmarkSearchFragment2 has no voiceArea, defaultRegion is
                            // switched to its other fixed value.
                            if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.voiceArea == null) {
                                defaultRegion = "내주변";
                            }

                            voiceResults.add(aa);
                            logger.print("aa.trim() : " + aa);

                            aa = "";
                        }

                        logger.print("m_VoiceArray : " + resultItems.size());

                        // The HashSet drops duplicates but keeps no order, so rows may not follow
                        // the recognizer's ranking; the example above yields two rows, abc and xy,
                        // in either order.
                        HashSet hs = new HashSet(voiceResults);
                        uniqueVoiceResults = new ArrayList<String>();
                        uniqueVoiceResults = new ArrayList<String>(hs);
                        for (int y = 0; y < uniqueVoiceResults.size(); y++) {
                            // The phrase goes in the second constructor slot, which
                            // onVoiceItemClick reads back through getAddress; 7 is the same type
                            // passed to the adapter in initListView.
                            resultItems.add(new SearchItem("", uniqueVoiceResults.get(y), "", "", "", "", 7, "",""));
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
            // The adapter is refreshed even when the result was cancelled or empty, so the cleared
            // list is shown.
            Message msg = Message.obtain();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Hides the keyboard from the main search field, empties both row lists and then rebuilds
     * resultItems from the stored recognition result.
     */
    public void reloadResults() {
        logger.print("dbToListView");
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);

        resultItems.remove(resultItems);
        resultItems.clear();

        items.remove(items);
        items.clear();

        handleActivityResult();

    }

    /**
     * Must run before reloadResults, which clears items and resultItems and needs them to exist;
     * new lists are made on each call, so rows from an earlier view are dropped.
     */
    public void initListView() {
        resultListView = (ListView) rootView.findViewById(R.id.listview);
        resultItems = new ArrayList<SearchItem>(); //하단의 자동인식 리스트뷰에 들어갈 커스텀배열
        items = new ArrayList<SearchItem>();

        if (pendingItems == null)
            pendingItems = new ArrayList<SearchResult>();

        // Both branches use the same list and type 7; only the row layout differs, chosen by
        // SlinkFlags.country.
        resultAdapter = (co.kr.eldalor.slink.SlinkFlags.country == co.kr.eldalor.slink.SlinkFlags.KOREA) ? new BookmarkListAdapter(context, R.layout.search_one_custom_listview, resultItems, 7): new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, resultItems, 7);
        resultListView.setAdapter(resultAdapter);
        // Taps are passed to onVoiceItemClick with the row position; long presses are only logged.
        SwipeListener touchListener = new SwipeListener(resultListView, new SwipeListener.DismissCallback() {

            @Override
            public void onItemLongPress(int position, ListView view) {
                logger.print("BookmarkListView onItemLongClickListener");


            }

            @Override
            public void onItemClick(int position, View view) {
                logger.print("VoiceResultView onItemClickListener");
                onVoiceItemClick(position);
            }

        }, resultAdapter);
        resultListView.setOnTouchListener(touchListener);
        // The swipe listener also receives scroll events through the scroll listener it creates.
        resultListView.setOnScrollListener(touchListener.createScrollListener());

    }

    /**
     * Needs context to be set first, as onCreateView does before calling it.
     */
    public void bindViews() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
        resultListView = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * position must be a valid index into resultItems.
     */
    public void onVoiceItemClick(int position) {
        SearchItem myItem = resultItems.get(position);
        logger.print("Voice onClick : " + myItem.getAddress());
        // The phrase (the row's address, as handleActivityResult stores it) is stored and put in
        // the search field before the search starts, so the search sees the tapped text.
        slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.searchName = myItem.getAddress();
        SmartSearchMainActivity.searchInput.setText(myItem.getAddress());
        slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.startSearchFromActivity(activity);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Allows network calls on this thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.search_two_search_activity_main, container, false);
        logger = new DebugLog();
        logger.print("SearchResultView onCreateView");
        SmartSearchMainActivity.hasSavedScreen = true;
        // context and activity both hold the host activity and must be set before bindViews, which
        // uses context.
        context = getActivity();
        activity = getActivity();
        bindViews();
        initListView();
        reloadResults();
        return rootView;
    }


}
