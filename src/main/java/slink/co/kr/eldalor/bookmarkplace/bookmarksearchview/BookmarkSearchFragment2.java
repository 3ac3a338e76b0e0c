package slink.co.kr.eldalor.bookmarkplace.bookmarksearchview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.bookmark.list.BookmarkListAdapter;
import app.bookmark.list.SearchItem;
import app.control.ActivityController;
import app.location.GeoLocator;
import app.location.SearchManager;
import app.location.SearchResult;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;
import app.settings.SlinkPreferences;
import app.swipe.SwipeListener;
import app.ui.dialog.LoadingDialog;

import co.kr.eldalor.dialog.VoiceSearchFailPopup;
import co.kr.eldalor.service.SlinkMainService;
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
import java.util.HashSet;
import java.util.StringTokenizer;

import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.BookmarkList;
import slink.co.kr.eldalor.smartsearch.Popup;

public class BookmarkSearchFragment2 extends Fragment{
	/**
	 * Holds the row found by the last findPlace lookup in handleChildNavigation or setDestination;
	 * null means no stored row matched the name or longitude key.
	 */
	public static PlaceRecord bookmarkItem;
	/**
	 * Created in setupSearchBox. loadingHandler message 1 shows it and message 2 dismisses it, so
	 * every search path that sends 1 must later send 2.
	 */
	public static LoadingDialog loadingDialog;						// 로딩
	public static String voiceArea;
	public static String searchKeyword;
	/**
	 * startSearch resets it to 1 and onItemClicked sets it to the clicked row; loadMoreIfNeeded
	 * fetches another page only when it is a non-zero multiple of pageCount × 10.
	 */
	public static int listPosition = 1;									// 지도로 이동하기 위한 위치값
	/**
	 * Several methods replace a null value with "전국" before use, and onCreateView overwrites it
	 * with the stored "AREA" preference. Searches compare it with "전국" and "내주변" to decide whether
	 * the area goes into the query text.
	 */
	public static String selectedArea = "전국";							// AREA에 기본값 셋팅
	public static String currentArea = "전국";
	public static String searchName;									// 검색명 저장
	/**
	 * Passed as the city argument to every baiduSearcher call; onCreateView replaces the default
	 * with the stored "AREA" preference.
	 */
	public static String defaultCity = "北京市";
	/**
	 * Static, so it is created only once, by the first onCreateView, and every later fragment
	 * instance reuses it.
	 */
	private static SearchManager addressSearcher;						// 주소 검색
	public static SwipeMenuListView listView;							// 리스트뷰에 등록
	public static BookmarkListAdapter adapter;							// 리스트뷰 커스텀 어댑터
	public static String areaName;
	/**
	 * Zero means no total has been taken yet: startSearch copies the searcher's total and shows
	 * the results only while this is still 0. searchFromKeyboard and resultHandler message 1 reset
	 * it.
	 */
	public static int resultCount;										// 검색 결과 전체 카운트
	/**
	 * Paging offset for loadMoreResults, which adds 10 per page and asks for start index
	 * moreSearchIndex + 1 (for example 10 → start 11). Above 1000 it wraps back to 1.
	 */
	public static int moreSearchIndex;									// 더보기 카운트
	private static GeoLocator recentSearchStore;
	private static String gpsArea;								// 내주변일때 gps로 얻은 지역명
	/**
	 * Counts consecutive cancelled command-recognizer results (request 5678). On the third it
	 * resets to 0 and the recognizer is not relaunched.
	 */
	private static int backPressCount;							// 음성커맨드 취소 카운트, 3번이 되면 종료
	public static boolean searchRunning;
	/**
	 * Set to the latest fragment in onCreateView; showAreaDialog sends its area message through
	 * this reference instead of through this.
	 */
	public static BookmarkSearchFragment2 instance;
	public static BookmarkList baiduSearcher;
	/**
	 * Worker threads poll this every 100 ms to know the baiduSearcher results are ready.
	 * hideKeyboardHandler and resultHandler set it back to false so the next poll waits for fresh
	 * results.
	 */
	public static boolean baiduSearchDone;						// 베이두 검색이 끝났음을 알려줄때 사용
	public static String selectedName;					// 선택된 리스트이름 저장
	/**
	 * Chooses the toast shown after a 7-second timeout: false gives message 5, true gives message
	 * 4 plus a reload of recent searches. startSearch clears it after its timeout path.
	 */
	public static boolean networkError;					// 네트워크가 제대로 연결이 안되어있을시 true로 바뀜
	public static boolean allDeleteRequested;
	/**
	 * startSearch replaces it and loadMoreResults appends pages to it. Because it is static, it
	 * still holds the previous search's list when the next startSearch decides on the address
	 * fallback.
	 */
	public static ArrayList<SearchResult> searchResults;
	/**
	 * Set whenever a destination is stored or marked. For non-KOREA builds, onActivityResult with
	 * request 3 reloads the list only while this is set and then clears it.
	 */
	public static boolean bookmarkChanged;
	public static int lastClickPosition;
	/**
	 * Orders items by explore count, highest first; for example counts 5, 2, 9 sort to 9, 5, 2.
	 * Equal counts return 0, and Collections.sort is stable, so tied rows keep their previous
	 * relative order.
	 */
	private static final Comparator<SearchItem> exploreCountComparator = new Comparator<SearchItem>() {
		@Override
		public int compare(SearchItem o1, SearchItem o2) {
			return o1.getExploreCount() > o2.getExploreCount() ? -1 : o1.getExploreCount() < o2.getExploreCount() ? 1 : 0;
		}
	};
	/**
	 * Parses bookmarkDate as a long and puts the largest (newest) value first. A date string that
	 * is not a valid long throws NumberFormatException out of Collections.sort.
	 */
	private static final Comparator<SearchItem> bookmarkDateComparator = new Comparator<SearchItem>() {
		Collator comparator = Collator.getInstance();

		@Override
		public int compare(SearchItem o1, SearchItem o2) {
			return Long.parseLong(o1.getBookmarkDate()) > Long.parseLong(o2.getBookmarkDate()) ? -1 : Long.parseLong(o1.getBookmarkDate()) < Long.parseLong(o2.getBookmarkDate()) ? 1 : 0;
		}
	};
	/**
	 * Rebuilt by showAreaDialog each time; the click listener reads the chosen index from it.
	 */
	private String[] areaNames;											// 지역 리스트
	private AlertDialog.Builder areaDialogBuilder;
	/**
	 * Backing list of the current adapter. setupListView and adapterHandler each replace it with a
	 * new empty list and a new adapter built over it, so rows must be added only after the latest
	 * rebuild.
	 */
	private ArrayList<SearchItem> items;			// 최근검색어 , 즐겨찾기 elements
	/**
	 * Scratch list filled while the cursor is read. Both loaders copy it into items in reverse, so
	 * the row read last from the cursor comes first.
	 */
	private ArrayList<SearchItem> recentItems;
	private Toast toast;													// 토스트 메시지
	private Context context;
	private Activity activity;
	private View rootView;
	private InputMethodManager inputMethodManager;
	/**
	 * Set when a list of spoken phrases is shown; the next click on a row that has coordinates
	 * searches its address text and clears the flag.
	 */
	private boolean voiceResultMode;
	/**
	 * Set when the database cursor is null; onItemClicked then ignores clicks on coordinate rows
	 * while searchName is null.
	 */
	private boolean latelyExploreMode;
	private ArrayList<String> voiceResults;
	private boolean gpsSearch;
	private String listType;
	/**
	 * Built from a HashSet, so duplicate phrases are removed and the order no longer follows the
	 * recognizer's ranking.
	 */
	ArrayList<String> uniqueVoiceResults;
	/**
	 * Set by openItemPopup and read by deleteSelectedItem, so the popup must be opened for the row
	 * before delete runs.
	 */
	private int selectedPosition;										// 선택된 행 번호(스와이프용)
	private DebugLog logger;
	/**
	 * These three fields hold the last values passed to saveActivityResult, for readers that run
	 * after updateLayout(9).
	 */
	private int activityRequestCode;
	private int activityResultCode;
	private Intent activityResultIntent;
	private SearchItem selectedItem;								// 선택된 리스트뷰 아이템
	private SlinkPreferences preferences;
	private boolean voiceReady = false;

	/**
	 * Built without an explicit looper, so it uses the looper of the thread that constructs the
	 * fragment. Worker threads post list reloads and setupListView through it.
	 */
	Handler mainHandler = new Handler();

	public Handler areaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String area = (String) msg.obj;
		}
	};

	/*************************************
	 * This is adapterHandler            *
	 * 검색 결과용 리스트/어댑터 재생성  *
	 *************************************/
	public Handler adapterHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Ignores msg.what. It gives the list a new empty items list and an adapter in mode 0
			// (setupListView uses 10), and does not register the click or swipe listeners again.
			listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);
			items = new ArrayList<SearchItem>();
			recentItems = new ArrayList<SearchItem>();
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview, items, 0);
			} else {
				adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, items, 0);
			}
			listView.setAdapter(adapter);
		}
	};

	/*************************************
	 * This is toastHandler              *
	 * 토스트 메시지 처리하는 핸들러     *
	 *************************************/
	public Handler toastHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Maps msg.what 1 to 14 to a string resource and drops any other code. Both country
			// branches use the same mapping, so codes 2, 7 and 9 show one text and 3 and 8
			// another.
			String msgString;

			if (SlinkFlags.country == SlinkFlags.KOREA) {
				if (msg.what == 1) {
					msgString = context.getResources().getString(R.string.enter_the_name);
				} else if (msg.what == 2) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 3) {
					msgString = context.getResources().getString(R.string.app_date_download);
				} else if (msg.what == 4) {
					msgString = context.getResources().getString(R.string.no_result);
				} else if (msg.what == 5) {
					msgString = context.getResources().getString(R.string.internet_instability);
				} else if (msg.what == 6) {
					msgString = context.getResources().getString(R.string.gps_check);
				} else if (msg.what == 7) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 8) {
					msgString = context.getResources().getString(R.string.app_date_download);
				} else if (msg.what == 9) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 10) {
					msgString = context.getResources().getString(R.string.activity_not_found);
				} else if (msg.what == 11) {
					msgString = context.getResources().getString(R.string.voice_result);
				} else if (msg.what == 12) {
					msgString = context.getResources().getString(R.string.voice_no_result);
				} else if (msg.what == 13) {
					msgString = context.getResources().getString(R.string.voice_cancel);
				} else if (msg.what == 14) {
					msgString = context.getResources().getString(R.string.gps_fail);
				} else {
					return;
				}
			} else {
				if (msg.what == 1) {
					msgString = context.getResources().getString(R.string.enter_the_name);
				} else if (msg.what == 2) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 3) {
					msgString = context.getResources().getString(R.string.app_date_download);
				} else if (msg.what == 4) {
					msgString = context.getResources().getString(R.string.no_result);
				} else if (msg.what == 5) {
					msgString = context.getResources().getString(R.string.internet_instability);
				} else if (msg.what == 6) {
					msgString = context.getResources().getString(R.string.gps_check);
				} else if (msg.what == 7) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 8) {
					msgString = context.getResources().getString(R.string.app_date_download);
				} else if (msg.what == 9) {
					msgString = context.getResources().getString(R.string.internet_connect_please);
				} else if (msg.what == 10) {
					msgString = context.getResources().getString(R.string.activity_not_found);
				} else if (msg.what == 11) {
					msgString = context.getResources().getString(R.string.voice_result);
				} else if (msg.what == 12) {
					msgString = context.getResources().getString(R.string.voice_no_result);
				} else if (msg.what == 13) {
					msgString = context.getResources().getString(R.string.voice_cancel);
				} else if (msg.what == 14) {
					msgString = context.getResources().getString(R.string.gps_fail);
				} else {
					return;
				}
			}
			Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
		}
	};

	/****************************************************
	 * This is hideKeyboardHandler                      *
	 * 키보드 숨김(액션을 동시에 진행하기 위해 사용)    *
	 ****************************************************/
	public Handler hideKeyboardHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs for any message. The keyboard is always hidden, but updateLayout(8) and the
			// baiduSearchDone reset happen only when searchResults is not null.
			inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);//키보드 감추기
			if(searchResults == null){
				return;
			}
			SmartSearchMainActivity.instance.updateLayout(8);
			baiduSearchDone = false;
		}
	};

	/************************************************
	 * This is searchIconHandler                    *
	 * 검색창 버튼 눌렀을때 백그라운드 변경 핸들러  *
	 ************************************************/
	public Handler searchIconHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Drawable drawable;

			// Message 1 toggles on the stored LIST_TYPE. "SEARCH_LIST" loads the favorites list
			// and stores "DESTINATION_LIST" at the end of the method. "DESTINATION_LIST" loads
			// recent searches and stores "SEARCH_LIST". Any other stored value does nothing.
			if(msg.what == 1){
				listType = SmartSearchMainActivity.prefStore.getString2("LIST_TYPE");
				if(listType.equals("SEARCH_LIST")){
					drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
					SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경
					loadDbToListView(false);
				}else if(listType.equals("DESTINATION_LIST")){
					drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
					SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경
					latelyExploreSearchDBToListView();

					SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "SEARCH_LIST");//최근검색어 설정
					return;
				}else{
					return;
				}
			}
			else if(msg.what == 2){//최근검색어 모드로 전환
				drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
				SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경
				latelyExploreSearchDBToListView();

				SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "SEARCH_LIST");//최근검색어 설정
				return;
			}
			else if(msg.what == 3){//즐겨찾기 데이터를 다시 불러온다
				drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
				SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경
				loadDbToListView(false);
			}
			else if(msg.what == 4){
				drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
				SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경

				SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "SEARCH_LIST");//최근검색어 설정
				return;
			}
			else if(msg.what == 5){
				drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
				SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);//돋보기 아이콘으로 변경
			}else{
				return;
			}
			// Reached only from message 1 with "SEARCH_LIST", message 3 and message 5. Messages 2
			// and 4 return early after storing "SEARCH_LIST". Unknown codes change nothing.
			SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "DESTINATION_LIST");//즐겨찾기 설정
		}
	};

	/*************************************
	 * This is resultHandler             *
	 * 결과값 처리하는 핸들러            *
	 *************************************/
	public Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 resets the poll flag and resultCount and hides the keyboard. Message 2
			// reloads the favorites. Message 3 replaces the list with a single no_city row. Other
			// codes are ignored.
			if (msg.what == 1) {
				baiduSearchDone = false;
				resultCount = 0;
				inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
			}else if(msg.what == 2){
				baiduSearchDone = false;
				loadDbToListView(false);
			}else if(msg.what == 3){
				baiduSearchDone = false;
				items.removeAll(items);
				resultCount = 0;

				inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					// Both branches add the same no_city row. Its empty latitude makes
					// onItemClicked treat it as a placeholder and ignore clicks.
					items.add(new SearchItem(context.getResources().getString(R.string.no_city), "", "", "", "", "", 0, "", ""));
				}else{
					items.add(new SearchItem(context.getResources().getString(R.string.no_city), "", "", "", "", "", 0, "", ""));
				}

				Message msg1 = Message.obtain();
				msg1.what = 1;
				refreshHandler.sendMessage(msg1);
			}
		}
	};

	public Handler loadingHandler;
	public Handler noResultHandler;
	BookmarkList.Callback searchListener;
	public Handler refreshHandler;
	public Handler voiceHandler;
	public Handler backHandler;

	/**
	 * The remaining handlers are created here rather than in field initializers, and each is bound
	 * to the main looper so worker threads can send to them.
	 */
	public BookmarkSearchFragment2() {
		super();

		// 음성인식 요청 핸들러
		voiceHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Request code 1234 marks a voice search for onActivityResult. If no
					// recognizer activity exists, VoiceSearchFailPopup is started instead, in a
					// new task.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					String strLangPromt;               //입력 과정에 보여줄 문구
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						strLangPromt = context.getResources().getString(R.string.voice_tel);
					} else {
						strLangPromt = context.getResources().getString(R.string.voice_tel);
					}
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, strLangPromt);
					startActivityForResult(intent, 1234);
				} catch (ActivityNotFoundException e) {
					Intent i = new Intent(context, VoiceSearchFailPopup.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		};

		/*************************************
		 * This is loadingHandler            *
		 * 로딩창 처리하는 핸들러            *
		 *************************************/
		loadingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Requires setupSearchBox to have created loadingDialog. Dismiss (message 2)
					// checks for null and only logs when the dialog is missing.
					loadingDialog.show();
				} else if (msg.what == 2) {
					if(loadingDialog != null) {
						loadingDialog.dismiss();
						logger.print("다이얼로그 없어져라");
					}else{
						logger.print("어쩌냐;;;");
					}
				}
			}
		};

		noResultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						Toast.makeText(context, context.getResources().getString(R.string.no_result), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.no_result), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// An anonymous Callback with no overridden methods, handed to the BookmarkList constructor
		// in onCreateView.
		searchListener = new BookmarkList.Callback() {};

		/*************************************
		 * This is refreshHandler            *
		 * 새로고침 핸들러                   *
		 *************************************/
		refreshHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Ignores msg.what and redraws whichever adapter is current. Code running off the
				// main thread sends here instead of calling notifyDataSetChanged itself.
				adapter.notifyDataSetChanged();
			}
		};

		backHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Puts searchName back into the shared search box.
				SmartSearchMainActivity.searchInput.setText(searchName);
			}
		};
	}

	/*************************************
	 * 전체삭제 처리                     *
	 *************************************/
	private void resetAllDatabase() {
		// Runs on the worker thread started by resetAfterDelay. The reserved destination is
		// cleared, and the recent destinations (explore 2) go back to explore 1.
		preferences.setReserve(false);
		preferences.setReserveName("");
		preferences.setReserveAddr("");
		preferences.setReserveTel("");
		preferences.setReserveLon("");
		preferences.setReserveLat("");
		// Reset order matters: resetExplore changes the rows, syncBookmarks runs next, and then
		// the reset is forwarded to the controller.
		SmartSearchMainActivity.bookmarkDb.resetExplore();
		SmartSearchMainActivity.instance.syncBookmarks();
		// If there is no controller, one initBookmarkSync attempt is made. When the controller is
		// still null afterwards, the reset is applied locally but not forwarded.
		ActivityController controller = SmartSearchMainActivity.controller;
		if (controller == null) {
			SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
			if (mainActivity != null) {
				mainActivity.initBookmarkSync();
				controller = SmartSearchMainActivity.controller;
				if (controller != null) {
					controller.forwardReset();
				}
			}
		} else {
			controller.forwardReset();
		}
		// The list reload and selection reset are posted to the main thread because this method runs off it.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loadDbToListView(false);
				adapter.setSelectedPosition(-1, true);
			}
		});
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
		// Message 2 dismisses the dialog that resetAfterDelay showed before sleeping.
		Message msg1 = Message.obtain();
		msg1.what = 2;
		loadingHandler.sendMessage(msg1);
		// The flag set by startDeleteAll is cleared once the messages are queued, which can be
		// before the main thread has reloaded the list.
		SmartSearchMainActivity.deleteAllRunning = false;
	}

	/*************************************
	 * 전체삭제하기 위한 쓰레드          *
	 *************************************/
	private void resetAfterDelay(){
		// Shows the loading dialog, waits 800 ms so it can appear, then runs resetAllDatabase on
		// this worker thread. An interrupted sleep is only printed and the reset still runs.
		new Thread() {
			@Override
			public void run() {
				Message msg1 = Message.obtain();
				msg1.what = 1;
				loadingHandler.sendMessage(msg1);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				resetAllDatabase();
				interrupt();
			}
		}.start();
	}

	/*************************************
	 * This is searchItemAt              *
	 * listview에서 아이템 클릭될때      *
	 *************************************/
	private void searchItemAt(final int position){
		// Waits 500 ms and then reads the row's address on the worker thread. position must still
		// index the same row of items at that moment, or the wrong text is searched or get throws.
		new Thread() {
			@Override
			public void run() {
				logger.print("dialogThread position");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				searchName = items.get(position).getAddress();
				startSearch();
				interrupt();
			}
		}.start();
	}

	/*************************************
	 * This is searchFromKeyboard        *
	 * Edittext에서 키보드로 검색할때 사용 *
	 *************************************/
	private void searchFromKeyboard(){
		// Runs on the caller's thread, the main thread when called from the search box, and blocks
		// it for 500 ms after hiding the keyboard.
		logger.print("dialogThread1");
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);//키보드 감추기
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		resultCount = 0;

		// toString never returns null, so the non-empty test decides whether the text is saved.
		if(SmartSearchMainActivity.searchInput.getText().toString() != null && !SmartSearchMainActivity.searchInput.getText().toString().equals("")){
			// 키보드 검색어를 최근검색어로 저장
			PlaceRecord bookmark = SmartSearchMainActivity.bookmarkDb.findPlace("name", SmartSearchMainActivity.searchInput.getText().toString() + "**");
			if(bookmark != null && (SmartSearchMainActivity.searchInput.getText().toString() + "**").equals(bookmark.name)){
				SmartSearchMainActivity.bookmarkDb.updateBookmarkDate(SmartSearchMainActivity.searchInput.getText().toString() + "**", SmartSearchMainActivity.instance.currentTimeString());
			}else{
				SmartSearchMainActivity.bookmarkDb.insertPlace(SmartSearchMainActivity.searchInput.getText().toString() + "**", SmartSearchMainActivity.searchInput.getText().toString(), "", SmartSearchMainActivity.instance.currentTimeString(), SmartSearchMainActivity.instance.currentTimeString(), "3", "3", SmartSearchMainActivity.instance.currentTimeString(), SmartSearchMainActivity.instance.currentTimeString());
			}
		}

		// When search sync is on, the typed text is forwarded through forwardNotice only if a
		// controller already exists; there is no initBookmarkSync attempt here.
		if(SmartSearchMainActivity.searchSyncEnabled){
			logger.print("MainActivity.m_BookmarkInfo.searchkAdd send");
			ActivityController controller = SmartSearchMainActivity.controller;
			if(controller != null){
				controller.forwardNotice(SmartSearchMainActivity.searchInput.getText().toString());
			}
		}
		// resultCount was set to 0 above, so startSearch will take the fresh total and show the
		// results.
		searchName = SmartSearchMainActivity.searchInput.getText().toString();
		startSearch();
		logger.print("IME_ACTION_SEARCH");
	}

	/*************************************
	 * This is loadMoreAfterDelay        *
	 * 더보기 쓰레드                     *
	 *************************************/
	private void loadMoreAfterDelay(){
		// Waits 500 ms and then calls loadMoreResults, which starts its own thread; this thread
		// ends right after.
		new Thread() {
			@Override
			public void run() {
				logger.print("dialogThread2");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				loadMoreResults();
				interrupt();
			}
		}.start();
	}

	/**
	 * Converts density-independent pixels with the current display metrics and truncates; for
	 * example 60 dp at density 2.0 gives 120 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Maps a full region name to the short label shown in areaTextView, for example "충청북도" → "충북".
	 * "" becomes "전국". Unknown names return null, and onCreateView falls back for them. The
	 * argument must not be null.
	 */
	private String normalizeArea(String selectedArea2) {

		if(selectedArea2.equals("")){
			return "전국";
		}else if(selectedArea2.equals("전국")){
			return "전국";
		}else if(selectedArea2.equals("내주변")){
			return "내주변";
		}else if(selectedArea2.equals("서울특별시")){
			return "서울시";
		}else if(selectedArea2.equals("부산광역시")){
			return "부산시";
		}else if(selectedArea2.equals("대구광역시")){
			return "대구시";
		}else if(selectedArea2.equals("인천광역시")){
			return "인천시";
		}else if(selectedArea2.equals("광주광역시")){
			return "광주시";
		}else if(selectedArea2.equals("대전광역시")){
			return "대전시";
		}else if(selectedArea2.equals("울산광역시")){
			return "울산시";
		}else if(selectedArea2.equals("세종특별자치시")){
			return "세종시";
		}else if(selectedArea2.equals("경기도")){
			return "경기도";
		}else if(selectedArea2.equals("강원도")){
			return "강원도";
		}else if(selectedArea2.equals("충청북도")){
			return "충북";
		}else if(selectedArea2.equals("충청남도")){
			return "충남";
		}else if(selectedArea2.equals("전라북도")){
			return "전북";
		}else if(selectedArea2.equals("전라남도")){
			return "전남";
		}else if(selectedArea2.equals("경상북도")){
			return "경북";
		}else if(selectedArea2.equals("경상남도")){
			return "경남";
		}else if(selectedArea2.equals("제주특별자치도")){
			return "제주도";
		}else{
			return null;
		}
	}

	/******************************************************
	 * This is loadMoreResults                            *
	 * 아래로 슬라이드했을때 더보기 기능                  *
	 ******************************************************/
	private void loadMoreResults(){
		new Thread() {
			@Override
			public void run() {
				// Each call moves the offset forward by one page of 10. Above 1000 it wraps to 1
				// and only dismisses the dialog; for example 995 → 1005 → 1, with no search.
				Message msg = Message.obtain();
				msg.what = 1;
				loadingHandler.sendMessage(msg);

				moreSearchIndex += 10;
				logger.print("m_MoreSearchIndex : " + moreSearchIndex);
				if(moreSearchIndex > 1000){
					moreSearchIndex = 1;
					loadingHandler.sendEmptyMessage(2);
					return;
				}
				if(selectedArea == null){
					selectedArea = "전국";
				}

				// Non-KOREA path: OnSave starts the lookup, then the loop polls baiduSearchDone
				// every 100 ms. subCount stops at 70, so the wait lasts about 7 seconds.
				if (SlinkFlags.country != SlinkFlags.KOREA) {
					baiduSearcher.OnSave(defaultCity, searchName);

					int subCount = 0;
					boolean received = false;
					do {
						if(baiduSearchDone){
							logger.print("moreSearchThread() m_BaiduSearchFlag == true");
							Message msg1 = Message.obtain();
							msg1.what = 1;
							// A rebuild is queued before the new page is appended, so the adapter
							// that is shown is backed by a new, empty items list.
							adapterHandler.sendMessage(msg1);

							ArrayList<SearchResult> temp = baiduSearcher.getItems();
							if(temp == null){
								loadingHandler.sendEmptyMessage(2);
								return;
							}
							// A null page or one with more than 20 entries only dismisses the
							// dialog and returns, and nothing is appended to searchResults.
							if(temp.size() > 20){
								loadingHandler.sendEmptyMessage(2);
								return;
							}
							for(int i = 0; i < temp.size(); i++){
								searchResults.add(temp.get(i));
							}
							received = true;
							break;
						}
						try {
							Thread.sleep(100);
							subCount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (subCount != 70);

					// On timeout the toast depends on networkError, then the result reset,
					// keyboard hide and dialog dismiss are queued in that order. The other
					// screen's menuHandler is notified only if that fragment exists.
					if(!received){
						logger.print("7초동안 응답없음");

						if(!networkError){
							Message msg1 = Message.obtain();
							msg1.what = 5;
							toastHandler.sendMessage(msg1);
						}else{
							Message msg2 = Message.obtain();
							msg2.what = 4;
							toastHandler.sendMessage(msg2);

							BookmarkSearchFragment fragment = BookmarkSearchFragment.instance;
							if(fragment != null){ // 로딩창이 있는상태에서 검색화면을 지우는 경우에 에러가 발생하는것을 막음
								fragment.reloadRecentSearches(false);
							}
						}

						Message msg2 = Message.obtain();
						msg2.what = 1;
						resultHandler.sendMessage(msg2);

						Message msg3 = Message.obtain();
						msg3.what = 1;
						hideKeyboardHandler.sendMessage(msg3);

						Message msg4 = Message.obtain();
						msg4.what = 2;
						loadingHandler.sendMessage(msg4);

						if(BookmarkSearchFragment.instance != null){
							Message msg5 = Message.obtain();
							msg5.what = 1;
							BookmarkSearchFragment.instance.menuHandler.sendMessage(msg5);
						}
						interrupt();
						return;
					}
				} else {
					Message msg1 = Message.obtain();
					msg1.what = 1;
					loadingHandler.sendMessage(msg1);

					if(moreSearchIndex > 1000){
						moreSearchIndex = 1;
						return;
					}
					// setupListView touches views, so it is posted to the main thread. It replaces
					// items and adapter while this thread goes on searching.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							setupListView();
						}
					});
					if(selectedArea == null){
						selectedArea = "전국";
					}

					logger.print("m_MoreSearchIndex : " + moreSearchIndex);
					int result;
					// The query depends on the area. "전국" searches the name alone. "내주변" searches
					// only when gpsArea is "전국" and otherwise yields 0. Any other area is prefixed
					// with no separator, for example "부산시" + "cafe" → "부산시cafe". Pages hold 10
					// entries.
					if(selectedArea.equals("전국")){
						result = addressSearcher.search((byte) 0xb0, searchName, (byte) 1, 10, moreSearchIndex+1);
					}else if(selectedArea.equals("내주변")){
						if(gpsArea != null && gpsArea.equals("전국")){
							gpsSearch = false;
							result = addressSearcher.search((byte) 0xb0, searchName, (byte) 1, 10, moreSearchIndex+1);
							logger.print("내주변 전국검색(gps안켜짐) : " + searchName);
						}else{
							result = 0;
						}
					}else{
						result = addressSearcher.search((byte) 0xb0, selectedArea + searchName, (byte) 1, 10, moreSearchIndex+1);
					}
					ArrayList<SearchResult> temp = null;
					// Only result code 1 counts as success. Any other code leaves temp null and
					// sets noMoreResults.
					if (result == 1) {
						temp = addressSearcher.getResults();
					}

					if (temp == null) {
						SmartSearchMainActivity.noMoreResults = true;
					} else {
						for (int i = 0; i < temp.size(); i++) {
							searchResults.add(temp.get(i));
						}
						// On success resultCount takes the searcher's total, not the number of
						// rows appended so far.
						resultCount = addressSearcher.getTotal();
						inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
					}
				}

				// Shared ending of the KOREA path and of a non-KOREA page that arrived in time:
				// queue the keyboard hide, which also updates the layout because searchResults is
				// set, then dismiss the dialog.
				Message msg1 = Message.obtain();
				msg1.what = 1;
				hideKeyboardHandler.sendMessage(msg1);

				Message msg2 = Message.obtain();
				msg2.what = 2;
				loadingHandler.sendMessage(msg2);
				interrupt();
			}
		}.start();
	}

	/*************************************
	 * The body of startSearch           *
	 * 서치 쓰레드 구현부분 - 검색       *
	 *************************************/
	private void startSearch(){
		new Thread() {
			@Override
			public void run() {
				// listPosition is reset so that a later loadMoreIfNeeded counts rows from the new
				// result list.
				listPosition = 1;
				searchRunning = false;

				if(selectedArea == null){
					selectedArea = "전국";
				}

				// Only "", one space and two spaces are rejected here and get toast 1; this path
				// then falls through to the dismiss at the end. The search box itself rejects any
				// whitespace-only text before this runs.
				if(searchName.equals("") || searchName.equals(" ") || searchName.equals("  ")) {
					Message msg = Message.obtain();
					msg.what = 1;
					toastHandler.sendMessage(msg);
				}else if (SlinkFlags.country == SlinkFlags.KOREA) {
					moreSearchIndex = 0;
					logger.print("Search//////");
					int res;
					if(selectedArea.equals("전국")){
						// For "전국", code 4 shows toast 7 and stops at once. For other areas a code
						// 4 is handled only after the fallback checks below.
						res = addressSearcher.search((byte) 0xb0, searchName, (byte) 0, 10, 0);
						if(res == 4){
							Message msg = Message.obtain();
							msg.what = 7;
							toastHandler.sendMessage(msg);

							Message msg1 = Message.obtain();
							msg1.what = 2;
							loadingHandler.sendMessage(msg1);
							return;
						}
						logger.print("전국검색 : " + searchName);
					}else{
						// Unlike loadMoreResults, an area query puts a space between the area and
						// the name, for example "부산시 cafe".
						res = addressSearcher.search((byte) 0xb0, selectedArea + " " + searchName, (byte) 0, 10, 0);
					}

					// Code 1 takes the results, and shows them only if resultCount was still 0.
					// Otherwise the address search runs when the previous searchResults is null or
					// empty, or when the code is 2. Any remaining code takes getResults through
					// the last branch.
					boolean showResults = false;
					if (res == 1){
						searchResults = addressSearcher.getResults();
						if(resultCount == 0){
							resultCount = addressSearcher.getTotal();
							showResults = true;
						}
					}else if(searchResults == null || searchResults.size() == 0 || res == 2){
						// 결과가 없으면 주소검색으로 전환
						ArrayList<SearchResult> addressResults = addressSearcher.searchAddress(searchName);
						for(int i = 0; i < addressResults.size(); i++){
							logger.print("주소검색 getAddress " + (i+1) + "번째 : " + addressResults.get(i).getAddress());
							logger.print("주소검색 getLatitude " + (i+1) + "번째 : " + addressResults.get(i).getLatitude());
							logger.print("주소검색 getLongitude " + (i+1) + "번째 : " + addressResults.get(i).getLongitude());
						}

						// An address search with no hits dismisses the dialog, shows the no-result
						// toast and reloads the other screen's recent searches.
						if(addressResults.size() == 0){
							logger.print("address.size() == 0");
							Message msg1 = Message.obtain();
							msg1.what = 2;
							loadingHandler.sendMessage(msg1);

							Message msg = Message.obtain();
							msg.what = 1;
							noResultHandler.sendMessage(msg);

							BookmarkSearchFragment fragment = BookmarkSearchFragment.instance;
							if(fragment != null){
								fragment.reloadRecentSearches(false);
							}
							return;
						}
						// resultCount becomes the number of address hits, because the address
						// search reports no separate total.
						searchResults = addressResults;
						resultCount = addressResults.size();
						showResults = true;
					}else{
						// If resultCount was 0 it takes the total and returns without rebuilding
						// the adapter. If resultCount was already set, it goes on to the checks
						// below.
						searchResults = addressSearcher.getResults();
						if(resultCount == 0){
							resultCount = addressSearcher.getTotal();
							inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
							Message msg = Message.obtain();
							msg.what = 2;
							loadingHandler.sendMessage(msg);
							return;
						}
					}

					// Results to show: the adapter rebuild is queued first, then the keyboard
					// hide, which triggers updateLayout(8), then the dialog dismiss.
					if(showResults){
						inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);

						Message msg0 = Message.obtain();
						msg0.what = 1;
						adapterHandler.sendMessage(msg0);

						Message msg1 = Message.obtain();
						msg1.what = 1;
						hideKeyboardHandler.sendMessage(msg1);

						Message msg2 = Message.obtain();
						msg2.what = 2;
						loadingHandler.sendMessage(msg2);
						return;
					}

					// A network code that got this far puts an internet_fail row into items and
					// shows toast 9. This row uses the eight-argument SearchItem constructor.
					if(res == 4){// 네트워크가 제대로 연결이 안되어있을시
						items.add(new SearchItem(context.getResources().getString(R.string.internet_fail), context.getResources().getString(R.string.internet_fail), "", "", "", "", "", ""));

						Message msg1 = Message.obtain();
						msg1.what = 9;
						toastHandler.sendMessage(msg1);

						inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
						Message msg2 = Message.obtain();
						msg2.what = 2;
						loadingHandler.sendMessage(msg2);
						return;
					}

					// An empty result list ends like an empty address search: the dialog is
					// dismissed, the no-result toast is shown and recent searches are reloaded.
					if(searchResults.size() == 0){
						Message msg1 = Message.obtain();
						msg1.what = 2;
						loadingHandler.sendMessage(msg1);

						Message msg = Message.obtain();
						msg.what = 1;
						noResultHandler.sendMessage(msg);

						BookmarkSearchFragment fragment = BookmarkSearchFragment.instance;
						if(fragment != null){
							fragment.reloadRecentSearches(false);
						}
						return;
					}
					Message msg1 = Message.obtain();
					msg1.what = 1;
					hideKeyboardHandler.sendMessage(msg1);

					Message msg2 = Message.obtain();
					msg2.what = 2;
					loadingHandler.sendMessage(msg2);
					interrupt();
					return;
				}else{
					// Non-KOREA first search: OnRemove starts the lookup, and the loop below waits
					// up to 70 × 100 ms for baiduSearchDone.
					baiduSearcher.OnRemove(defaultCity, searchName);
					int count = 0;
					do {
						if(baiduSearchDone){
							Message msg1 = Message.obtain();
							msg1.what = 1;
							adapterHandler.sendMessage(msg1);

							logger.print("네이버 searchName : " + searchName);
							searchResults = baiduSearcher.getItems();
							// With resultCount 0, which is the case after a keyboard search, the
							// result size decides. Non-zero finishes normally; zero shows toast 4
							// and reloads recent searches. A search started from a list row or a
							// voice phrase does not reset resultCount, so it takes the branch
							// below.
							if(resultCount == 0){
								resultCount = searchResults.size();

								if(resultCount != 0){
									inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
									Message msg2 = Message.obtain();
									msg2.what = 1;
									hideKeyboardHandler.sendMessage(msg2);

									Message msg3 = Message.obtain();
									msg3.what = 2;
									loadingHandler.sendMessage(msg3);
									interrupt();
									return;
								}
								Message msg3 = Message.obtain();
								msg3.what = 2;
								loadingHandler.sendMessage(msg3);

								Message msg4 = Message.obtain();
								msg4.what = 4;
								toastHandler.sendMessage(msg4);

								BookmarkSearchFragment fragment = BookmarkSearchFragment.instance;
								if(fragment != null){
									fragment.reloadRecentSearches(false);
								}
								interrupt();
								return;
							}
							// When resultCount was already set, paging restarts at 1, and an empty
							// list clears the state through resultHandler message 1.
							moreSearchIndex = 1;

							logger.print("naver result : " + searchResults.size());
							if(searchResults.size() == 0){
								Message msg3 = Message.obtain();
								msg3.what = 1;
								resultHandler.sendMessage(msg3);

								Message msg4 = Message.obtain();
								msg4.what = 2;
								loadingHandler.sendMessage(msg4);
								interrupt();
								return;
							}
							// 결과가 있으면 검색을 끝낸다
							Message msg5 = Message.obtain();
							msg5.what = 1;
							hideKeyboardHandler.sendMessage(msg5);

							Message msg6 = Message.obtain();
							msg6.what = 2;
							loadingHandler.sendMessage(msg6);
							interrupt();
							return;
						}
						try {
							Thread.sleep(100); //딜레이 0.1초
							count++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (count != 70);

					// Reached only when 70 polls passed without baiduSearchDone.
					logger.print("7초동안 응답없음");

					if(!networkError){
						Message msg1 = Message.obtain();
						msg1.what = 5;
						toastHandler.sendMessage(msg1);
					}else{
						Message msg2 = Message.obtain();
						msg2.what = 4;
						toastHandler.sendMessage(msg2);

						BookmarkSearchFragment fragment = BookmarkSearchFragment.instance;
						if(fragment != null){
							fragment.reloadRecentSearches(false);
						}
					}
					// Cleared here so the next timeout starts from the non-network toast unless
					// the flag is set again.
					networkError = false;

					Message msg = Message.obtain();
					msg.what = 1;
					resultHandler.sendMessage(msg);

					Message msg1 = Message.obtain();
					msg1.what = 2;
					loadingHandler.sendMessage(msg1);

					if(BookmarkSearchFragment.instance != null){
						Message msg2 = Message.obtain();
						msg2.what = 1;
						BookmarkSearchFragment.instance.menuHandler.sendMessage(msg2);
					}
					interrupt();
					return;
				}
				// Reached only from the blank-name branch, because both search branches return; it
				// dismisses the dialog that the caller showed.
				inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);

				Message msg1 = Message.obtain();
				msg1.what = 2;
				loadingHandler.sendMessage(msg1);
			}
		}.start();
	}

	/*************************************
	 * This is startVoiceRecognitionActivity *
	 * 음성커맨드 요청                   *
	 *************************************/
	private void startVoiceRecognitionActivity() {
		// Request code 5678 marks the command recognizer. onActivityResult relaunches it after a
		// cancel until backPressCount reaches 3.
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); //음성인식기에 보낼 Intent action추가
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			String strLangPromt;               //입력 과정에 보여줄 문구를 저장할 변수
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				strLangPromt = "'음성커맨드' 를 말씀해주세요       (위로, 아래로, 선택, 종료)";
			} else {
				strLangPromt = "영문 '음성커맨드' 를 말씀해주세요       (위로, 아래로, 선택, 종료)";
			}
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, strLangPromt);
			startActivityForResult(intent,5678);
		}catch (ActivityNotFoundException e) {
			Intent intent2 = new Intent(context, VoiceSearchFailPopup.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}

	/**
	 * Sets explore to "1" for the row found by name and second key, then syncs. The label goes to
	 * the controller after one initBookmarkSync attempt, and is silently skipped if there is no
	 * activity or controller.
	 */
	public void updateBookmark(String name, String longitude) {
		SmartSearchMainActivity.bookmarkDb.markExplored(name, "1", longitude);
		SmartSearchMainActivity.instance.syncBookmarks();
		ActivityController controller = SmartSearchMainActivity.controller;
		if(controller == null){
			SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
			if(mainActivity == null){
				return;
			}
			mainActivity.initBookmarkSync();
			controller = SmartSearchMainActivity.controller;
			if(controller == null){
				return;
			}
		}
		controller.forwardLabel(name);
	}

	/*************************************
	 * 선택된 아이템 삭제                *
	 *************************************/
	public void deleteSelectedItem() {
		// A row counts as the reserved destination only when its name, longitude and latitude all
		// match the stored reservation; only then is the reservation cleared.
		if (adapter.getItem(selectedPosition).getName().equals(preferences.getReserveName()) && adapter.getItem(selectedPosition).getLongitude().equals(preferences.getReserveLon()) && adapter.getItem(selectedPosition).getLatitude().equals(preferences.getReserveLat())) {
			// 예약된 목적지이면 예약 정보도 지운다
			preferences.setReserve(false);
			preferences.setReserveName("");
			preferences.setReserveAddr("");
			preferences.setReserveTel("");
			preferences.setReserveLon("");
			preferences.setReserveLat("");
			logger.print("예약삭제 22");
		}
		// Exceptions while updating or notifying the adapter are printed and swallowed, so the
		// list is still reloaded afterwards.
		try {
			String name;
			String longitude;
			// With useLongitudeKey set, the row's longitude is the second argument; otherwise the
			// name fills both arguments.
			if (!SmartSearchMainActivity.useLongitudeKey) {
				name = adapter.getItem(selectedPosition).getName();
				longitude = adapter.getItem(selectedPosition).getName();
			} else {
				name = adapter.getItem(selectedPosition).getName();
				longitude = adapter.getItem(selectedPosition).getLongitude();
			}
			updateBookmark(name, longitude);
			adapter.onItemSet(adapter.getItem(selectedPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Selection index -1 clears the highlight after the reload.
		loadDbToListView(false);
		adapter.setSelectedPosition(-1, true);
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	public void openItemPopup(int position, ListView view) {
		// The row index and name are saved in fields before Popup opens, so whatever the popup
		// triggers, such as deleteSelectedItem, acts on that row.
		this.selectedPosition = position;
		selectedName = adapter.getItem(position).getName();
		Intent intent = new Intent(context, Popup.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * These getters return whatever saveActivityResult stored last; the values stay until the next
	 * call.
	 */
	public Intent getActivityResultIntent() {
		return this.activityResultIntent;
	}

	public int getActivityRequestCode() {
		return this.activityRequestCode;
	}

	public int getActivityResultCode() {
		return this.activityResultCode;
	}

	/*************************************
	 * This is playInfoSound             *
	 * 인포 사운드 플레이 함수           *
	 *************************************/
	public void playInfoSound() {
		// The completion listener releases the player, so each call makes its own player and frees
		// it when the sound ends.
		MediaPlayer player = MediaPlayer.create(context, R.raw.info);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/*************************************
	 * This is showAreaDialog            *
	 * 지역 검색용 다이얼로그            *
	 *************************************/
	public void showAreaDialog() {
		// Offers only "전국" and "내주변". A click updates the static selectedArea and sends it through
		// instance.areaHandler; the choice is not written to the "AREA" preference here.
		areaDialogBuilder = new AlertDialog.Builder(context);

		areaNames = new String[2];

		areaNames[0] = "전국";
		areaNames[1] = "내주변";

		areaDialogBuilder.setTitle("selection of an area");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, areaNames);
		areaDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int item) {
				selectedArea = areaNames[item];

				Message msg1 = Message.obtain();
				msg1.obj = selectedArea;
				instance.areaHandler.sendMessage(msg1);
			}});
		areaDialogBuilder.setCancelable(true);
		areaDialogBuilder.show();
	}

	/*****************************************************
	 * This is setup listview                            *
	 * 리스트뷰 셋업                                     *
	 *****************************************************/
	public void setupListView(){
		// Replaces items and adapter with new ones in mode 10, then registers the menu, touch and
		// scroll listeners on listView.
		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);

		items = new ArrayList<SearchItem>();
		recentItems = new ArrayList<SearchItem>();

		if (SlinkFlags.country == SlinkFlags.KOREA) {
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview, items,10);
		} else {
			adapter = new BookmarkListAdapter(context, R.layout.search_one_custom_listview_china, items,10);
		}
		listView.setAdapter(adapter);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single delete item added by the menu creator in onCreateView. The
				// popup opens unless row 0 is the no_bookmark placeholder or the swiped row is the
				// all_delete row; the KOREA branch also skips rows with a null name or address.
				if (index == 0) {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						if(adapter.getItem(0).getName() != null && adapter.getItem(position).getAddress() != null && !adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_bookmark)) && !adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete))){
							openItemPopup(position, listView);//아이템 클릭은 되고 스와이프는 안되게 한다.
						}
					}else{
						if(!adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_bookmark)) && !adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete))){
							openItemPopup(position, listView);
						}
					}
					lastClickPosition = position;
				}

				return false;
			}
		});

		// Long press checks row 0 against no_destination, where the swipe menu checks no_bookmark.
		// A plain click goes to onItemClicked, and both record lastClickPosition.
		SwipeListener touchListener = new SwipeListener(listView, new SwipeListener.DismissCallback() {

			@Override
			public void onItemLongPress(int position, ListView listView) {
				logger.print("NameSearchView onItemLongClickListener");
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					if(!adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_destination)) && !adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete))){
						openItemPopup(position, listView);
					}
				}else{
					if(!adapter.getItem(0).getName().equals(context.getResources().getString(R.string.no_destination)) && !adapter.getItem(position).getAddress().equals(context.getResources().getString(R.string.all_delete))){
						openItemPopup(position, listView);
					}
				}
				lastClickPosition = position;
			}

			@Override
			public void onItemClick(int position, View view) {
				logger.print("NameSearchView onItemClickListener");
				onItemClicked(position, view);
				lastClickPosition = position;
			}

		}, adapter);
		// The same SwipeListener handles touches and supplies the scroll listener, so swipe state
		// and scrolling are tracked together.
		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.createScrollListener());
	}

	/******************************************************
	 * 상단 키보드 + 돋보기 버튼 셋업                     *
	 ******************************************************/
	public void setupSearchBox() {
		// listType must already be set, as onCreateView does before calling this. Both list types
		// set the same search icon.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);//키보드 숨김

		onAreaSelected(selectedArea);
		if(listType.equals("SEARCH_LIST")){
			Drawable drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
			SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);
		}else if(listType.equals("DESTINATION_LIST")){
			Drawable drawable = context.getResources().getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);
			SmartSearchMainActivity.searchButton.setBackgroundDrawable(drawable);
		}

		listView = (SwipeMenuListView) rootView.findViewById(R.id.listview);

		// loadingHandler's show call depends on this dialog, so no search may start before this
		// method has run.
		loadingDialog = new LoadingDialog(context, "", "", true, false, null);//로딩창 생성
		SmartSearchMainActivity.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				logger.print("onEditorAction");
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					// \p{Space} strips all whitespace, so text like three spaces is rejected here
					// with toast 1 and never reaches startSearch.
					if(SmartSearchMainActivity.searchInput.getText().toString().replaceAll("\\p{Space}", "").equals("")){
						Message msg = Message.obtain();
						msg.what = 1;
						toastHandler.sendMessage(msg);
						inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);//키보드 감추기
					}else{
						startSearchFromActivity(activity);
					}
					return true;
				default:
					logger.print("IME_ACTION_SEARCH default");
					return false;
				}
			}
		});
	}

	public void handleChildNavigation(String name, String tel, String address, String longitude, String latitude) {
		logger.print("하위 버튼  child_navigation name : " + name);

		// The lookup key follows useLongitudeKey: the name, or the longitude string.
		if(!SmartSearchMainActivity.useLongitudeKey){
			bookmarkItem = SmartSearchMainActivity.bookmarkDb.findPlace("name", name);
		}else{
			bookmarkItem = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
		}

		// A new row is inserted only when both name and tel are non-empty, with explore "2" and
		// bookmark "1", which loadDbToListView lists as type 2. An existing row is only marked
		// explore "2".
		if (bookmarkItem == null) {
			if(name != null && tel != null && !name.equals("") && !tel.equals("")){
				SmartSearchMainActivity.bookmarkDb.insertPlace(name, tel, address, longitude, latitude, "2", "1", SmartSearchMainActivity.instance.currentTimeString(), SmartSearchMainActivity.instance.currentTimeString());
			}
		} else {
			SmartSearchMainActivity.bookmarkDb.markExplored(name, "2", longitude);
		}
		bookmarkChanged = true;
		logger.print("바로탐색 send");
	}

	/*************************************
	 * 최근검색어 DB --> 리스트뷰        *
	 *************************************/
	public void latelyExploreSearchDBToListView() {
		// Lists only rows whose explore and bookmark are both "3", which are the saved search
		// words, newest-read first. A null cursor gives a placeholder row; a cursor with no such
		// rows gives showNoRecentSearch.
		logger.print("latelySearchDBToListView");
		InputMethodManager manager = inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		int count = 0;
		manager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
		items.remove(items);
		items.clear();
		recentItems.remove(recentItems);
		recentItems.clear();
		Cursor cursor = SmartSearchMainActivity.bookmarkDb.selectAll();
		if (cursor == null) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				items.add(new SearchItem(context.getResources().getString(R.string.no_recent_search_word), context.getResources().getString(R.string.please_bookmark_add), "", "", "", "", 0, "", ""));
			} else {
				items.add(new SearchItem(context.getResources().getString(R.string.no_recent_search_word), context.getResources().getString(R.string.please_bookmark_add), "", "", "", "", 0, "", ""));
			}
		} else if (cursor.getCount() > 0) {
			// Column indexes are looked up again on every row; a missing column makes getString
			// fail.
			while (cursor.moveToNext()) {
				int addressColumn = cursor.getColumnIndex("address");
				int exploreColumn = cursor.getColumnIndex("explore");
				int bookmarkColumn = cursor.getColumnIndex("bookmark");
				String address = cursor.getString(addressColumn);
				String explore = cursor.getString(exploreColumn);
				String bookmark = cursor.getString(bookmarkColumn);
				// explore, bookmark 모두 "3"이면 최근검색어
				if (explore.equals("3") && bookmark.equals("3")) {
					count++;
					recentItems.add(new SearchItem("", address, "", "", "", "", 0, "", ""));
				}
			}
			// Reversing recentItems puts the row read last from the cursor at the top of the list.
			for (int i = recentItems.size() - 1; i > -1; i--) {
				items.add(recentItems.get(i));
			}
			if (count == 0) {
				showNoRecentSearch();
			}
			cursor.close();
		} else {
			cursor.close();
		}
	}

	public void loadMoreIfNeeded() {
		// A pageCount of 0 counts as 1 so the modulus is never 0. For example pageCount 2 gives
		// 20, so listPosition 20 or 40 fetches more and 0 never does.
		int pages = BookmarkList.pageCount;
		int divisor = pages == 0 ? 1 : pages;
		if (listPosition % (divisor * 10) == 0 && listPosition != 0) {
			logger.print("position 10으로 나눈 나머지가 == 0");
			// Removes the row at listPosition from the other screen's static listItems, not from
			// this fragment's items.
			slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.listItems.remove(listPosition);
			Message msg = Message.obtain();
			msg.what = 1;
			loadingHandler.sendMessage(msg);
			loadMoreAfterDelay();
		}
	}

	public void showNoDestination() {
		// Replaces every row with one no_destination placeholder and queues a redraw;
		// onItemClicked ignores clicks on that placeholder.
		items.removeAll(items);
		inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			items.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 0, "", ""));
		} else {
			items.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 0, "", ""));
		}
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	public void showNoRecentSearch() {
		// Same pattern with the no_recent_search_word placeholder, which has an empty latitude and
		// so is handled as a search word if clicked.
		items.removeAll(items);
		inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			items.add(new SearchItem(context.getResources().getString(R.string.no_recent_search_word), context.getResources().getString(R.string.please_bookmark_add), "", "", "", "", 0, "", ""));
		} else {
			items.add(new SearchItem(context.getResources().getString(R.string.no_recent_search_word), context.getResources().getString(R.string.please_bookmark_add), "", "", "", "", 0, "", ""));
		}
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	/*************************************
	 * 리스트 아이템 클릭 처리           *
	 *************************************/
	public void onItemClicked(int position, View view) {
		// The outer test is false only for a row with an empty latitude whose address is
		// more_result. Every other row first goes through the placeholder checks, which match an
		// empty latitude plus a resource string.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			if (!(selectedItem = items.get(position)).getLatitude().equals("")
					|| !selectedItem.getAddress().equals(context.getResources().getString(R.string.more_result))) {
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_result))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_bookmark))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_destination))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_city))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_sharedlist))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))) {
					logger.print("팝업처리한다.");
					showDeleteAllPopup();
					return;
				}
				// Any other row without coordinates is a search word: its text goes into the
				// search box, the dialog is shown and searchItemAt searches it after 500 ms.
				if (selectedItem.getLatitude().equals("")) {
					// 좌표가 없는 항목은 검색어로 다시 검색
					SmartSearchMainActivity.searchInput.setText(selectedItem.getAddress());
					Message msg = Message.obtain();
					msg.what = 1;
					loadingHandler.sendMessage(msg);
					searchItemAt(position);
					return;
				}
			}
			// Voice mode searches the clicked row's address once and then switches off.
			if (voiceResultMode) {
				logger.print("voiceResult : " + voiceResultMode);
				selectedItem = items.get(position);
				logger.print("voiceResult name : " + selectedItem.getAddress());
				searchName = selectedItem.getAddress();
				SlinkController.instance.sendEvent("음성검색", searchName);
				startSearch();
				voiceResultMode = false;
				return;
			}
			if (latelyExploreMode && searchName == null) {
				logger.print("latelyExlpore true");
				return;
			}
			logger.print("onItemClick position : " + position);
			listPosition = position;
			if (selectedItem.getAddress() == null) {
				return;
			}
			// Falls through to the loading step below only for the "more" row at a non-zero
			// multiple of pageCount × 10, a pageCount of 0 counting as 1. Every other row is selected or ignored here.
			if (!selectedItem.getAddress().equals(context.getResources().getString(R.string.more_result))
					|| position % ((BookmarkList.pageCount == 0 ? 1 : BookmarkList.pageCount) * 10) != 0 || position == 0) {
				// An ordinary row stores its name, address, tel, coordinates and memo in the
				// activity's lastPoi fields and is highlighted. The more_result and all_delete
				// rows do nothing here.
				if (!(selectedItem = items.get(position)).getAddress().equals(context.getResources().getString(R.string.more_result))
						&& !selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))) {
					logger.print("onItemClick position : " + position);
					logger.print("longitude : " + selectedItem.getLongitude());
					logger.print("latitude : " + selectedItem.getLatitude());
					logger.print("명칭 : " + selectedItem.getName());
					SmartSearchMainActivity.lastPoiName = selectedItem.getName();
					SmartSearchMainActivity.lastPoiAddress = selectedItem.getAddress();
					SmartSearchMainActivity.lastPoiTel = selectedItem.getTel();
					SmartSearchMainActivity.lastPoiLongitude = selectedItem.getLongitude();
					SmartSearchMainActivity.lastPoiLatitude = selectedItem.getLatitude();
					SmartSearchMainActivity.poiMemo = selectedItem.getMemo();
					adapter.setSelectedPosition(position, false);
				}
				return;
			}
		} else {
			// Non-KOREA clicks use the same placeholder checks, except that no_sharedlist is
			// matched on the address and opens the delete-all popup.
			if (!(selectedItem = items.get(position)).getLatitude().equals("")
					|| !selectedItem.getAddress().equals(context.getResources().getString(R.string.more_result))) {
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_result))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_bookmark))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_destination))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getName().equals(context.getResources().getString(R.string.no_city))) {
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getAddress().equals(context.getResources().getString(R.string.all_delete))) {
					logger.print("팝업처리한다.");
					showDeleteAllPopup();
					return;
				}
				if (selectedItem.getLatitude().equals("")
						&& selectedItem.getAddress().equals(context.getResources().getString(R.string.no_sharedlist))) {
					logger.print("팝업처리한다.");
					showDeleteAllPopup();
					return;
				}
				if (selectedItem.getLatitude().equals("")) {
					SmartSearchMainActivity.searchInput.setText(selectedItem.getAddress());
					Message msg = Message.obtain();
					msg.what = 1;
					loadingHandler.sendMessage(msg);
					searchItemAt(position);
					return;
				}
			}
			if (voiceResultMode) {
				logger.print("voiceResult : " + voiceResultMode);
				selectedItem = items.get(position);
				logger.print("voiceResult name : " + selectedItem.getAddress());
				searchName = selectedItem.getAddress();
				startSearch();
				voiceResultMode = false;
				return;
			}
			if (latelyExploreMode && searchName == null) {
				logger.print("latelyExlpore true");
				return;
			}
			logger.print("onItemClick position : " + position);
			listPosition = position;
			if (!selectedItem.getAddress().equals(context.getResources().getString(R.string.more_result))
					|| position % ((BookmarkList.pageCount == 0 ? 1 : BookmarkList.pageCount) * 10) != 0 || position == 0) {
				// An ordinary row is only highlighted here. Unlike the KOREA branch, no lastPoi
				// fields are stored and no voice-search event is sent.
				if ((selectedItem = items.get(position)).getAddress().equals(context.getResources().getString(R.string.more_result))) {
					return;
				}
				logger.print("onItemClick position : " + position);
				logger.print("longitude : " + selectedItem.getLongitude());
				logger.print("latitude : " + selectedItem.getLatitude());
				logger.print("명칭 : " + selectedItem.getName());
				adapter.setSelectedPosition(position, false);
				return;
			}
		}
		// 더보기 항목 선택
		logger.print("position 10으로 나눈 나머지가 == 0");
		// The "more" row is removed before the next page is loaded, so new rows are not placed
		// after a leftover more_result row.
		items.remove(position);
		Message msg = Message.obtain();
		msg.what = 1;
		loadingHandler.sendMessage(msg);
		loadMoreAfterDelay();
	}

	public void refreshList() {
		// Reloads the favorites, clears the highlight and queues a redraw.
		loadDbToListView(false);
		adapter.setSelectedPosition(-1, true);
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	public void startSearchFromActivity(Activity activity) {
		// The dialog is shown first, because searchFromKeyboard blocks this thread before the
		// search thread starts.
		Message msg = Message.obtain();
		msg.what = 1;
		loadingHandler.sendMessage(msg);
		searchFromKeyboard();
	}

	/*****************************************
	 * 목적지 설정 + 북마크 등록             *
	 *****************************************/
	public void setDestination(boolean isBookmark, String name, String tel, String address, String longitude, String latitude){
		// Three paths: with a sub socket, the place is stored and may be forwarded to the
		// controller; with a connection and the hotspot on, a location broadcast is sent;
		// otherwise only a bookmark request shows the connect_slink toast.
		if(SocketRegistry.getSubSocket() != null){
			if (preferences.isMirroringPreference()) {
				AvnCommandHandler parser = AvnCommandHandler.instance;
				parser.send(parser.buildCommand((byte) 0xe1));
				Message msg1 = Message.obtain();
				msg1.what = 4;
				SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg1);
			}
			logger.print("하위 버튼  child_navigation name : " + name);

			// A null name skips storing and forwarding even though a sub socket exists.
			if(name != null){
				if(!SmartSearchMainActivity.useLongitudeKey){
					bookmarkItem = SmartSearchMainActivity.bookmarkDb.findPlace("name", name);
				}else{
					bookmarkItem = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
				}
				// Storing follows handleChildNavigation: a new row needs a non-empty name and tel,
				// and an existing row is marked explore "2". The setting_destination toast is
				// shown for bookmark requests either way.
				if (bookmarkItem == null) {
					if(isBookmark){
						toast = Toast.makeText(context, context.getResources().getString(R.string.setting_destination), Toast.LENGTH_SHORT);
						toast.show();
					}
					if(name != null && tel != null && !name.equals("") && !tel.equals("")){
						SmartSearchMainActivity.bookmarkDb.insertPlace(name, tel, address, longitude, latitude, "2", "1", SmartSearchMainActivity.instance.currentTimeString(), SmartSearchMainActivity.instance.currentTimeString());
					}

					bookmarkChanged = true;
					if(SmartSearchMainActivity.controller != null){
						logger.print("바로탐색11 send");
						// When reserve is off, the destination is forwarded only for a bookmark
						// request.
						if(!preferences.isReserve() && !isBookmark){
							return;
						}
					}else{
						SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
						if(mainActivity == null){
							return;
						}
						mainActivity.initBookmarkSync();
						// && binds tighter than ||, so this returns when the controller is still
						// null, or when reserve is off and the request is not a bookmark.
						if(SmartSearchMainActivity.controller == null || !preferences.isReserve() && !isBookmark){
							return;
						}
					}
				} else {
					if(isBookmark){
						toast = Toast.makeText(context, context.getResources().getString(R.string.setting_destination), Toast.LENGTH_SHORT);
						toast.show();
					}
					SmartSearchMainActivity.bookmarkDb.markExplored(name, "2", longitude);
					bookmarkChanged = true;
					if(SmartSearchMainActivity.controller != null){
						if(!preferences.isReserve() && !isBookmark){
							return;
						}
					}else{
						SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
						if(mainActivity == null){
							return;
						}
						mainActivity.initBookmarkSync();
						if(SmartSearchMainActivity.controller == null || !preferences.isReserve() && !isBookmark){
							return;
						}
					}
				}

				// Reached only with a controller present and either reserve on or a bookmark
				// request; cmdAck carries the place fields to it.
				SmartSearchMainActivity.controller.forwardMessage(ActivityController.cmdAck, name, tel, address, longitude, latitude);
			}
		}else if(SocketRegistry.isConnected() && SlinkController.instance.isHotspotOn()){
			SlinkMainService.instance.sendLocationBroadcast(latitude, longitude, name);
		}else if(isBookmark){
			toast = Toast.makeText(context, context.getResources().getString(R.string.connect_slink), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/*************************************
	 * 음성검색 요청                     *
	 *************************************/
	public void startVoiceSearch(SmartSearchMainActivity mainActivity) {
		// Same request as voiceHandler, but started from mainActivity, so the 1234 result goes to
		// that activity rather than to this fragment.
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			String strLangPromt;
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				strLangPromt = context.getResources().getString(R.string.voice_tel);
			} else {
				strLangPromt = context.getResources().getString(R.string.voice_tel);
			}
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, strLangPromt);
			mainActivity.startActivityForResult(intent, 1234);
		} catch (ActivityNotFoundException e) {
			Intent i = new Intent(context, VoiceSearchFailPopup.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	public void saveActivityResult(int requestCode, int resultCode, Intent data) {
		logger.print("requestCode : " + requestCode + ", resultCode : " + resultCode);
		// Keeps the result for the getters, then asks the activity for layout 9.
		activityRequestCode = requestCode;
		activityResultCode = resultCode;
		activityResultIntent = data;
		SmartSearchMainActivity.instance.updateLayout(9);
	}

	public void requestVoiceSearch(SmartSearchMainActivity mainActivity) {
		startVoiceSearch(mainActivity);
	}

	/*************************************
	 * 음성 지역검색 실패 다이얼로그     *
	 *************************************/
	public void showVoiceFailDialog() {
		AlertDialog.Builder builder;
		String okString;
		DialogInterface.OnClickListener listener;
		// Both branches build the same non-cancelable dialog and differ only in the logged text.
		// OK relaunches the command recognizer only while voiceReady is set, after a 300 ms pause
		// and the info sound.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			okString = context.getResources().getString(R.string.ok);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logger.printInfo("확인");
					if (voiceReady) {
						gpsSearch = true;
						try {
							Thread.sleep(300);
							playInfoSound();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startVoiceRecognitionActivity();
					}
				}
			};
		} else {
			builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			okString = context.getResources().getString(R.string.ok);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logger.printInfo("OK");
					if (voiceReady) {
						gpsSearch = true;
						try {
							Thread.sleep(300);
							playInfoSound();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startVoiceRecognitionActivity();
					}
				}
			};
		}
		builder.setPositiveButton(okString, listener);
		builder.setTitle(context.getResources().getString(R.string.voice_area_search_fail));
		builder.setMessage(context.getResources().getString(R.string.gps_fail_search));
		builder.show();
	}

	/*************************************
	 * This is onActivityResult          *
	 * 액티비티 결과값 처리              *
	 *************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.print("requestCode : " + requestCode + ", resultCode : " + resultCode);
		// Request 1234 is a voice search. items is emptied first, and a redraw is queued after
		// every result code.
		if (requestCode == 1234) {
			items.clear();
			items.remove(items);

			logger.print("requestCode : " + requestCode + ", resultCode : " + resultCode);
			if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
				ArrayList<String> recList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				voiceResults = new ArrayList<String>();
				// A null phrase list clears the search state and forwards an empty list to the
				// controller.
				if(recList == null){
					Message msg = Message.obtain();
					msg.what = 1;
					resultHandler.sendMessage(msg);

					ActivityController controller = SmartSearchMainActivity.controller;
					if(controller == null){
						SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
						if(mainActivity != null){
							mainActivity.initBookmarkSync();
							controller = SmartSearchMainActivity.controller;
							if(controller != null){
								controller.forwardNames(voiceResults);
							}
						}
					}else{
						controller.forwardNames(voiceResults);
					}
				}else if(recList.size() != 0){
					// Spaces are removed from every phrase, for example "서울 역" → "서울역". voiceType
					// is set on each pass, so the last phrase decides it: 1 when voiceArea is null
					// and the area is "내주변", otherwise 2.
					if(selectedArea == null){
						selectedArea = "전국";
					}
					logger.print("'총" + recList.size() +"개' 의 검색결과");

					voiceResultMode = true;
					int voiceType = 0;
					for(int i = 0; i < recList.size(); i++){
						String aa = recList.get(i);
						logger.print("aa : " + aa);
						// 공백을 제거한 검색어로 만든다
						StringTokenizer token = new StringTokenizer(aa," ");
						String bb = "";
						while(token.hasMoreTokens()){
							bb = bb+token.nextToken();
						}
						if(voiceArea == null && selectedArea.equals("내주변")){
							voiceResults.add(bb);
							voiceType = 1;
						}else{
							voiceResults.add(bb);
							voiceType = 2;
						}
						logger.print("aa.trim() : " + bb);
					}
					logger.print("m_VoiceArray : " + voiceResults.size());

					// Duplicates are removed and each unique phrase becomes a row without
					// coordinates, so a click on one searches it through searchItemAt.
					HashSet<String> hs = new HashSet<String>(voiceResults);

					uniqueVoiceResults = new ArrayList<String>();
					uniqueVoiceResults = new ArrayList<String>(hs);

					for(int i = 0; i < uniqueVoiceResults.size(); i++){
						items.add(new SearchItem("", uniqueVoiceResults.get(i), "", "", "", "", 0, "", ""));
					}

					Message msg1 = Message.obtain();
					msg1.what = 1;
					refreshHandler.sendMessage(msg1);

					// The controller gets the deduplicated list, with one initBookmarkSync attempt
					// if no controller exists.
					ActivityController controller = SmartSearchMainActivity.controller;
					if(controller == null){
						SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
						if(mainActivity != null){
							mainActivity.initBookmarkSync();
							controller = SmartSearchMainActivity.controller;
							if(controller != null){
								controller.forwardNames(uniqueVoiceResults);
							}
						}
					}else{
						controller.forwardNames(uniqueVoiceResults);
					}

					// Type 1 shows the area-failure dialog. Type 2 plays the sound, waits 800 ms
					// on this thread and starts the command recognizer, but only while voiceReady
					// is set.
					if(voiceType == 1){
						showVoiceFailDialog();
					}else if(voiceType == 2){
						if(voiceReady){
							try {
								playInfoSound();
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startVoiceRecognitionActivity();
							return;
						}
					}else if(voiceType == 3){
						showVoiceFailDialog();
					}else if(voiceType == 4){
						Message msg3 = Message.obtain();
						msg3.what = 11;
						toastHandler.sendMessage(msg3);
						if(voiceReady){
							try {
								playInfoSound();
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startVoiceRecognitionActivity();
							return;
						}
					}
				}else{
					Message msg = Message.obtain();
					msg.what = 1;
					resultHandler.sendMessage(msg);
				}
			} else if (requestCode == 1234 && resultCode == 0) {
				logger.print("requestCode == 0");
				Message msg1 = Message.obtain();
				msg1.what = 12;
				toastHandler.sendMessage(msg1);

				Message msg2 = Message.obtain();
				msg2.what = 1;
				SmartSearchMainActivity.voiceCommandHandler.sendMessage(msg2);
				ArrayList<String> emptyList = new ArrayList<String>();
				ActivityController controller = SmartSearchMainActivity.controller;
				if(controller == null){
					SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
					if(mainActivity != null){
						mainActivity.initBookmarkSync();
						controller = SmartSearchMainActivity.controller;
						if(controller != null){
							controller.forwardNames(emptyList);
						}
					}
				}else{
					controller.forwardNames(emptyList);
				}
			} else if (requestCode == 1234 && resultCode == 1) {
				logger.print("requestCode == 1");
				Message msg1 = Message.obtain();
				msg1.what = 13;
				toastHandler.sendMessage(msg1);

				Message msg2 = Message.obtain();
				msg2.what = 0;
				SmartSearchMainActivity.voiceCommandHandler.sendMessage(msg2);
				ArrayList<String> emptyList = new ArrayList<String>();
				ActivityController controller = SmartSearchMainActivity.controller;
				if(controller == null){
					SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
					if(mainActivity != null){
						mainActivity.initBookmarkSync();
						controller = SmartSearchMainActivity.controller;
						if(controller != null){
							controller.forwardNames(emptyList);
						}
					}
				}else{
					controller.forwardNames(emptyList);
				}
			} else if (requestCode == 1234 && resultCode == 3) {
				logger.print("requestCode == 3");
				Message msg1 = Message.obtain();
				msg1.what = 13;
				toastHandler.sendMessage(msg1);

				Message msg2 = Message.obtain();
				msg2.what = 0;
				SmartSearchMainActivity.voiceCommandHandler.sendMessage(msg2);
				ArrayList<String> emptyList = new ArrayList<String>();
				ActivityController controller = SmartSearchMainActivity.controller;
				if(controller == null){
					SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
					if(mainActivity != null){
						mainActivity.initBookmarkSync();
						controller = SmartSearchMainActivity.controller;
						if(controller != null){
							controller.forwardNames(emptyList);
						}
					}
				}else{
					controller.forwardNames(emptyList);
				}
			}

			Message msg = Message.obtain();
			msg.what = 1;
			refreshHandler.sendMessage(msg);
		} else if (requestCode == 5678 && resultCode == 0) {
			if (++backPressCount == 3) {
				logger.print("음성커맨드 사용자 취소로 보고 종료한다.");
				backPressCount = 0;
			} else {
				logger.print("command requestCode == 0");
				startVoiceRecognitionActivity();
			}
		} else if (requestCode == 5678 && resultCode == 1) {
			logger.print("command requestCode == 1");
			Message msg = Message.obtain();
			msg.what = 1;
			SmartSearchMainActivity.voiceCommandHandler.sendMessage(msg);
		} else if (requestCode == 3) {
			// Reloads every time when country is KOREA; otherwise it reloads only when
			// a bookmark changed, then clears the flag.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				logger.print("NameSearchView onActivityResult dbToListView");
				loadDbToListView(false);
			} else if (bookmarkChanged) {
				logger.print("NameSearchView onActivityResult dbToListView");
				loadDbToListView(false);
				bookmarkChanged = false;
			}
		}
		// The superclass call runs for every request code, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*************************************
	 * This is search view create method *
	 *************************************/
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try
		{
			// The thread policy is replaced with one that permits network calls on this thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
			rootView = inflater.inflate(R.layout.search_two_search_activity_main, container, false);

			// context and activity both point to the hosting activity, so every later use requires
			// the fragment to be attached.
			context = getActivity();
			activity = getActivity();
			instance = this;					// 현재 클래스 객체 static에 저장하기
			SmartSearchMainActivity.screenMode = 1;

			logger = new DebugLog();

			preferences = new SlinkPreferences(context);
			SmartSearchMainActivity.rotationMode = 1;
			SmartSearchMainActivity.layoutGone = false;

			searchName = "";
			SmartSearchMainActivity.searchInput.setText("");

			// The database is opened only if none exists and the storage permission is granted;
			// otherwise bookmarkDb keeps its current value.
			if(SmartSearchMainActivity.bookmarkDb == null && SmartSearchMainActivity.instance.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
			}
			// The three searchers are static and created only once, on the first fragment.
			if(addressSearcher == null) {
				addressSearcher = new SearchManager(context);
			}

			if(recentSearchStore == null){
				recentSearchStore = new GeoLocator(context);
			}

			if(baiduSearcher == null){
				baiduSearcher = new BookmarkList(searchListener);
			}
			listType = SmartSearchMainActivity.prefStore.getString2("LIST_TYPE");

			logger.print("m_Pre : " + listType);

			// An empty LIST_TYPE is set to "DESTINATION_LIST" on first run and read back.
			if(listType.equals("")){
				SmartSearchMainActivity.prefStore.putString("LIST_TYPE", "DESTINATION_LIST");//처음에는 즐겨찾기 리스트를 보여준다.
				listType = SmartSearchMainActivity.prefStore.getString2("LIST_TYPE");
				logger.print("딱한번만 보여야한다.. 보이면안된다!!!!!!!!!!!!!!!");
			}
			// Both the area filter and baiduSearcher's city come from the same "AREA" preference.
			selectedArea = SmartSearchMainActivity.prefStore.getString2("AREA");
			defaultCity = SmartSearchMainActivity.prefStore.getString2("AREA");
			// Must run before the menu creator is attached, because setupSearchBox assigns
			// listView and creates the loading dialog.
			setupSearchBox();//키보드 버튼에 대한 처리

			// 리스트 아이템 스와이프 삭제 메뉴
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// Each row's swipe menu gets one 60 dp delete item with a red background,
					// which the menu listener sees as index 0.
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					deleteItem.setWidth(dpToPx(60));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};
			listView.setMenuCreator(creator);
			// setupListView must come before loadDbToListView, which fills the items list and
			// adapter created there.
			setupListView();
			loadDbToListView(false);															// DB --> 최근검색어 , 즐겨찾기 리스트로 불러오기

			moreSearchIndex = 0;

			// "내주변" shows the stored value as it is. For KOREA the name is shortened through
			// normalizeArea, and other countries show the stored value.
			if(selectedArea.equals("내주변")){
				SmartSearchMainActivity.areaTextView.setText(SmartSearchMainActivity.prefStore.getString2("AREA"));
			}else if(SlinkFlags.country == SlinkFlags.KOREA){
				try{
					logger.print("ddddddd : " + SmartSearchMainActivity.prefStore.getString2("AREA"));

					// An unknown name longer than 5 characters that contains a space shows its
					// second word, for example "경기도 수원시" → "수원시". A null stored value throws and
					// ends in the catch below.
					String cityArea = normalizeArea(SmartSearchMainActivity.prefStore.getString2("AREA"));
					if(cityArea == null){
						cityArea = SmartSearchMainActivity.prefStore.getString2("AREA");
						if(cityArea.length() > 5){
							String[] area = cityArea.split(" ");
							if(area.length != 1){
								cityArea = area[1];
								logger.print("ddddddd! : " + cityArea);
							}
						}
					}
					SmartSearchMainActivity.areaTextView.setText(cityArea);
				}catch(Exception e){
					SmartSearchMainActivity.areaTextView.setText("전국");
					SmartSearchMainActivity.prefStore.putString("AREA", "전국");
				}
			}else{
				SmartSearchMainActivity.areaTextView.setText(SmartSearchMainActivity.prefStore.getString2("AREA"));
			}

			SlinkController.instance.sendScreenView("최근검색어");
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}

	public void onAreaSelected(String area) {
	}

	/*************************************
	 * DB --> 즐겨찾기 리스트            *
	 *************************************/
	public void loadDbToListView(boolean recursive) {
		logger.print("dbToListView");
		// Lists favorites: rows with explore "2" and bookmark "2" become type 1, and explore "2"
		// with bookmark "1" become type 2. A null cursor gives the no_destination row and sets
		// latelyExploreMode; an empty cursor leaves the list empty.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(SmartSearchMainActivity.searchInput.getWindowToken(), 0);
		items.remove(items);
		items.clear();
		recentItems.remove(recentItems);
		recentItems.clear();
		Cursor cursor = SmartSearchMainActivity.bookmarkDb.selectAll();
		if (cursor == null) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				items.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 0, "", ""));
			} else {
				items.add(new SearchItem(context.getResources().getString(R.string.no_destination), context.getResources().getString(R.string.no_add_destination), "", "", "", "", 0, "", ""));
			}
			latelyExploreMode = true;
		} else if (cursor.getCount() > 0) {
			int count = 0;
			while (cursor.moveToNext()) {
				int nameColumn = cursor.getColumnIndex("name");
				int addressColumn = cursor.getColumnIndex("address");
				int telColumn = cursor.getColumnIndex("tel");
				int longitudeColumn = cursor.getColumnIndex("longitude");
				int latitudeColumn = cursor.getColumnIndex("latitude");
				int exploreColumn = cursor.getColumnIndex("explore");
				int bookmarkColumn = cursor.getColumnIndex("bookmark");
				int memoColumn = cursor.getColumnIndex("memo");
				int exploreDateColumn = cursor.getColumnIndex("exploreDate");
				int bookmarkDateColumn = cursor.getColumnIndex("bookmarkDate");
				int countColumn = cursor.getColumnIndex("count");
				String name = cursor.getString(nameColumn);
				String address = cursor.getString(addressColumn);
				String tel = cursor.getString(telColumn);
				String longitude = cursor.getString(longitudeColumn);
				String latitude = cursor.getString(latitudeColumn);
				String explore = cursor.getString(exploreColumn);
				String bookmark = cursor.getString(bookmarkColumn);
				String memo = cursor.getString(memoColumn);
				String exploreDate = cursor.getString(exploreDateColumn);
				String bookmarkDate = cursor.getString(bookmarkDateColumn);
				int exploreCount = cursor.getInt(countColumn);
				if (explore.equals("2") && bookmark.equals("2")) {
					count++;
					recentItems.add(new SearchItem(name, address, tel, longitude, latitude, memo, 1, exploreDate, bookmarkDate, exploreCount));
				} else if (explore.equals("2") && bookmark.equals("1")) {
					count++;
					recentItems.add(new SearchItem(name, address, tel, longitude, latitude, memo, 2, exploreDate, bookmarkDate, exploreCount));
				}
			}
			ArrayList<SearchItem> sortedItems = new ArrayList<SearchItem>();
			ArrayList<SearchItem> topItems = new ArrayList<SearchItem>();
			ArrayList<SearchItem> otherItems = new ArrayList<SearchItem>();
			for (int i = recentItems.size() - 1; i > -1; i--) {
				sortedItems.add(recentItems.get(i));
			}
			// 탐색 횟수 상위 4개, 나머지는 즐겨찾기 날짜순
			Collections.sort(sortedItems, exploreCountComparator);
			// After reversing and sorting by explore count, the first four become the top rows and
			// the rest are sorted by bookmark date. For example counts 1, 7, 3, 7, 0, 2 give top
			// rows 7, 7, 3, 2 and leave 1 and 0 ordered by date.
			for (int i = 0; i < (sortedItems.size() < 4 ? sortedItems.size() : 4); i++) {
				topItems.add(sortedItems.get(i));
			}
			for (int i = topItems.size(); i < sortedItems.size(); i++) {
				otherItems.add(sortedItems.get(i));
			}
			Collections.sort(otherItems, bookmarkDateComparator);
			items.addAll(topItems);
			items.addAll(otherItems);
			// Rows past the fiftieth are marked explore "1" so they drop out; for example 53 rows
			// mark indexes 50 to 52. The recursive call then refills items with at most 50 rows.
			if (items.size() > 50) {
				// 50개를 넘는 항목은 즐겨찾기에서 해제
				for (int i = 50; i < items.size(); i++) {
					SmartSearchMainActivity.bookmarkDb.markExplored(items.get(i).getName(), "1", items.get(i).getLongitude());
				}
				loadDbToListView(true);
			}
			// Only the top-level call adds the trailing all_delete row (type 3) or, when no row
			// matched, the no_destination placeholder. The recursive call skips this so the row is
			// not added twice.
			if (!recursive) {
				if (count == 0) {
					showNoDestination();
				} else {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						items.add(new SearchItem("", context.getResources().getString(R.string.all_delete), "", "", "", "", 3, "", ""));
					} else {
						items.add(new SearchItem("", context.getResources().getString(R.string.all_delete), "", "", "", "", 3, "", ""));
					}
				}
			}
			cursor.close();
		} else {
			cursor.close();
		}
		// A redraw is queued on every path, including after a recursive reload.
		Message msg = Message.obtain();
		msg.what = 1;
		refreshHandler.sendMessage(msg);
	}

	public void startDeleteAll() {
		// The flag is set before the thread starts, and resetAllDatabase clears it once its
		// messages are queued.
		SmartSearchMainActivity.deleteAllRunning = true;
		resetAfterDelay();
	}

	public void showDeleteAllPopup() {
		// The shared statics mark a delete-all request with the name "All" before Popup is opened.
		allDeleteRequested = true;
		selectedName = "All";
		Intent intent = new Intent(context, Popup.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
