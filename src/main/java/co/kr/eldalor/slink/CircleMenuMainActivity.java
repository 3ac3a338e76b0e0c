/*
 * Shows the circular satellite menu as a dimmed full-screen overlay and turns item taps into
 * delayed screen launches or hotspot actions. onCreate sets up the background, reads the saved
 * state from SlinkPreferences and posts it to uiHandler, which builds four items, configures the
 * menu and installs the planet and satellite click listeners. A satellite tap stores a string key
 * in pendingTarget, and MenuActionTask reads that key 1 s later to start the matching screen.
 * Every tap path calls disableMenu and schedules EnableMenuTask 2 s later, so the menuBusy and
 * menuLocked flags hold off further input in between. onDestroy drops queued tasks and clears the
 * static references.
 */
package co.kr.eldalor.slink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.blink.BLinkMainActivity;
import co.kr.eldalor.blink.BLinkHelpWebView;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.dialog.portrait.OptionMainAlertDlg_portrait;
import co.kr.eldalor.util.DebugLog;

import com.yvelabs.satellitemenu.SatelliteMenu;
import com.yvelabs.satellitemenu.b_2;
import com.yvelabs.satellitemenu.c_2;
import com.yvelabs.satellitemenu.d_2;

import java.util.ArrayList;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;

/**
 * Full-screen overlay that shows the circular satellite menu. The static fields expose the live
 * instance to other classes. sRunning is cleared in onDestroy, and sInstance and sActivity are
 * cleared there when they still refer to this instance.
 */
public class CircleMenuMainActivity extends Activity implements View.OnClickListener
{
	/**
	 * Holds this activity once onCreate has run, and is used for building intents and preferences.
	 */
	private Context context;
	private SatelliteMenu satelliteMenu;
	private LinearLayout circleLayout;

	/**
	 * The last clicked planet and satellite views are kept so that disableMenu and enableMenu
	 * toggle them along with the menu.
	 */
	private View clickedPlanet;
	private View clickedSatellite;

	/**
	 * Set by disableMenu and cleared by enableMenu; onBackPressed does nothing while it is true.
	 */
	private boolean menuBusy;
	/**
	 * Set and cleared together with menuBusy; the planet listener ignores clicks while it is true.
	 */
	private boolean menuLocked;

	/**
	 * Key chosen by the satellite listener and read by MenuActionTask; nothing resets it to null
	 * after use.
	 */
	private String pendingTarget;

	public static CircleMenuMainActivity sInstance; // 이벤트 받을 핸들러 null여부 체크를 위해서 선언
	public static Activity sActivity;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean sRunning;

    /**
     * Bound to the looper of the thread that constructs the activity; it queues the delayed
     * MenuActionTask and EnableMenuTask runs.
     */
    Handler delayHandler = new Handler();
	/**
	 * Created in onCreate; the handler also creates it lazily if it is still null.
	 */
	private SlinkPreferences menuData = null;
	private DebugLog logger = new DebugLog();

	private void launchOptionDialog() {
		Intent i = new Intent(context, OptionMainAlertDlg_portrait.class);
		// The options screen is started through context with FLAG_ACTIVITY_NEW_TASK instead of
		// being started for a result.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	
	public void finish(){
		super.finish();
		logger.print("circle finish");
		// Passing zero to overridePendingTransition after finishing suppresses the close
		// animation.
		overridePendingTransition(0, 0);
	}
	
	// 보조버튼 화면 띄우는 handler
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			d_2 settings =null;
			b_2 item1Callback =null;

			int dp = 140*1;
			// Converts 140 dp to pixels using the display density, e.g. a density of 3.0 gives 420
			// px; the value is passed as the third d_2 argument.
			final int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
			if(menuData == null)
				menuData = new SlinkPreferences(context);

			satelliteMenu = (SatelliteMenu) findViewById(R.id.satellite_menu);
			ArrayList<c_2> items = new ArrayList<c_2>();
			// Item ids 1 to 4 are the same values the satellite listener branches on.
			items.add(new c_2(1, R.drawable.search_dial_icon_help));

			// The same product-key test at the satellite listener sends item 2 to BlackBox instead
			// of the bookmark detail screen.
			if(menuData.getProductKey().equals("RUBIE COMBO DUKE S"))
				items.add(new c_2(2, R.drawable.search_dial_icon_blackbox));
			else
				items.add(new c_2(2, R.drawable.search_dial_icon_edit));

			items.add(new c_2(3,R.drawable.search_dial_icon_set));

			// msg.what is the state saved in preferences. State 0 uses the off icon for item 4,
			// while states 1, 2 and 3 use the on icon and pick different centre icons; for
			// example, state 2 gives main3.
			if(msg.what==0) {
				// class 0 일때
				logger.print("setCircleIcon() circleMenu class 0");
				items.add(new c_2(4, R.drawable.search_dial_icon_off));

				item1Callback = new b_2();
				settings = new d_2(0, 90, distance, R.drawable.search_dial_icon_main4, items);

			}else if(msg.what==1) {
				// class 1 일때
				logger.print("setCircleIcon() circleMenu class 1");
				items.add(new c_2(4, R.drawable.search_dial_icon_on));

				item1Callback = new b_2();
				settings = new d_2(0, 90, distance, R.drawable.search_dial_icon_main1, items);
			}else if(msg.what==2) {
				// class 2 일때
				logger.print("setCircleIcon() circleMenu class 2");
				items.add(new c_2(4, R.drawable.search_dial_icon_on));

				item1Callback = new b_2();
				settings = new d_2(0, 90, distance, R.drawable.search_dial_icon_main3, items);
			}else if(msg.what==3) {
				// class 3 일때
				logger.print("setCircleIcon() circleMenu class 3");
				items.add(new c_2(4, R.drawable.search_dial_icon_on));

				item1Callback = new b_2();
				settings = new d_2(0, 90, distance, R.drawable.search_dial_icon_main2, items);
			}

			settings.k(item1Callback);
			
			// Any exception from setting is printed, and the listeners are still installed
			// afterwards.
			try{
				satelliteMenu.setting(settings);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			satelliteMenu.setOnPlanetClickedListener(new SatelliteMenu.f_2() {

				@Override
				public void onClick(final View v) {
					if(	!menuLocked) {
						logger.print("클릭!!!!!!!!!");
						satelliteMenu.n(false);

						clickedPlanet = v;

						disableMenu();
						// The 2000 ms delay matches the unlock used by the other tap paths.
						delayHandler.postDelayed(new EnableMenuTask(), 2000);

					}	

				}

				@Override
				public void onLongClick(final View v) {
				}
			});

			satelliteMenu.setOnSatelliteClickedListener(new SatelliteMenu.g() {

				@Override
				public void a(View paramView, int paramInt) {
					logger.printError("Clicked on "+paramInt);

					clickedSatellite = paramView;

					satelliteMenu.n(false);

					// Item 1 opens the local help page when no key is cached, and the web help
					// view otherwise.
					if(paramInt == 1) {
						// The help screen shown depends only on whether SocketRegistry.cachedKey
						// is null.
						if(SocketRegistry.cachedKey==null) {
							pendingTarget = "HelpPageActivity";
						}else {
							pendingTarget = "WebPageActivity";
						}
					} else if(paramInt ==  2) {
							
						if(menuData.getProductKey().equals("RUBIE COMBO DUKE S"))
						{
							pendingTarget = "BlackBox";
						}else {
							pendingTarget = "BookmarkListViewDetail";
						}

					} else if(paramInt ==  3) {
						pendingTarget = "OptionMainAlertDlg_portrait";
					} else if(paramInt ==  4) {
						pendingTarget = "startService";
					}						

					logger.print("onclicnk : "+pendingTarget);

					// The action runs at 1000 ms, so the screen is launched while the menu is
					// still disabled; it is re-enabled at 2000 ms.
					delayHandler.postDelayed(new MenuActionTask(), 1000);

					disableMenu();
					delayHandler.postDelayed(new EnableMenuTask(), 2000);
				}
			});


			satelliteMenu.n(true);
		}
	};

	/**
	 * The option and bookmark keys start their screens directly. The help and BlackBox keys fill
	 * intent, which is started at the end, and startService starts no activity.
	 */
	class MenuActionTask implements Runnable {
		public void run() {
			if(pendingTarget != null) {
				Intent intent=null;
				if(pendingTarget.equals("OptionMainAlertDlg_portrait")) {
					launchOptionDialog();
				}else if(pendingTarget.equals("BookmarkListViewDetail")){
					Intent i = new Intent(context, BookmarkListViewDetail.class);
					// Request code 1 makes onActivityResult refresh the bookmark list that is
					// currently on screen.
					startActivityForResult(i,1);
				}else if(pendingTarget.equals("HelpPageActivity")){
					intent = new Intent(context, HelpPageActivity.class);
				}else if(pendingTarget.equals("WebPageActivity")){
					intent = new Intent(context, BLinkHelpWebView.class);
				}else if(pendingTarget.equals("startService")) {
					// Does nothing when hotspotController is null. On Android O and later it turns
					// the hotspot on through SlinkController when it is off and asks for the start
					// otherwise; older versions always ask for the start.
					if(SmartSearchMainActivity.hotspotController!=null) {
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
							if(!SlinkController.instance.isHotspotOn()) {
								SlinkController.instance.enableHotspot(true);
							}else {
								SmartSearchMainActivity.hotspotController.requestSlinkStart();
							}

						}else {
							SmartSearchMainActivity.hotspotController.requestSlinkStart();
						}

					}

				}else if(pendingTarget.equals("BlackBox")) {
					logger.print("start BLink");
					intent = new Intent(context, BLinkMainActivity.class);
				}

				if(intent != null)
					startActivity(intent);
			}
		}		
	}

	class EnableMenuTask implements Runnable {
		public void run() {
			enableMenu();
		}		
	}

	/**
	 * When satelliteMenu is set it needs at least four children, since children 0 to 3 are fetched
	 * without checks. Before uiHandler runs, satelliteMenu is null and only the layout and flags
	 * change.
	 */
	public void disableMenu() {
		if(satelliteMenu != null) {
			satelliteMenu.setEnabled(false);//여길 disable시켜야 안먹는다...

			satelliteMenu.getChildAt(0).setEnabled(false);
			satelliteMenu.getChildAt(1).setEnabled(false);
			satelliteMenu.getChildAt(2).setEnabled(false);
			satelliteMenu.getChildAt(3).setEnabled(false);
		}

		if(circleLayout != null) 
			circleLayout.setEnabled(false);

		if(clickedPlanet != null)
			clickedPlanet.setEnabled(false);

		if(clickedSatellite != null)
			clickedSatellite.setEnabled(false);

		menuBusy = true;
		menuLocked = true;
	}

	/**
	 * Reverses disableMenu step for step, with the same four-child requirement.
	 */
	public void enableMenu() {
		if(satelliteMenu != null) {
			satelliteMenu.setEnabled(true);

			satelliteMenu.getChildAt(0).setEnabled(true);
			satelliteMenu.getChildAt(1).setEnabled(true);
			satelliteMenu.getChildAt(2).setEnabled(true);
			satelliteMenu.getChildAt(3).setEnabled(true);
		}

		if(circleLayout != null) 
			circleLayout.setEnabled(true);


		if(clickedPlanet != null)
			clickedPlanet.setEnabled(true);


		if(clickedSatellite != null)
			clickedSatellite.setEnabled(true);

		menuBusy = false;
		menuLocked = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		logger.print("onActivityResult : "+requestCode);
		logger.print("onActivityResult : "+resultCode);

		// Only requestCodes 1 and 1234 are handled. For code 1 the refresh target depends on
		// SmartSearchMainActivity.screenMode 1, 2 or 3, and a fragment is skipped when its static
		// instance is null; any other mode refreshes nothing.
		switch(requestCode)
		{
		case 1:
			switch(SmartSearchMainActivity.screenMode)
			{
			case 1: // 전체보기 view에서 왔을때
				BookmarkSearchFragment2 listFragment2 = BookmarkSearchFragment2.instance;
				if(listFragment2!=null) {
					listFragment2.loadDbToListView(false);
				}
				break;
			case 2: // 최근검색 view에서 왔을때
				BookmarkSearchFragment searchFragment = BookmarkSearchFragment.instance;
				if(searchFragment!=null) {
					searchFragment.reloadRecentSearches(false);
				}
				break;
			case 3: // 즐겨찾기 view에서 왔을때
				BookmarkListFragment listFragment2_ = BookmarkListFragment.instance;
				if(listFragment2_!=null) {
					listFragment2_.loadBookmarks(false);
				}
				break;
			}

			break;
		case 1234:
			// Only successful results with code 1234 are passed to BookmarkSearchFragment2.
			if (resultCode == Activity.RESULT_OK) {
				BookmarkSearchFragment2 fragemt =  BookmarkSearchFragment2.instance;
				fragemt.saveActivityResult(requestCode, resultCode, data);
			}

			break;
		}
	}

	/**
	 * super is not called, so back does not finish the activity. While idle it runs the same
	 * lock-and-unlock-after-2 s sequence as the other taps.
	 */
	public void onBackPressed() {
		if(!menuBusy) {
			menuBusy = true;
			satelliteMenu.n(false);
			overridePendingTransition(0, 0);
			logger.print("circle onBackPressed");
			disableMenu();
			delayHandler.postDelayed(new EnableMenuTask(), 2000);
		}
	}




	@Override
	public void onClick(View paramView) {

		// circle_menu is the dimmed background layout, whose listener is set in onCreate.
		switch(paramView.getId()) {
		case R.id.circle_menu:
			satelliteMenu.n(false);
			disableMenu();
			delayHandler.postDelayed(new EnableMenuTask(), 2000);
			break;
		default:
			break;		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_menu_activity_main);
		context = this;
		sActivity = this;
		sInstance = this;
		sRunning = true;


		// The Paint only serves to build the colour: black with alpha 100 out of 255.
		Paint mCanvasColor = new Paint();

		mCanvasColor.setColor(Color.BLACK);
		mCanvasColor.setAlpha(100);

		circleLayout = (LinearLayout)findViewById(R.id.circle_menu);

		
		 circleLayout.setBackgroundColor(mCanvasColor.getColor());
		 circleLayout.setOnClickListener(this);

		menuData = new SlinkPreferences(context);

		// sInstance was just set to this, so the check always passes. sendMessage queues the
		// message, and the menu is built after onCreate returns, once the content view exists.
		if(sInstance!=null) {
			Message msg = Message.obtain();
			msg.what = menuData.getState();
			sInstance.uiHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending tasks are dropped and the static references are cleared if they still point here.
		delayHandler.removeCallbacksAndMessages(null);
		// Removing queued work stops delayed actions, unlocks and menu setup from running on a
		// destroyed activity.
		uiHandler.removeCallbacksAndMessages(null);
		// The identity checks leave the statics alone when a newer instance has already replaced
		// them.
		if(sInstance == this)
			sInstance = null;
		if(sActivity == this)
			sActivity = null;
		sRunning = false;
		logger.print("circle onDestroy");
		overridePendingTransition(0, 0);
	}
}
