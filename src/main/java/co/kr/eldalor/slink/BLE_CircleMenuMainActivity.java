/*
 * Shows a dimmed full-screen layout with a radial menu whose centre icon and fourth item depend on
 * the state saved in SlinkPreferences. onCreate queues a message carrying that state to uiHandler,
 * which builds the menu, attaches its click listeners and then opens it. Picking an item records a
 * target name, and SelectedActionTask runs it one second later by starting an activity or calling
 * into SmartSearchMainActivity. Every click path disables the menu and its views, and
 * MenuReenableTask turns them back on two seconds later on the same handler. Results from the
 * bookmark editor refresh whichever bookmark fragment matches SmartSearchMainActivity.screenMode.
 */
package co.kr.eldalor.slink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;

import co.kr.eldalor.bluetoothle.RemoteControlActivity;
import co.kr.eldalor.dialog.help.HelpPageActivity;
import co.kr.eldalor.dialog.portrait.BLE_OptionMainAlertDlg_portrait;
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
 * @Class Name : BLE_CircleMenuMainActivity.java
 * @Description : BLE_CircleMenuMainActivity Screen
 */
public class BLE_CircleMenuMainActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; uiHandler uses it to build preferences, and the tasks use
     * it as the source of their intents.
     */
    private Context context;
    private LinearLayout circleMenuLayout;
    private SatelliteMenu satelliteMenu;
    /**
     * Set in onCreate so other classes can reach this activity; onDestroy resets isRunning but
     * leaves these references in place.
     */
    public static BLE_CircleMenuMainActivity instance;
    public static Activity mainActivity;
    private SlinkPreferences settings = null;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Guards onBackPressed; disableMenu sets it and enableMenu clears it.
     */
    private boolean menuDisabled; // 메뉴가 비활성화되었는지 여부를 추적

    // 클릭된 뷰
    private View clickedView;

    // 선택된 위성 아이콘 뷰
    private View satelliteView;

    /**
     * Only the centre-button listener checks this flag.
     */
    private boolean clickLocked; // true이면 클릭 작업을 무시

    // 선택 작업에 의해 선택된 대상 추적
    private String selectedTarget;

    private static DebugLog logger = null;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity, so
     * the delayed tasks run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * msg.what is the saved state from 0 to 3. Example: state 0 adds the off icon as item 4 with
     * centre icon main4, while states 1, 2 and 3 add the on icon with main1, main3 and main2.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Converts 200 dp to pixels; at a density of 2.0 this gives 400, which is cast to int
            // when the menu is built.
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                    getResources().getDisplayMetrics());

            satelliteMenu = (SatelliteMenu) findViewById(R.id.satellite_menu);

            // Items 1, 2, 3, 5 and 6 are fixed, and item 4 is added per state below. The satellite
            // listener maps the same numbers 1 to 6 to targets.
            ArrayList<c_2> items = new ArrayList<c_2>();
            items.add(new c_2(1, R.drawable.search_dial_icon_help));
            items.add(new c_2(2, R.drawable.search_dial_icon_edit));
            items.add(new c_2(3, R.drawable.search_dial_icon_set));
            items.add(new c_2(5, R.drawable.search_dial_icon_ble));
            items.add(new c_2(6, R.drawable.search_dial_icon_rc));

            // Fallback only, because onCreate assigns settings before it sends the message.
            if (settings == null) {
                settings = new SlinkPreferences(context);
            }

            d_2 circleMenu = null;
            b_2 transitionConfig = null;

            switch (msg.what) {
                case 0:
                    logger.print("setCircleIcon() circleMenu class 0");
                    items.add(new c_2(4, R.drawable.search_dial_icon_off));
                    circleMenu = new d_2(0, 90, (int) radius,
                            R.drawable.search_dial_icon_main4, items);
                    // transition
                    transitionConfig = new b_2();
                    break;
                case 1:
                    logger.print("setCircleIcon() circleMenu class 1");
                    items.add(new c_2(4, R.drawable.search_dial_icon_on));
                    circleMenu = new d_2(0, 90, (int) radius,
                            R.drawable.search_dial_icon_main1, items);
                    // transition
                    transitionConfig = new b_2();
                    break;
                case 2:
                    logger.print("setCircleIcon() circleMenu class 2");
                    items.add(new c_2(4, R.drawable.search_dial_icon_on));
                    circleMenu = new d_2(0, 90, (int) radius,
                            R.drawable.search_dial_icon_main3, items);
                    // transition
                    transitionConfig = new b_2();
                    break;
                case 3:
                    logger.print("setCircleIcon() circleMenu class 3");
                    items.add(new c_2(4, R.drawable.search_dial_icon_on));
                    circleMenu = new d_2(0, 90, (int) radius,
                            R.drawable.search_dial_icon_main2, items);
                    // transition
                    transitionConfig = new b_2();
                    break;
            }

            // circleMenu add Transition
            circleMenu.k(transitionConfig);

            // An exception from setting is printed and then ignored; the listeners are still
            // attached and the menu is still opened.
            try {
                satelliteMenu.setting(circleMenu);
            } catch (Exception e) {
                e.printStackTrace();
            }

            satelliteMenu.setOnPlanetClickedListener(new SatelliteMenu.f_2() {
                @Override
                public void onLongClick(View v) {
                }

                @Override
                public void onClick(View v) {
                    // While the lock is set, repeated taps within the two-second window are
                    // ignored.
                    if (!clickLocked) {
                        logger.print("클릭!!!!!!!!!");
                        // 메뉴 닫기
                        satelliteMenu.n(false);

                        // Kept so that disableMenu and enableMenu also toggle the tapped view.
                        clickedView = v;

                        disableMenu();
                        handler.postDelayed(new MenuReenableTask(), 2000);
                    }
                }
            });

            satelliteMenu.setOnSatelliteClickedListener(new SatelliteMenu.g() {
                @Override
                public void a(View view, int position) {
                    // The position is logged through printError even though this is a normal
                    // click.
                    logger.printError("[Slink-BLE] Clicked on " + position);

                    // Keep track of the selected clicked view.
                    satelliteView = view;
                    // Close menu
                    satelliteMenu.n(false);

                    // Example: position 4 stores "startService". A position outside 1 to 6 leaves
                    // the previous target in place, and the task then repeats that target.
                    if (position == 1) {
                        selectedTarget = "HelpPageActivity";
                    } else if (position == 2) {
                        selectedTarget = "BookmarkListViewDetail";
                    } else if (position == 3) {
                        selectedTarget = "BLE_OptionMainAlertDlg_portrait";
                    } else if (position == 4) {
                        selectedTarget = "startService";
                    } else if (position == 5) {
                        selectedTarget = "StartBLEScan";
                    } else if (position == 6) {
                        selectedTarget = "RemoteControl";
                    }

                    // The action runs after one second while the two-second lock is still active,
                    // so a second pick cannot queue another action in between.
                    handler.postDelayed(new SelectedActionTask(), 1000);

                    // Disable the menu, then make it clickable again later
                    disableMenu();
                    handler.postDelayed(new MenuReenableTask(), 2000);
                }
            });
            // Finally open menu after everything has been set
            satelliteMenu.n(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById calls here and in uiHandler can find
        // circle_menu and satellite_menu.
        setContentView(R.layout.circle_menu_activity_main);
        context = this;
        mainActivity = this;

        instance = this;

        isRunning = true;

        // Black at alpha 100 of 255 gives a translucent dim behind the menu.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(100);

        circleMenuLayout = (LinearLayout) findViewById(R.id.circle_menu);
        circleMenuLayout.setBackgroundColor(paint.getColor());
        // Taps on the dimmed background reach onClick below.
        circleMenuLayout.setOnClickListener(this);


        settings = new SlinkPreferences(context);

        // logger is static and is created here; uiHandler logs through it when it handles the
        // queued message.
        logger = new DebugLog();

        // instance was assigned above, so this branch always runs. The message is handled on the
        // main looper after onCreate returns.
        if (instance != null) {
            Message msg = Message.obtain();
            msg.what = settings.getState();

            instance.uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity itself. A second press during
        // the two-second lock does nothing.
        if (!menuDisabled) {
            menuDisabled = true;
            satelliteMenu.n(false);

            // Turns off the transition animation for the next activity change.
            overridePendingTransition(0, 0);
            logger.print("BLE_circle onBackPressed");

            disableMenu();
            handler.postDelayed(new MenuReenableTask(), 2000);

        }
    }

    /**
     * This task simply reinstate the clickability of the menu
     */
    class MenuReenableTask implements Runnable {

        @Override
        public void run() {
            enableMenu();
        }

    }

    /**
     * This task is called when an action is being selected.
     * It starts the activity or action for the selected target.
     */
    class SelectedActionTask implements Runnable {

        @Override
        public void run() {
            // Reads the target at run time, so the latest pick wins; null means nothing has been
            // picked yet.
            if (selectedTarget != null) {
                Intent intent;

                if (selectedTarget.equals("BLE_OptionMainAlertDlg_portrait")) { // Option
                    startOptionActivity();
                } else if (selectedTarget.equals("BookmarkListViewDetail")) { // edit
                    intent = new Intent(context, BookmarkListViewDetail.class);
                    // Request code 1 makes onActivityResult refresh the bookmark list when the
                    // editor returns.
                    startActivityForResult(intent, 1);
                } else if (selectedTarget.equals("HelpPageActivity")) { // Help
                    intent = new Intent(context, HelpPageActivity.class);
                    startActivity(intent);
                } else if (selectedTarget.equals("startService")) {
                    // If the controller is null, nothing happens.
                    if (SmartSearchMainActivity.hotspotController != null) {
                        logger.print("[Slink-BLE] CircleMenuMainActivity.StartActivity (): startSLinkService");
                        SmartSearchMainActivity.hotspotController.requestSlinkStart();
                    }
                    return;
                } else if (selectedTarget.equals("StartBLEScan")) { //bluetooth device search
                    // Calls through the static instance of SmartSearchMainActivity instead of
                    // starting an intent.
                    SmartSearchMainActivity.instance.openBluetoothList();
                } else if (selectedTarget.equals("RemoteControl")) {
                    intent = new Intent(context, RemoteControlActivity.class);
                    startActivity(intent);
                } else return;
            }
        }

    }

    /**
     * Disables the menu view, its first four children, the background and the last tapped views,
     * then sets both flags. MenuReenableTask undoes this after 2000 ms.
     */
    public void disableMenu() {
        if (satelliteMenu != null) {
            satelliteMenu.setEnabled(false);
            satelliteMenu.getChildAt(0).setEnabled(false);
            satelliteMenu.getChildAt(1).setEnabled(false);
            satelliteMenu.getChildAt(2).setEnabled(false);
            satelliteMenu.getChildAt(3).setEnabled(false);
        }

        if (circleMenuLayout != null) {
            circleMenuLayout.setEnabled(false);
        }

        // 클릭된 view와 위성 menu에 영향을 준다.
        if (clickedView != null) {
            clickedView.setEnabled(false);

        }
        if (satelliteView != null) {
            satelliteView.setEnabled(false);
        }

        menuDisabled = true;
        clickLocked = true;
    }

    /**
     * Reverses each step of disableMenu, so the same views become clickable again and both flags
     * clear.
     */
    public void enableMenu() {
        if (satelliteMenu != null) {
            satelliteMenu.setEnabled(true);
            satelliteMenu.getChildAt(0).setEnabled(true);
            satelliteMenu.getChildAt(1).setEnabled(true);
            satelliteMenu.getChildAt(2).setEnabled(true);
            satelliteMenu.getChildAt(3).setEnabled(true);
        }
        if (circleMenuLayout != null) {
            circleMenuLayout.setEnabled(true);
        }

        // 클릭된 view와 위성 menu에 영향을 준다.
        if (clickedView != null) {
            clickedView.setEnabled(true);

        }
        if (satelliteView != null) {
            satelliteView.setEnabled(true);
        }

        menuDisabled = false;

        clickLocked = false;
    }

    /**
     * Starts the option screen from the stored context with FLAG_ACTIVITY_NEW_TASK.
     */
    private void startOptionActivity() {
        Intent intent = new Intent(context, BLE_OptionMainAlertDlg_portrait.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @FunctionName : onActivityResult
     * @Description : 다음 화면에서 작업 완료 후 돌아올 때 호출되는 이벤트
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.print("onActivityResult : " + requestCode);

        logger.print("onActivityResult : " + resultCode);

        // Code 1 comes from the bookmark editor. Screen modes 1, 2 and 3 reload different
        // fragments, and any other mode refreshes nothing.
        switch (requestCode) {
            case 1:
                if (SmartSearchMainActivity.screenMode == 1) {
                    if (BookmarkSearchFragment2.instance != null) {
                        BookmarkSearchFragment2.instance.loadDbToListView(false);
                    }
                } else if (SmartSearchMainActivity.screenMode == 2) {
                    if (BookmarkSearchFragment.instance != null) {
                        BookmarkSearchFragment.instance.reloadRecentSearches(false);
                    }
                } else if (SmartSearchMainActivity.screenMode == 3) {
                    if (BookmarkListFragment.instance != null) {
                        BookmarkListFragment.instance.loadBookmarks(false);
                    }
                }
                break;
            // Result 1234 is passed on to BookmarkSearchFragment2 only when it returns RESULT_OK.
            case 1234:
                if (resultCode == RESULT_OK) {
                    BookmarkSearchFragment2.instance.saveActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets other classes see through isRunning that this screen is gone.
        isRunning = false;
        logger.print("BLE_circle onDestroy");

        // Turns off the window animation for this change.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only when it is called right after finish, so the
        // order matters here.
        super.finish();
        logger.print("BLE_circle finish");
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // In this class only the background layout registers this listener, so only its id is
        // handled. A tap outside the menu closes it and locks input for two seconds.
        int id = v.getId();
        switch (id) {
            case R.id.circle_menu:
                satelliteMenu.n(false);

                disableMenu();
                handler.postDelayed(new MenuReenableTask(), 2000);
                break;
        }

    }
}
