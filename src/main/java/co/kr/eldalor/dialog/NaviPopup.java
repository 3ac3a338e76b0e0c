/*
 * Shows a popup Activity that lists the installed navigation apps from a fixed package list and
 * hands the place received in its launching Intent to whichever app the user picks. onCreate reads
 * the poi, tel, addr, lon and lat extras, certifies the map client and calls initViews. initViews
 * builds up to eight app rows from loadNaviApps, then posts to uiHandler, which decides from
 * SocketRegistry state whether the reserve, default or custom-image button is shown. A row tap,
 * the default button or the custom-image button goes through handleSelection, which dispatches on
 * the chosen package, updates the bookmark fragments through their static instances, records
 * history and finishes. The reserve button instead calls updateReservation, which saves or clears
 * the reservation in SlinkPreferences before finishing.
 */
package co.kr.eldalor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import app.ui.dialog.ImageItem;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the app rows and the reserve and default buttons, and as the
 * touch listener for the custom-image button only.
 */
public class NaviPopup extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Orders the app rows by package name (the ImageItem key), not by the visible label, using the
	 * default locale's Collator. After sorting, a row's index need not match the order of
	 * targetPackages, so callers look items up by key rather than by position in that array.
	 */
	private static final Comparator<ImageItem> ITEM_COMPARATOR = new Comparator<ImageItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ImageItem object1, ImageItem object2) {
			return collator.compare(object1.getKey(), object2.getKey());
		}
	};

	/**
	 * The place fields come straight from the Intent extras in onCreate and are null when an extra
	 * is absent. The route methods, the history call and the reservation code all read them later.
	 */
	private String poiName;
	private String telephone;
	private String address;
	private String longitude;
	private String latitude;

	private SlinkPreferences settings;
	private TextView titleText;
	private TextView reserveText;
	private TextView defaultText;
	private RelativeLayout reserveLayout;
	private RelativeLayout defaultLayout;

	/**
	 * normalDrawable and pressedDrawable are decoded in initViews only when a custom image path is
	 * stored, the country is KOREA and slink mode is on. Otherwise they stay null, and onTouch
	 * still passes them to setBackgroundDrawable.
	 */
	private Drawable normalDrawable;
	private Drawable pressedDrawable;

	private Context context;
	/**
	 * selectionMade is reset to false on every onCreate and set to true only in handleSelection.
	 * Because it is static, it keeps its value after this popup finishes.
	 */
	public static boolean selectionMade;
	/**
	 * Set to this instance in onCreate, so the reference points to the most recently created
	 * popup.
	 */
	public static NaviPopup currentInstance;

	/**
	 * The map client is created and certified in onCreate, then used from a background thread in
	 * retryMapRoute.
	 */
	private tmap.sdk.core.TmapNavigator mapClient;
	/**
	 * Passed to certify in onCreate. The outcome only reaches the log through the listener
	 * callbacks.
	 */
	public static String mapApiKey = "YOUR_TMAP_API_KEY";
	
	/**
	 * naviLayouts, naviImages, naviNames and naviLines are sized 8 in initViews and filled from
	 * the parallel id tables below, one slot per possible row.
	 */
	private LinearLayout[] naviLayouts;
	private LinearLayout setupTitleLayout;
	private ImageView[] naviImages;
	private TextView[] naviNames;
	private ImageView[] naviLines;
	
	private PackageManager packageManager;
	private ArrayList<String> packageNames;
	private ArrayList<ImageItem> naviItems;
	
	private ImageButton reserveButton;
	private ImageButton myDeanButton;
	private ImageButton defaultButton;
	/**
	 * Filled in onCreate according to the country, before initViews runs, because buildPackageList
	 * copies it. handleSelection compares a selected key against its entries in index order.
	 */
	private String[] targetPackages = null;
	/**
	 * touchActive arms a selection on ACTION_DOWN and is cleared by cancel or by too many moves,
	 * so ACTION_UP only selects while it is still true.
	 */
	private boolean touchActive = false;
	/**
	 * Counts ACTION_MOVE events received while the button is not pressed; onTouch disarms once it
	 * has reached 10.
	 */
	private int touchMoves = 0;
	private DebugLog logger = new DebugLog();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The four id tables are parallel: index i in each one names the views of the same row.
	 * initViews relies on every table having exactly eight entries.
	 */
	int[] naviButtonIds = {
			R.id.navi0,
			R.id.navi1,
			R.id.navi2,
			R.id.navi3,
			R.id.navi4,
			R.id.navi5,
			R.id.navi6,
			R.id.navi7
	};
	int[] naviImageIds = {
			R.id.navi_img0,
			R.id.navi_img1,
			R.id.navi_img2,
			R.id.navi_img3,
			R.id.navi_img4,
			R.id.navi_img5,
			R.id.navi_img6,
			R.id.navi_img7
	};
	int[] naviNameIds = {
			R.id.navi_name0,
			R.id.navi_name1,
			R.id.navi_name2,
			R.id.navi_name3,
			R.id.navi_name4,
			R.id.navi_name5,
			R.id.navi_name6,
			R.id.navi_name7
	};
	int[] naviLineIds = {
			R.id.navi_line0,
			R.id.navi_line1,
			R.id.navi_line2,
			R.id.navi_line3,
			R.id.navi_line4,
			R.id.navi_line5,
			R.id.navi_line6,
			R.id.navi_line7
	};

	/**
	 * The weights of bodyLayout and the two empty spacers are set in initViews from the number of
	 * hidden rows.
	 */
	LinearLayout bodyLayout;
	LinearLayout emptyLayout1;
	LinearLayout emptyLayout2;

	/**
	 * Order matters here. targetPackages must be set before initViews, because loadNaviApps reads
	 * it through buildPackageList. The message that initViews posts to uiHandler is handled on the
	 * main looper only after onCreate returns, so the text and layout views looked up after
	 * initViews are already assigned by the time the handler uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_navi_popup);
		// Kept as a field so that toasts, including those raised through toastHandler from the
		// route thread, have a Context.
		context = this;
		selectionMade = false;
		currentInstance = this;
		settings = new SlinkPreferences(this);

		resetState();

		setupTitleLayout = (LinearLayout) findViewById(R.id.navi_setup_title);

		// The listener is attached after certify is called, and its callbacks only write to the
		// log. Nothing else in this class waits for certification before navigate is called.
		mapClient = new tmap.sdk.core.TmapNavigator(context);
		mapClient.certify(mapApiKey);
		mapClient.setListener(new tmap.sdk.core.TmapNavigator.NavigationListener() {
			@Override public void onSuccess() {
				logger.print("@@@@@@@ SKTMapApikeySucceed @@@@@@@");
			}
			@Override public void onError(String msg) {
				logger.print("@@@@@@@ SKTMapApikeyFailed : " + msg + " @@@@@@@");
			}
		});

		if (SlinkFlags.country == SlinkFlags.KOREA) {
			targetPackages = new String[] {
					"co.kr.eldalor.slink",
					"com.skt.skaf.l001mtm091",
					"com.skt.tmap.ku",
					"com.locnall.KimGiSa"
			};
		} else {
			targetPackages = new String[] {
					"co.kr.eldalor.slink"
			};
		}

		// Any missing extra leaves its field null. poiName is later used with equals and contains,
		// and longitude and latitude are parsed as numbers by the route methods.
		Intent intent = getIntent();
		poiName = intent.getStringExtra("poi");
		telephone = intent.getStringExtra("tel");
		address = intent.getStringExtra("addr");
		longitude = intent.getStringExtra("lon");
		latitude = intent.getStringExtra("lat");
		
		initViews();

		titleText = (TextView) findViewById(R.id.text1);
		reserveText = (TextView) findViewById(R.id.navi_reserve_text);
		defaultText = (TextView) findViewById(R.id.navi_default_text);

		reserveLayout = (RelativeLayout) findViewById(R.id.relative1);
		defaultLayout = (RelativeLayout) findViewById(R.id.relative2);

		reserveText = (TextView) findViewById(R.id.navi_reserve_text);
		defaultText = (TextView) findViewById(R.id.navi_default_text);

		// Both country branches set the same texts. The reserve label depends on whether the saved
		// reservation is for this place: with a saved name "A" and a poiName of "A" it shows
		// popup1, otherwise popup2. A cancelled reservation stores an empty name, which fails this
		// check for any non-empty poiName.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			titleText.setText(R.string.slink_navi_popup);

			if (settings.isReserve() && settings.getReserveName().equals(poiName)) {
				reserveText.setText(R.string.slink_navi_popup1);
			} else {
				reserveText.setText(R.string.slink_navi_popup2);
			}
		} else {
			titleText.setText(R.string.slink_navi_popup);

			if (settings.isReserve() && settings.getReserveName().equals(poiName)) {
				reserveText.setText(R.string.slink_navi_popup1);
			} else {
				reserveText.setText(R.string.slink_navi_popup2);
			}
		}
		defaultText.setText(R.string.slink_navi_popup3);
	}

	private void resetState() {
	}

	/**
	 * Handles presses on the custom-image button only; every other view returns false. ACTION_DOWN
	 * shows the pressed image and arms the selection. ACTION_UP selects the first sorted app if
	 * the selection is still armed and statusText is non-null. While the button is not pressed,
	 * moves are counted: after ten of them (touchMoves 0 to 9 each step up to 10) the next move
	 * disarms. A move that neither disarms nor returns falls through to the final return false.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (view.getId() == R.id.navi_mydean) {
			if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
				myDeanButton.setBackgroundDrawable(pressedDrawable);
				touchActive = true;
				touchMoves = 0;
				// Returning true on ACTION_DOWN consumes the gesture, so the rest of its events
				// are delivered to this listener.
				return true;
			} else if (MotionEvent.ACTION_UP == motionevent.getAction()) {
				if (touchActive) {
					myDeanButton.setBackgroundDrawable(normalDrawable);
					
					if (SocketRegistry.statusText != null) {
						handleSelection(naviItems.get(0).getKey());
					}
				}
				// The normal image is restored on every ACTION_UP, armed or not, so the button
				// never stays in its pressed look.
				myDeanButton.setBackgroundDrawable(normalDrawable);
				touchActive = false;
				touchMoves = 0;
				return true;
			} else if (MotionEvent.ACTION_MOVE == motionevent.getAction()) {
				if (myDeanButton.isPressed()) {
					touchActive = true;
				} else {
					if (touchMoves < 10) {
						touchMoves++;
					} else {
						touchActive = false;
						touchMoves = 0;
						return false;
					}
				}
			} else if (MotionEvent.ACTION_CANCEL == motionevent.getAction()) {
				touchActive = false;
				touchMoves = 0;
				return false;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Passing 0, 0 turns off the exit animation, matching the override of finish below.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * Click listeners are attached only to rows that received an item in initViews, so each row
	 * case indexes a position that exists in naviItems.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch(viewId) {
		case R.id.navi0:
			handleSelection(naviItems.get(0).getKey());
			break;
		case R.id.navi1:
			handleSelection(naviItems.get(1).getKey());
			break;
		case R.id.navi2:
			handleSelection(naviItems.get(2).getKey());
			break;	
		case R.id.navi3:
			handleSelection(naviItems.get(3).getKey());
			break;	
		case R.id.navi4:
			handleSelection(naviItems.get(4).getKey());
			break;	
		case R.id.navi5:
			handleSelection(naviItems.get(5).getKey());
			break;	
		case R.id.navi6:
			handleSelection(naviItems.get(6).getKey());
			break;	
		case R.id.navi7:
			handleSelection(naviItems.get(7).getKey());
			break;			
		// Works as a toggle. If the saved reservation is for this place, the button shows its
		// normal image and the reservation is cancelled; otherwise it shows its selected image and
		// the place is reserved. Either way updateReservation finishes the popup.
		case R.id.navi_reserve:
			if (settings.isReserve() && settings.getReserveName().equals(poiName)) {
				Drawable reserveDrawable = getResources().getDrawable(R.drawable.link_popup_slink_btn_n);
				reserveButton.setBackgroundDrawable(reserveDrawable);
				updateReservation(false);
			} else {
				Drawable reserveDrawable = getResources().getDrawable(R.drawable.link_popup_slink_btn_s);
				reserveButton.setBackgroundDrawable(reserveDrawable);
				updateReservation(true);
			}
			break;
			
		// Uses the same conditions under which uiHandler shows the default button. When they hold,
		// the first app in the sorted list is chosen.
		case R.id.navi_default:
			if (SocketRegistry.statusText != null || (SocketRegistry.isReady() && SlinkController.instance.serviceBoxEnabled)) {
				handleSelection(naviItems.get(0).getKey());
			}
			break;
		}
	}
	
	/**
	 * Builds the rows and button states. The backdrop is black with alpha 100 out of 255, about 39
	 * percent opaque.
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.searchpopupmain);
		mainLayout.setBackgroundColor(paint.getColor());
		
		naviLayouts = new LinearLayout[8];
		naviImages = new ImageView[8];
		naviNames = new TextView[8];
		naviLines = new ImageView[8];
				
		for (int i = 0; i < 8; i++) {
			naviLayouts[i] = (LinearLayout) findViewById(naviButtonIds[i]);
			naviImages[i] = (ImageView) findViewById(naviImageIds[i]);
			naviNames[i] = (TextView) findViewById(naviNameIds[i]);
			naviLines[i] = (ImageView) findViewById(naviLineIds[i]);
		}
		
		bodyLayout = (LinearLayout) findViewById(R.id.body);
		emptyLayout1 = (LinearLayout) findViewById(R.id.empty1);
		emptyLayout2 = (LinearLayout) findViewById(R.id.empty2);
		
		// The number of items in naviItems sets how many rows are shown; every later size-based
		// step reads it.
		naviItems = loadNaviApps();
		logger.print("mNavieList size : " + naviItems.size());
		
		// Filled rows get their icon, label and click listener; unfilled rows get no listener.
		for (int i = 0; i < naviItems.size(); i++) {
			naviLayouts[i].setOnClickListener(this);
			naviImages[i].setImageBitmap(naviItems.get(i).getImage());
			naviNames[i].setText(naviItems.get(i).getLabel());
		}
						
		// Rows from naviItems.size() to 7 are hidden completely, divider included. For example,
		// three apps hide rows 3 to 7.
		for (int i = naviItems.size(); i < 8; i++) {
			naviLayouts[i].setVisibility(View.GONE);
			naviImages[i].setVisibility(View.GONE);
			naviNames[i].setVisibility(View.GONE);
			naviLines[i].setVisibility(View.GONE);
		}
		// The divider under the last visible row is hidden, so no line is left trailing under the
		// list.
		naviLines[naviItems.size() - 1].setVisibility(View.GONE);		
		
		// The setup title is dropped when only one app is available.
		if (naviItems.size() == 1) setupTitleLayout.setVisibility(View.GONE);
	
		// Counts the hidden rows, for example 8 - 5 = 3 when five apps are found.
		int blankSize = 8 - naviItems.size();
		
		reserveButton = (ImageButton) findViewById(R.id.navi_reserve);
		reserveButton.setOnClickListener(this);

		myDeanButton = (ImageButton) findViewById(R.id.navi_mydean);
		
		// Starts in the normal image. uiHandler later switches to the selected image if the saved
		// reservation matches this place.
		reserveButton.setBackgroundResource(R.drawable.link_popup_slink_btn_n);
		
		// The custom images for the button need a non-empty stored path, the KOREA country setting
		// and slink mode. The first stored path gives the normal image and the second gives the
		// pressed one.
		if (!settings.getButtonImagePath().equals("")) {
			if (SlinkFlags.country == SlinkFlags.KOREA && settings.isSlinkMode()) {
	    		String imagePath1 = settings.getButtonImagePath();
	    		String imagePath2 = settings.getButtonImagePaths();

	    		normalDrawable = new BitmapDrawable(BitmapFactory.decodeFile(imagePath1));
	    		pressedDrawable = new BitmapDrawable(BitmapFactory.decodeFile(imagePath2));
	    		myDeanButton.setBackgroundDrawable(normalDrawable);
			}
		}
		// The touch listener is attached even when no custom images were loaded.
		myDeanButton.setOnTouchListener(this);

		defaultButton = (ImageButton) findViewById(R.id.navi_default);
		defaultButton.setOnClickListener(this);
		
		// The handler ignores what. Posting the message, rather than calling the code directly,
		// defers the visibility choice until after onCreate has finished.
		Message msg = Message.obtain();
		msg.what = 1;
		uiHandler.sendMessage(msg);

		// The three weights always add up to 1910, because -154 for the body plus +77 for each
		// spacer cancels out. With blankSize 3 the body gets 1099 and the spacers 411 and 411+...;
		// precisely empty1 gets 180+231=411 and empty2 gets 169+231=400. The space freed by hidden
		// rows therefore goes equally to the two spacers, and the popup keeps its overall
		// proportion.
		LinearLayout.LayoutParams bodyparam  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1561 - (blankSize * 154));
		bodyLayout.setLayoutParams(bodyparam);
		
		LinearLayout.LayoutParams empty1param  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 180 + (blankSize * 77));
		emptyLayout1.setLayoutParams(empty1param);
		LinearLayout.LayoutParams empty2param  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 169 + (blankSize * 77));
		emptyLayout2.setLayoutParams(empty2param);
	}
	
	/**
	 * Returns a fresh list holding the entries of targetPackages in order and also stores it in
	 * packageNames. It is rebuilt on each call to loadNaviApps.
	 */
	private ArrayList<String> buildPackageList() {
		// copy the target package names
		final ArrayList<String> targets = new ArrayList<String>();
		packageNames = targets;

		for (int i = 0; i < targetPackages.length; i++) {
			String pkg = targetPackages[i];
			targets.add(pkg);
		}

		return targets;
	}
	
	/**
	 * selected is a package name taken from an ImageItem key. It is compared with targetPackages
	 * entries in index order, and the first match picks the branch: entry 0 sets the destination
	 * inside the bookmark fragment, while the others first pass the place to the fragment's
	 * handleChildNavigation and then launch their route method. Whatever matches, or if nothing
	 * does, the method then records history, refreshes the bookmark views with firstVos true and
	 * finishes.
	 */
	private void handleSelection(String selected) {
		selectionMade = true;
		if (selected.equals(targetPackages[0])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.setDestination(true, poiName, address, telephone, longitude, latitude);
			}
		} else if (selected.equals(targetPackages[1]) || selected.equals(targetPackages[2])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			// The name is replaced before retryMapRoute starts its thread, so both the route
			// request and the history record at the end of this method use the shorter literal.
			if (poiName.contains("지도검색 ::")) { 
				poiName="지도검색";
			}
			retryMapRoute();
		} else if (selected.equals(targetPackages[3])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			startKakaoNavi();
		} else if (selected.equals(targetPackages[4])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			startMappyNavi();
		} else if (selected.equals(targetPackages[5])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			sendAtlanRoute(poiName);
		} else if (selected.equals(targetPackages[6])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			startAutorunRoute(poiName);
		} else if (selected.equals(targetPackages[7])) {
			if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
				slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
			}
			
			startOllehNavi();
		} 
		
		// Recorded for every selection. The third argument is an empty string and the place name
		// and coordinates follow.
		SmartSearchMainActivity.instance.sendSearchHistory(2, 2, "", poiName, latitude, longitude);
		refreshBookmarkViews(true);
		// The popup closes right away, while the route thread started by retryMapRoute keeps
		// running on its own.
		finish();
	}
	
	// retries the T map route request up to three times, one second apart
	private void retryMapRoute() {
		// Runs on a separate thread because navigate is called repeatedly with one-second sleeps
		// in between, which would block the UI thread. Errors are sent back through toastHandler,
		// since the toast must be shown on the main looper.
		Thread routeThread = new Thread() {
			public void run() {
				try {
					float floatLongitude = Float.parseFloat(longitude);
					float floatLatitude = Float.parseFloat(latitude);
					
					// Each failed call to mapClient.navigate is followed by a one-second sleep. The third
					// failure (retryCount 2) shows the error toast and ends the thread without
					// another call. A null or non-numeric longitude or latitude throws before the
					// loop and lands in the catch, which shows the same toast.
					for(int retryCount = 0; !mapClient.navigate(poiName, floatLongitude, floatLatitude); retryCount++) {
						if (retryCount == 2) {
							toastHandler.sendEmptyMessage(0);
							return;
						}
						logger.print("t맵 : false");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					logger.print("t맵 : true");
				} catch(Exception e) {
					e.printStackTrace();
					toastHandler.sendEmptyMessage(0);
				}
			}
		};
		routeThread.start();
	}
	
	/**
	 * Bound to the main looper, so sendEmptyMessage from the route thread shows the toast on the
	 * UI thread. It shows the same fixed text for every message and ignores the message content.
	 */
	public Handler toastHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, "T맵 어플리케이션이 정상동작하지 않습니다. T맵 어플리케이션을 확인해주세요.", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * To reserve, a type-0 history record is sent first. The reservation is then applied locally
	 * right away (text, preferences, fragment selection, refresh messages and toast) and sent with
	 * sendReservation, whose success runnable repeats the same local steps. The failure runnable
	 * only shows a toast and leaves the stored preferences as written. To cancel, the preferences
	 * are cleared and a cancel is sent. Both paths refresh the bookmark views and finish.
	 */
	private void updateReservation(boolean bReserve) {
		if (bReserve) {
			SmartSearchMainActivity.instance.sendSearchHistory(0, 2, "", poiName, latitude, longitude);
			
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				reserveText.setText(R.string.slink_navi_popup4);

				// These preference values are what onCreate and uiHandler later compare against
				// poiName to decide whether this place is the reserved one.
				settings.setReserve(true);
				settings.setReserveName(poiName);
				settings.setReserveAddr(address);
				settings.setReserveTel(telephone);
				settings.setReserveLon(longitude);
				settings.setReserveLat(latitude);

				if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
					// Moves the fragment's selection to row 0, both in the adapter and in
					// lastClickPosition, and scrolls the list there.
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.lastClickPosition = 0;
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.listView.setSelection(0);
				}
				
				// Each refresh is a message with what set to 1, sent only to fragments whose
				// static instance exists.
				if (slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.refreshHandler.sendMessage(msg);
				}
				
				if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
				}

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();
				}
			} else {
				reserveText.setText(R.string.slink_navi_popup4);

				settings.setReserve(true);
				settings.setReserveName(poiName);
				settings.setReserveAddr(address);
				settings.setReserveTel(telephone);
				settings.setReserveLon(longitude);
				settings.setReserveLat(latitude);

				if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.lastClickPosition = 0;
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.listView.setSelection(0);
				}
				
				if (slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.refreshHandler.sendMessage(msg);
				}
				
				if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null) {
					Message msg = Message.obtain();
					msg.what = 1;
					slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
				}

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();
				}
			}
				
			// The two runnables are the success and failure callbacks. When and on which thread
			// they run is decided inside sendReservation.
			SmartSearchMainActivity.instance.sendReservation(poiName, telephone, address, latitude, longitude, new Runnable() {
				@Override
				public void run() {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						reserveText.setText(R.string.slink_navi_popup4);

						settings.setReserve(true);
						settings.setReserveName(poiName);
						settings.setReserveAddr(address);
						settings.setReserveTel(telephone);
						settings.setReserveLon(longitude);
						settings.setReserveLat(latitude);

						if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.lastClickPosition = 0;
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.listView.setSelection(0);
						}
						
						if (slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.refreshHandler.sendMessage(msg);
						}
						
						if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
						}

						if (SlinkFlags.country == SlinkFlags.KOREA) {
							Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();
						}
					} else {
						reserveText.setText(R.string.slink_navi_popup4);

						settings.setReserve(true);
						settings.setReserveName(poiName);
						settings.setReserveAddr(address);
						settings.setReserveTel(telephone);
						settings.setReserveLon(longitude);
						settings.setReserveLat(latitude);

						if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.handleChildNavigation(poiName, address, telephone, longitude, latitude);
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.lastClickPosition = 0;
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.listView.setSelection(0);
						}
						
						if (slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.refreshHandler.sendMessage(msg);
						}
						
						if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
						}

						if (SlinkFlags.country == SlinkFlags.KOREA) {
							Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_ment), Toast.LENGTH_LONG).show();
						}
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "예약 등록에 실패하였습니다.\n 네트워크 상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Clearing the name to an empty string makes the equality check in onCreate and
			// uiHandler fail for any non-empty place name, so the reserve button goes back to its
			// normal state.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				reserveText.setText(R.string.slink_navi_popup5);

				settings.setReserve(bReserve);
				settings.setReserveName("");
				settings.setReserveAddr("");
				settings.setReserveTel("");
				settings.setReserveLon("");
				settings.setReserveLat("");

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_cancel_ment), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_cancel_ment), Toast.LENGTH_LONG).show();
				}
			} else {
				reserveText.setText(R.string.slink_navi_popup5);

				settings.setReserve(bReserve);
				settings.setReserveName("");
				settings.setReserveAddr("");
				settings.setReserveTel("");
				settings.setReserveLon("");
				settings.setReserveLat("");

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_cancel_ment), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(context, poiName + context.getResources().getString(R.string.slink_navi_reserve_cancel_ment), Toast.LENGTH_LONG).show();
				}
			}
			// The cancel is sent only after the local preferences have been cleared.
			SmartSearchMainActivity.instance.sendCancelReservation();
		}

		// firstVos is false here, so refreshBookmarkViews does not preselect row 0 in
		// BookmarkSearchFragment2.
		refreshBookmarkViews(false);
		finish();
    }
    
    /**
     * Sends a broadcast request instead of starting an activity. PARAM0 holds the longitude,
     * PARAM1 the latitude and PARAM2 the caption. String.valueOf on a null String field gives the
     * text "null" rather than throwing.
     */
    public void sendAtlanRoute(String caption) {
		try {
			// Atlan route intent
			String test = null;
			Intent intent = new Intent();
			test = "kr.mappers.AtlanSmart.BMSG_TO_ATLAN";
			intent.setAction(test);
			intent.putExtra("TYPE", "ROUTE_REQ");
			intent.putExtra("PACKAGE", "co.kr.eldalor.slink");
			intent.putExtra("AUTH0", "YOUR_ATLAN_AUTH_KEY");
			intent.putExtra("AUTH1", "");
			intent.putExtra("AUTH2", "2.3.051");
			intent.putExtra("PARAM0", String.valueOf(longitude));
			intent.putExtra("PARAM1", String.valueOf(latitude));
			intent.putExtra("PARAM2", caption);
			intent.putExtra("PARAM3", "");
			intent.putExtra("PARAM4", "");

			// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 on and lets the broadcast reach
			// apps that are in the stopped state.
			if (Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.navi_send_position_error_message), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a custom-scheme URI carrying this app's package name, the caption and the
	 * coordinates. Double.valueOf turns "127" into 127.0, which %s prints as "127.0". The caption
	 * is inserted without URI encoding. A parse failure or a missing handler activity lands in the
	 * catch and shows the error toast.
	 */
	private void startAutorunRoute(String caption) {
		try {
			// Autorun route intent
			String str;
			str = String.format("autorunair://%s?flag=10&poiName=%s&poiX=%s&poiY=%s&lo=%s",
					this.getPackageName(),
					caption,
					Double.valueOf(longitude),
					Double.valueOf(latitude),
					"WHO");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
			if (Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.navi_send_position_error_message), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The route start point comes from the static voiceArea and areaName fields of
	 * BookmarkSearchFragment2, both parsed as doubles; the end point is the latitude followed by
	 * the longitude. When voiceArea is null, no intent is sent and a GPS toast is shown instead.
	 */
	private void startOllehNavi() {
		String starArea = slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.voiceArea;
		
		if(starArea != null) {
		    String schemeData = String.format("ollehnavi://ollehnavi.kt.com/?method=%s&start=(%s,%s)&end=(%s,%s)&response=ollehmap", 
		            "routeguide",
		            Double.valueOf(starArea),
		            Double.valueOf(slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.areaName),
		            Double.valueOf(latitude),
		            Double.valueOf(longitude));
		    
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeData));
		    if(Build.VERSION.SDK_INT >= 12) {
		        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		    }
		    
		    startActivity(intent);
		} else {
			if (SlinkFlags.country == SlinkFlags.KOREA) {        
				Toast.makeText(this, context.getResources().getString(R.string.slink_navi_gps), Toast.LENGTH_SHORT).show();
	        } else {
	        	Toast.makeText(this, context.getResources().getString(R.string.slink_navi_gps), Toast.LENGTH_SHORT).show();
	        }
		}
	}
    
    /**
     * Each fragment is refreshed only when its static instance exists and, for the first three,
     * only when screenMode matches: 3 for the list, 4 for the search list and 1 for
     * BookmarkSearchFragment2. Each refresh reloads the data, sends a what 1 message and clears
     * the adapter selection with -1. BookmarkSearchFragment is refreshed whatever the screenMode.
     */
    private void refreshBookmarkViews(boolean firstVos) {
		if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment.instance != null) {
            if (SmartSearchMainActivity.screenMode == 3) {
            	slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment.instance.loadBookmarks(false);
            	
            	Message msg = Message.obtain();
        		msg.what = 1;
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
                        
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment.adapter.setSelectedPosition(- 1, true);
            }
        }

        if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance != null) {
            if (SmartSearchMainActivity.screenMode == 4) {
            	slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.loadBookmarks(false);
            	
            	Message msg = Message.obtain();
        		msg.what = 1;
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
                        
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment.adapter.setSelectedPosition(- 1, true);
            }
        }
        
        if (slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance != null) {
            if (SmartSearchMainActivity.screenMode == 1) {
            	// With firstVos true and a sub socket present, row 0 is selected and
            	// lastClickPosition is set to 0 before the reload. The setSelectedPosition(-1)
            	// call below then clears the adapter selection, but lastClickPosition stays 0.
            	if(firstVos == true) {
            		if(SocketRegistry.getSubSocket() != null) {
						slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
						slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.lastClickPosition = 0;
						slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.listView.setSelection(0);
                    }
	            }
            	slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.loadDbToListView(false);
            	
            	Message msg = Message.obtain();
        		msg.what = 1;
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.instance.refreshHandler.sendMessage(msg);                    
        		slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2.adapter.setSelectedPosition(- 1, true);
            }
        }
        
        if (slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance != null) {
			slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.loadList();
			
			Message msg = Message.obtain();
    		msg.what = 1;
    		slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.refreshHandler.sendMessage(msg);
			
			slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment.instance.adapter.setSelectedPosition(- 1, true);
        }
    }
	
	/**
	 * Starts a service, not an activity. setPackage makes the intent explicit, and any failure,
	 * including a non-numeric coordinate, shows the error toast.
	 */
	private void startMappyNavi() {
		try {
			String service = "com.mnsoft.offboardnavi.MAPPY_OBN_EXTERNAL_SERVICE";
			// 1024 * 64 is 65536.
			int flag = 1024 * 64;  // Request to Navi
	 
			Intent intent = new Intent(service);
			intent.putExtra("com.mnsoft.offboardnavi.action.REQUEST_TO_OBN", flag);
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_DRIVE_MODE", "drive");
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_RP_LOC", "mappy");
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_RP_OPTION", "recommend");
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_KIND", "lonlat");
			// Despite the array's name, index 0 holds the latitude and index 1 the longitude.
			double lonLatArr[] = new double[2];
			lonLatArr[0] = Double.parseDouble(latitude);
			lonLatArr[1] = Double.parseDouble(longitude);
			
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_VALUE", lonLatArr);
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_HEADING", 90);
			intent.putExtra("com.mnsoft.offboardnavi.extra.EXTRA_PKG_NAME", "kt.smart");
			
			if (Build.VERSION.SDK_INT >= 12) {
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
	 
			intent.setPackage("com.mnsoft.mappyobn");
	 
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.navi_send_position_error_message), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The Kakao SDK is initialised on every call, before the installed check. The destination is
	 * built with the name, longitude and latitude as stored, marked as WGS84 coordinates. If the
	 * navigation app is not installed, a toast is shown; any exception shows the general error
	 * toast.
	 */
	private void startKakaoNavi() {
		try {
			com.kakao.sdk.common.KakaoSdk.init(getApplicationContext(), getString(R.string.kakao_app_key));
			
			if(com.kakao.sdk.navi.NaviClient.getInstance().isKakaoNaviInstalled(this.context)) {
				// 목적지 정보를 담은 객체
				navigation.route.model.Location destination = new navigation.route.model.Location(this.poiName, this.longitude, this.latitude);
				 
				navigation.route.model.RouteOption routeOption = new navigation.route.model.RouteOption(navigation.route.model.CoordType.WGS84);
				
				// 길안내 시작
				startActivity(com.kakao.sdk.navi.NaviClient.getInstance().navigateIntent(destination, routeOption));
			} else {
				// 카카오내비 미설치
				Toast.makeText(context,  context.getResources().getString(R.string.navi_kakao_not_available), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,  context.getResources().getString(R.string.navi_send_position_error_message), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Scans every installed package and keeps only those whose package name is in the target list.
	 * Each kept package becomes an ImageItem holding its label, package name and icon bitmap, and
	 * the list is sorted by package name before it is returned. The result holds between zero and
	 * targetPackages.length items.
	 */
	public ArrayList<ImageItem> loadNaviApps() {
		packageManager = getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		final ArrayList<ImageItem> naviApps = new ArrayList<ImageItem>();
		ArrayList<String> targets;
		targets = buildPackageList();
		for (PackageInfo pi : packageInfos) {
			// Checks membership in an ArrayList, which is a linear search through the few target
			// names.
			if (targets.contains(pi.applicationInfo.packageName)) {
				ImageItem naviItem = new ImageItem(
						packageManager.getApplicationLabel(pi.applicationInfo).toString(),
						pi.packageName,
						SlinkController.instance.drawableToBitmap(packageManager.getApplicationIcon(pi.applicationInfo))
						);
				naviApps.add(naviItem);
				logger.print("pi.packageName : " + pi.packageName);
			}
		}

		Collections.sort(naviApps, ITEM_COMPARATOR);

		return naviApps;
	}
	
	/**
	 * Picks the bottom controls. A ready socket with the service box enabled shows the default
	 * button. Otherwise a null statusText shows the reserve button. For a non-null statusText:
	 * without custom images, the reserve button is shown when there is no sub socket and the
	 * default button when there is one. With custom images, the same absence of a sub socket gives
	 * the reserve button, and its presence shows only the custom-image button with every text
	 * hidden.
	 */
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (SocketRegistry.isReady() && SlinkController.instance.serviceBoxEnabled) {
				myDeanButton.setVisibility(View.GONE);
				reserveButton.setVisibility(View.GONE);
				defaultButton.setVisibility(View.VISIBLE);
				reserveText.setVisibility(View.GONE);
				defaultText.setVisibility(View.VISIBLE);
				reserveLayout.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
				logger.print("navipopup 3");
			} else if (SocketRegistry.statusText == null) {
				myDeanButton.setVisibility(View.GONE);
				reserveButton.setVisibility(View.VISIBLE);
				defaultButton.setVisibility(View.GONE);
				reserveText.setVisibility(View.VISIBLE);
				defaultText.setVisibility(View.GONE);
				reserveLayout.setVisibility(View.VISIBLE);
				defaultLayout.setVisibility(View.GONE);
				logger.print("navipopup 1");
			} else {
				if (settings.getButtonImagePath().equals("") || SlinkFlags.country != SlinkFlags.KOREA || !settings.isSlinkMode()) {
					if (SocketRegistry.getSubSocket() == null) {
						myDeanButton.setVisibility(View.GONE);
						reserveButton.setVisibility(View.VISIBLE);
						defaultButton.setVisibility(View.GONE);
						reserveText.setVisibility(View.VISIBLE);
						defaultText.setVisibility(View.GONE);
						reserveLayout.setVisibility(View.VISIBLE);
						defaultLayout.setVisibility(View.GONE);
					} else {
						myDeanButton.setVisibility(View.GONE);
						reserveButton.setVisibility(View.GONE);
						defaultButton.setVisibility(View.VISIBLE);
						reserveText.setVisibility(View.GONE);
						defaultText.setVisibility(View.VISIBLE);
						reserveLayout.setVisibility(View.GONE);
						defaultLayout.setVisibility(View.VISIBLE);
					}
					logger.print("navipopup 4");			
				} else {
					if (SocketRegistry.getSubSocket() == null) {
						myDeanButton.setVisibility(View.GONE);
						reserveButton.setVisibility(View.VISIBLE);
						defaultButton.setVisibility(View.GONE);
						reserveText.setVisibility(View.VISIBLE);
						defaultText.setVisibility(View.GONE);
						reserveLayout.setVisibility(View.VISIBLE);
						defaultLayout.setVisibility(View.GONE);
						logger.print("navipopup 2");
					} else {
						myDeanButton.setVisibility(View.VISIBLE);
						reserveButton.setVisibility(View.GONE);
						defaultButton.setVisibility(View.GONE);
						reserveText.setVisibility(View.GONE);
						defaultText.setVisibility(View.GONE);
						reserveLayout.setVisibility(View.GONE);
						defaultLayout.setVisibility(View.GONE);
						logger.print("navipopup 3");
					}
				}
			}
			
			// Runs after the visibility choice whatever branch was taken, so the reserve button's
			// image reflects the saved reservation even when the button is hidden.
			Drawable reserveDrawable = null;

			if (settings.isReserve() && settings.getReserveName().equals(poiName)) {
				reserveDrawable = getResources().getDrawable(R.drawable.link_popup_slink_btn_s);
			} else {
				reserveDrawable = getResources().getDrawable(R.drawable.link_popup_slink_btn_n);
			}
			
			reserveButton.setBackgroundDrawable(reserveDrawable);
		}
	};
	
	/**
	 * Every path that closes the popup through finish, including handleSelection and
	 * updateReservation, gets the same animation-free exit as onBackPressed.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
}
