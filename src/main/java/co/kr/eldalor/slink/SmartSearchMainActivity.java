/*
 * Runs the main search screen: it swaps tab fragments for recent destinations, bookmarks, search
 * words and sharing, starts the link service and hotspot, mirrors the screen as JPEG frames, and
 * keeps a local place database in step with the head unit. Fragments, services and the circle-menu
 * activities reach it through static fields, chiefly instance, the static views and handlers, and
 * the poi* values. Screen changes go through uiHandler, which clears the last search, calls
 * replaceFragment and then updateTabSelection. onCreate must set instance, preferences and context
 * before initPreferencesAndDialogs, initViews, handleVoiceIntent and initSatelliteMenus run. Only
 * some startup paths create bookmarkDb: accepted terms plus storage permission, or a later full
 * permission grant. Network calls block, so they run on their own threads.
 */
package co.kr.eldalor.slink;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.control.ActivityController;
import app.common.PlaceRecord;
import app.places.db.BookmarkDatabase;
import app.ui.dialog.LoadingDialog;
import app.prefs.PrefStore;

import co.kr.eldalor.bluetoothle.BluetoothleListView;
import co.kr.eldalor.dialog.AccessTermsActivity;
import co.kr.eldalor.dialog.NetworkDialog;
import co.kr.eldalor.dialog.RemoveAppPopup;
import co.kr.eldalor.dialog.VersionCheckPopup;
import co.kr.eldalor.dialog.turorial.TutorialPageActivity;
import co.kr.eldalor.service.BLE_SlinkMainService;
import co.kr.eldalor.service.SlinkBLEConnectService;
import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.service.SlinkMediaProjectionService;
import co.kr.eldalor.service.SlinkUpdateService;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import com.yvelabs.satellitemenu.SatelliteMenu;

import androidx.core.content.ContextCompat;

import app.avn.protocol.AvnCommandHandler;
import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import app.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.BaiduMapSearchViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapSearchViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.SearchResultFragment;
import slink.co.kr.eldalor.bookmarkplace.sidoview.SIDOActivity;
import slink.co.kr.eldalor.bookmarkplace.sidoview.SIDOKoreaActivity;

/**
 * Each tab and the two title buttons report raw touches to onTouch, which runs its own tap
 * detection instead of relying on click events. The area text and side menu use onClick. Only one
 * instance is expected: onCreate publishes it in the static instance field and onDestroy clears
 * it.
 */
@SuppressLint("NewApi")
public class SmartSearchMainActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * These views are static so fragments and handlers can reach them without a reference to the
	 * activity; they are null until initViews has run.
	 */
	public static EditText searchInput;
	public static TextView areaTextView;
	public static LinearLayout areaTextFrame;
	public static ImageButton searchButton;
	public static ImageButton voiceSearchButton;
	/**
	 * Recreated on every initPreferencesAndDialogs call, so anything holding an older reference
	 * keeps a dialog that is no longer shown.
	 */
	public static LoadingDialog loadingDialog;
	public static DebugLog logWriter;
	/**
	 * Set in onCreate and cleared in onDestroy; uiHandler and voiceCommandHandler dereference it
	 * directly, so their messages must arrive while the activity exists.
	 */
	public static SmartSearchMainActivity instance;
	/**
	 * Holds the last row found by findPlace in handleLaunchIntent or by onData code 0x20; null
	 * means that lookup found nothing.
	 */
	public static app.places.db.PlaceRecord bookmarkData;
	public static PrefStore prefStore;
	public static BookmarkDatabase bookmarkDb;
	public static ActivityController controller;
	/**
	 * True from onResume until onPause; onData and onFinish only refresh the screen or restart
	 * voice search while it is true.
	 */
	public static boolean isForeground;
	/**
	 * Tab code set outside this class. handleBack maps it 1→screen 1, 2→7, 3→0 and 4→10,
	 * onActivityResult code 1 picks which list to reload from it, and sendSearchHistory reports it
	 * as tab_code.
	 */
	public static int screenMode;
	/**
	 * When false, handleBack shows the network dialog instead of restoring a screen.
	 */
	public static boolean hasSavedScreen;
	/**
	 * Created only when hasPermission reports storage access, so on older systems without that
	 * grant it stays null, and code that calls it must run after a grant.
	 */
	public static SlinkController hotspotController;
	/**
	 * The poi* fields hold the place passed in the launch intent extras POI, TEL, ADDR, LON and
	 * LAT; MapSearchLaunchRunnable forwards them to the map screen.
	 */
	public static String poiName;
	public static String poiTel;
	public static String poiAddress;
	public static String poiLongitude;
	public static String poiLatitude;
	/**
	 * Copies of the poi* values taken in handleLaunchIntent at the same moment, so other code can
	 * keep them after the poi* fields change.
	 */
	public static String lastPoiName;
	public static String lastPoiTel;
	public static String lastPoiAddress;
	public static String lastPoiLongitude;
	public static String lastPoiLatitude;
	public static String poiMemo;
	public static Drawable phoneIcon;
	public static Drawable cheekSelectedIcon;
	public static Drawable tab1Icon;
	public static Drawable cheekTab2Icon;
	public static Drawable cheekNormalIcon;
	public static Drawable cheekTab2SelectedIcon;
	public static Drawable cheekSmallSelectedIcon;
	public static Drawable cheekSmallTab2Icon;
	public static Drawable cheekSmallNormalIcon;
	public static Drawable cheekSmallTab2SelectedIcon;
	public static Drawable toggle1Icon;
	public static Drawable naviIcon;
	public static Drawable toggle2Icon;
	public static Drawable toggle2SelectedIcon;
	/**
	 * Chooses the key for duplicate checks in saveBookmark, insertOrUpdateBookmark and onData code
	 * 0x20: true matches rows on longitude, false matches them on name.
	 */
	public static boolean useLongitudeKey = true;
	/**
	 * While true, replaceFragment, updateTabSelection and onTouch return at once, which freezes
	 * both the fragment area and the tab highlights.
	 */
	public static boolean fragmentLocked;
	/**
	 * Increments once for each frame written to disk, so the capture files are named 0.jpg, 1.jpg
	 * and so on for the life of the process.
	 */
	private static int screenshotIndex;
	private static MediaProjection mediaProjection;
	public static boolean captureActive;
	public static boolean deleteAllRunning;
	public static boolean layoutGone;
	public static int rotationMode;
	public static boolean searchRequested;
	public static boolean searchSyncEnabled;
	public static boolean noMoreResults;
	private TextView destinationLabel;
	private TextView placesLabel;
	private TextView searchLabel;
	private TextView shareLabel;
	private LinearLayout editLayout;
	private LinearLayout voiceLayout;
	private LinearLayout destinationTab;
	private LinearLayout placesTab;
	private LinearLayout searchTab;
	private LinearLayout shareTab;
	private LinearLayout sideMenu;
	private Context context;
	private SmartSearchMainActivity self;
	/**
	 * Current screen code passed to createFragment and updateTabSelection: 0 bookmark list, 1
	 * destination search, 7 search words, 8 search results, 9 voice results and 10 shared list.
	 */
	private int screenState;
	private InputMethodManager inputMethodManager;
	private Toast toast;
	private ImageView destinationIcon;
	private ImageView placesIcon;
	private ImageView searchIcon;
	private ImageView shareIcon;
	private DebugLog logger;
	/**
	 * Counts move events while the finger is off the pressed button; reaching 10 cancels the
	 * pending search or voice tap.
	 */
	private int longPressCount = 0;
	private String listType;
	/**
	 * Armed by ACTION_DOWN on the search or voice button; the tap only fires on ACTION_UP if it is
	 * still set.
	 */
	private boolean searchPressed = false;
	/**
	 * onResume acts only on 16 or 17 and then resets it to 0, so each value triggers one message
	 * to the voice handler.
	 */
	private byte voiceScreenInfo = 0;
	/**
	 * Tap tracking for the four tabs, the same scheme as searchPressed and longPressCount but
	 * shared by all tabs.
	 */
	boolean touchPending = false;
	int touchMoveCount = 0;
	/**
	 * Set when the activity was launched by a voice request; onResume uses it to choose voice
	 * messages 4 and 5 instead of 2 and 3, and clears it afterwards.
	 */
	private boolean isFirstCreate = false;
	private SlinkPreferences preferences = null;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	private long lastCaptureTime = 0;
	/**
	 * Counts onPause calls; handleLaunchIntent waits 3000 ms before opening the map while it is
	 * still 0 and only 200 ms afterwards.
	 */
	public int pauseCount;
	private ProgressDialog progressDialog;
	private LocationManager locationManager = null;
	/**
	 * Starts as true, so onDestroy always unregisters wifiStateReceiver, which onCreate registers.
	 */
	private boolean receiverRegistered = true;
	private SatelliteMenu mainSatelliteMenu;
	private MediaProjectionManager projectionManager;
	private View lastClickedView;
	private ImageReader imageReader;
	private int screenDensity;
	/**
	 * Runs on the capture thread started in onCreate; it stays null until that thread has prepared
	 * its Looper, and onDestroy quits that Looper.
	 */
	private Handler captureHandler;
	/**
	 * Overwritten to 50 just before every compress, so the initial 20 is never used for a frame.
	 */
	private int jpegQuality = 20;
	private int maxBitrate = 1536000;
	private Intent projectionIntent;
	/**
	 * Built by initPermissionListNames before anything else in onCreate, because initLoadingState
	 * iterates over it.
	 */
	private List<String> requiredPermissions;
	private boolean batteryDialogShown = false;
	/**
	 * Time of the last accepted mirroring-planet click; clicks within 1000 ms of it are ignored.
	 */
	private long lastSatelliteClickTime = 0;
	private View lastSatelliteView;
	public SatelliteMenu mirroringSatelliteMenu;
	/**
	 * While true, a click on the main planet shows a toast instead of opening the circle menu;
	 * ResetStateRunnable clears it 4 s after it is set on the delayed check path.
	 */
	private boolean slinkStateChecking;

	/**
	 * Frame size used for the ImageReader, the virtual display and the scaled JPEG; changing it
	 * changes the size of every frame sent to the head unit.
	 */
	public int captureWidth = 800;
	public int captureHeight = 480;

	public SmartSearchMainActivity() {
		// Loading dialog handler; the reference is not kept
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 shows loadingDialog and message 2 dismisses it if it exists, logging
				// either way.
				if (msg.what == 1) {
					loadingDialog.show();
				} else if (msg.what == 2) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						logger.print("mProgressDialog.dismiss() !!!!!");
					} else {
						logger.print("mProgressDialog.dismiss() else");
					}
				}
			}
		};
	}

	/* Handler declarations */
	public static Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Maps message codes to screen codes: 1→1, 2→0, 4→3, 5→4, 6→5, 7→7 and 10→10, clearing
			// the last search name before each fragment swap. Code 3 only records screen 2, and
			// updateTabSelection(2) then opens the remote-control app. Codes 5 and 6 return before
			// updating tabs, and any other code does nothing. For example, a tap on the
			// destination tab sends 1, which shows BookmarkSearchFragment2 and highlights that
			// tab.
			switch (msg.what) {
			case 1:
				instance.clearSearchResult();
				instance.screenState = 1;
				instance.replaceFragment(instance.screenState);
				break;
			case 2:
				instance.clearSearchResult();
				instance.screenState = 0;
				instance.replaceFragment(instance.screenState);
				break;
			case 3:
				instance.screenState = 2;
				break;
			case 4:
				instance.clearSearchResult();
				instance.screenState = 3;
				instance.replaceFragment(instance.screenState);
				break;
			case 5:
				instance.clearSearchResult();
				instance.screenState = 4;
				instance.replaceFragment(instance.screenState);
				return;
			case 6:
				instance.clearSearchResult();
				instance.screenState = 5;
				// createFragment(5) starts a map search activity and returns no fragment.
				instance.replaceFragment(instance.screenState);
				return;
			case 7:
				instance.clearSearchResult();
				instance.screenState = 7;
				instance.replaceFragment(instance.screenState);
				break;
			case 10:
				instance.clearSearchResult();
				instance.screenState = 10;
				instance.replaceFragment(instance.screenState);
				break;
			default:
				return;
			}
			instance.updateTabSelection(instance.screenState);
		}
	};

	public Handler mirroringErrorHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Uses the context field, so this handler only works after onCreate has set it.
			toast = Toast.makeText(SmartSearchMainActivity.this,
					context.getResources().getString(R.string.slink_cannot_mirroing_service), Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	public Handler circleIconHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Before changing the planet images, whichever circle-menu activity is running is
			// closed, so it cannot show a stale state.
			if (CircleMenuMainActivity.sRunning) {
				if (CircleMenuMainActivity.sInstance != null) {
					CircleMenuMainActivity.sInstance.finish();
					logger.print("CircleMenuMainActivity \uc885\ub8cc");
				}
			} else if (BLE_CircleMenuMainActivity.isRunning) {
				if (BLE_CircleMenuMainActivity.instance != null) {
					BLE_CircleMenuMainActivity.instance.finish();
					logger.print("BLE_CircleMenuMainActivity \uc885\ub8cc");
				}
			}

			// msg.what is the link state from preferences.getState(), as sent by initViews. States
			// 0 and 1 hide the mirroring planet, stop mirroring and clear the flag; 2 sets the
			// connected image; 5 and 6 only show or hide the mirroring planet.
			switch (msg.what) {
			case 0:
				logger.print("setCircleIcon() 0");
				mirroringSatelliteMenu.setVisibility(View.GONE);
				mainSatelliteMenu.setPlanetImg(R.drawable.search_dial_icon_main4);
				mirroringSatelliteMenu.setPlanetImg(R.drawable.mirroring_n);
				stopMirroringService();
				SocketRegistry.mirroringServiceCheck = false;
				break;
			case 1:
				logger.print("setCircleIcon() 1");
				mirroringSatelliteMenu.setVisibility(View.GONE);
				mainSatelliteMenu.setPlanetImg(R.drawable.search_dial_icon_main1);
				mirroringSatelliteMenu.setPlanetImg(R.drawable.mirroring_n);
				stopMirroringService();
				SocketRegistry.mirroringServiceCheck = false;
				break;
			case 2:
				logger.print("setCircleIcon() 2");
				mainSatelliteMenu.setPlanetImg(R.drawable.search_dial_icon_main3);
				mirroringSatelliteMenu.setPlanetImg(R.drawable.mirroring_n);
				break;
			case 3:
				logger.print("setCircleIcon() 3");
				mainSatelliteMenu.setPlanetImg(R.drawable.search_dial_icon_main2);
			// State 3 reaches here by falling through after setting its own main image, so 3 and 4
			// share the mirroring-image choice. mirroring_s appears only when a controller exists,
			// it is not paused and mirroring is enabled; with no controller the main image is
			// reset instead.
			case 4:
				if (SlinkController.instance == null)
					mainSatelliteMenu.setPlanetImg(R.drawable.search_dial_icon_main4);
				else if (!SlinkController.instance.isPause && preferences.isMirroringPreference())
					mirroringSatelliteMenu.setPlanetImg(R.drawable.mirroring_s);
				else
					mirroringSatelliteMenu.setPlanetImg(R.drawable.mirroring_n);
				break;
			case 5:
				mirroringSatelliteMenu.setVisibility(View.VISIBLE);
				break;
			case 6:
				mirroringSatelliteMenu.setVisibility(View.GONE);
				break;
			}

		}
	};

	// A voice search or command ended without a result (0) or was cancelled (1): the voice button
	// shows its normal picture again, and after a failed search the search screen comes back.
	public static Handler voiceCommandHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			voiceSearchButton.setBackgroundDrawable(instance.context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_title_voiceicon_n));
			if (msg.what == 0) {
				instance.clearSearchResult();
				instance.updateLayout(1);
			}
		}
	};

	public Handler mBackPressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from updateTabSelection(2) when the remote-control app is not
			// installed and shows an install hint.
			if (msg.what == 1) {
				Toast.makeText(SmartSearchMainActivity.this,
						"'\ub9ac\ubaa8\ucf58 \uc571\uc744' \uc124\uce58\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
				return;
			}
			if (msg.what != 2) {
				return;
			}

			// Both country branches choose the same way: back_press when a sub socket exists,
			// back_press_onemore otherwise.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				if (SocketRegistry.getSubSocket() != null) {
					toast = Toast.makeText(SmartSearchMainActivity.this,
							context.getResources().getString(R.string.back_press), Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(SmartSearchMainActivity.this,
							context.getResources().getString(R.string.back_press_onemore), Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				if (SocketRegistry.getSubSocket() != null) {
					toast = Toast.makeText(SmartSearchMainActivity.this,
							context.getResources().getString(R.string.back_press), Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(SmartSearchMainActivity.this,
							context.getResources().getString(R.string.back_press_onemore), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	};

	/**
	 * Parses bookmarkDate as epoch milliseconds from currentTimeString and puts the larger value
	 * first; for example 3000 sorts before 1000. A non-numeric or null date throws out of
	 * Collections.sort.
	 */
	private final static Comparator bookmarkDateComparator = new Comparator() {
		Collator collator = Collator.getInstance();

		@Override
		public int compare(Object pl1, Object pl2) {
			long result;
			if (Long.parseLong(((PlaceRecord) pl1).getBookmarkDate()) > Long
					.parseLong(((PlaceRecord) pl2).getBookmarkDate())) {
				result = -1;
			} else if (Long.parseLong(((PlaceRecord) pl1).getBookmarkDate()) < Long
					.parseLong(((PlaceRecord) pl2).getBookmarkDate())) {
				result = 1;
			} else {
				result = 0;
			}
			return (int) result;

		}
	};

	/**
	 * Same ordering as bookmarkDateComparator but on exploreDate, newest first; onResume in the
	 * packet listener reverses the result to oldest first.
	 */
	private final static Comparator exploreDateComparator = new Comparator() {
		Collator collator = Collator.getInstance();

		@Override
		public int compare(Object pl1, Object pl2) {
			long result;
			if (Long.parseLong(((PlaceRecord) pl1).getExploreDate()) > Long
					.parseLong(((PlaceRecord) pl2).getExploreDate())) {
				result = -1;
			} else if (Long.parseLong(((PlaceRecord) pl1).getExploreDate()) < Long
					.parseLong(((PlaceRecord) pl2).getExploreDate())) {
				result = 1;
			} else {
				result = 0;
			}
			return (int) result;
		}
	};

	/**
	 * onResume calls this with true on every resume; the null check keeps the listener from being
	 * registered twice. Both location permissions must be granted, and updates come at most every
	 * 1 s or 1 m from both the network and GPS providers.
	 */
	private void enableLocationUpdates(boolean enabled) {
		if (enabled) {
			if (locationManager == null && ContextCompat.checkSelfPermission(this,
					"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0f,
						locationListener);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener);
			}
		} else {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
	}

	/**
	 * Writes each fix into SlinkController.instance, latitude into CENTER_X and longitude into
	 * CENTER_Y, rounded to six decimals; sendSearchHistory later reports them as pos_x and pos_y.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try {
				// The format and parse round 37.5665349 to 37.566535. String.format follows the
				// default locale, so with a comma decimal separator parseDouble throws, and the
				// catch leaves the previous values in place.
				SlinkController.instance.CENTER_X = Double
						.parseDouble(String.format("%.6f", Double.valueOf(location.getLatitude())));
				SlinkController.instance.CENTER_Y = Double
						.parseDouble(String.format("%.6f", Double.valueOf(location.getLongitude())));
			} catch (NumberFormatException | NullPointerException e) {
				logger.printInfo("onLocationChanged error -> " + e.getMessage());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// With the provider off, the position becomes 0,0 instead of the last known fix.
			SlinkController.instance.CENTER_X = 0.0D;
			SlinkController.instance.CENTER_Y = 0.0D;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Receives frames from imageReader on the captureHandler thread, converts each to an 800x480
	 * JPEG, queues it for the head unit socket and saves a copy to a file.
	 */
	private class ScreenCaptureListener implements ImageReader.OnImageAvailableListener {
		private Bitmap bitmap = null;

		@Override
		public void onImageAvailable(ImageReader reader) {
			Bitmap bm = null;
			Image image = null;
			try {
				long currentTime = System.currentTimeMillis();
				long elapsedTime = currentTime - SmartSearchMainActivity.this.lastCaptureTime;
				image = SmartSearchMainActivity.this.imageReader.acquireLatestImage();
				if (image != null) {
					Image.Plane[] planes = image.getPlanes();
					ByteBuffer buffer = planes[0].getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					// Rows can be wider than the visible width. At 800 px and 4 bytes per pixel a
					// row holds 3200 bytes; with a 3328-byte row stride the padding is 128 bytes,
					// so the bitmap is made 832 px wide to match the buffer before being scaled
					// back to 800.
					int rowPadding = rowStride - SmartSearchMainActivity.this.captureWidth * pixelStride;
					SmartSearchMainActivity.this.logger.print("###### buffer pixelStride : " + pixelStride
							+ ", rowStride : " + rowStride + ", rowPadding : " + rowPadding);
					this.bitmap = Bitmap.createBitmap(
							SmartSearchMainActivity.this.captureWidth + rowPadding / pixelStride,
							SmartSearchMainActivity.this.captureHeight, Bitmap.Config.ARGB_8888);
					SmartSearchMainActivity.this.logger.print("###### bitmap width : "
							+ SmartSearchMainActivity.this.captureWidth + rowPadding / pixelStride);
					this.bitmap.copyPixelsFromBuffer(buffer);
					bm = Bitmap.createScaledBitmap(this.bitmap, SmartSearchMainActivity.this.captureWidth,
							SmartSearchMainActivity.this.captureHeight, true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Too soon after the last frame: skip it and keep the previous capture time
					if (elapsedTime < Math.round((1000 / SlinkMainService.instance.appState))) {
						return;
					}
					SmartSearchMainActivity.this.jpegQuality = 50;
					bm.compress(Bitmap.CompressFormat.JPEG, SmartSearchMainActivity.this.jpegQuality, baos);
					byte[] jpegArray = baos.toByteArray();
					// Frames are only queued for the socket while SocketRegistry is not paused,
					// but the file copy below is written either way.
					if (jpegArray != null && !SocketRegistry.isPaused) {
						SocketRegistry.appendToSendBuffer(jpegArray);
					} else {
						SmartSearchMainActivity.this.logger
								.print("##### jpeg_qulity bytearry null or  mFlagNavi_STOP is true");
					}
					String path = FileMigrator.getFilePath(SmartSearchMainActivity.this,
							"/" + Environment.DIRECTORY_DOWNLOADS + "/screencap/")
							+ SmartSearchMainActivity.screenshotIndex++ + ".jpg";
					File jpegFile = new File(path);
					SmartSearchMainActivity.this.logger.print("--> jpeg image  : " + path);
					SmartSearchMainActivity.this.writeImageFile(jpegFile, jpegArray);
				}
				// Also reached when the reader had no image, which pushes the throttle window
				// forward without sending anything.
				SmartSearchMainActivity.this.lastCaptureTime = currentTime;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Recycling both bitmaps and closing the Image releases one of the reader's two
				// buffers; without close the reader stops delivering frames.
				if (this.bitmap != null) {
					this.bitmap.recycle();
				}
				if (bm != null) {
					bm.recycle();
				}
				if (image != null) {
					image.close();
				}
			}
		}
	}

	/**
	 * Returns false only when the file or data is null; open and write failures are printed and
	 * still return true.
	 */
	private boolean writeImageFile(File file, byte[] data) {
		if (file == null || data == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: initLoadingState, reachable later in onCreate, iterates over
		// requiredPermissions.
		initPermissionListNames();
		try {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				setContentView(R.layout.search_activity_main);
			} else {
				setContentView(R.layout.search_activity_main_china);
			}
			// Published before initViews, which posts the state to instance.circleIconHandler and
			// skips that when instance is null.
			instance = this;
			if (preferences == null) {
				preferences = new SlinkPreferences(this);
			}

			boolean isTutorial = preferences.isTutorial();
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				if (isTutorial == false) {
					// The tutorial runnable runs after onCreate returns, by which time context is
					// set a few lines below, so the read of this.context inside it is valid.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent newIntent = new Intent(SmartSearchMainActivity.this.context,
									TutorialPageActivity.class);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SmartSearchMainActivity.this.context.startActivity(newIntent);
						}
					}, 0L);
				}
			}
			isForeground = true;
			context = this;
			self = this;

			logger = new DebugLog();
			// hasPermission always reports storage as granted on API 33 and later, so the
			// controller is always created there.
			if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
				hotspotController = new SlinkController(this);
			}

			// canWrite exists only from API 23, which is why the version check comes first in the
			// condition; hotspot auto-start additionally needs API 26 and the auto-start
			// preference.
			if (Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(this) && Build.VERSION.SDK_INT >= 26
					&& preferences.isAutoStart()) {
				if (hotspotController != null) {
					hotspotController.enableHotspot(true);
				}
			}

			loadDrawablesAsync();
			// The AP state filter gets priority 1000 so this receiver is called early among
			// ordered receivers.
			if (wifiStateReceiver != null) {
				IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
				filter.setPriority(1000);
				registerReceiver(wifiStateReceiver, filter);
			}

			if (Build.VERSION.SDK_INT >= 26) {
				preferences.setTethering(true);
			}

			if (Build.VERSION.SDK_INT >= 21) {
				this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			}

			// Gives screen capture its own Looper so frame conversion stays off the main thread;
			// captureHandler is null until this thread runs.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					SmartSearchMainActivity.this.captureHandler = new Handler();
					Looper.loop();
				}
			}.start();

			String filePath = FileMigrator.getFilePath(context, "/files/Data/") + "SLink.db";
			File file = new File(filePath);
			// A missing database file is treated as a first run and turns auto-start on; an
			// existing file keeps the stored choice.
			if (!file.exists()) {
				logger.print("\ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0\uc54a\ub294\ub2e4. setAutoStart(true)");
				preferences.setAutoStart(true);
			} else {
				logger.print("\ud30c\uc77c\uc774 \uc874\uc7ac\ud55c\ub2e4. setAutoStart \uac12\uc740 \uc720\uc9c0\ud55c\ub2e4.");
			}

			preferences.setStartupFlag(false);
			// initPreferencesAndDialogs creates prefStore and controller, which the views, the
			// voice intent and the packet listener use afterwards.
			initPreferencesAndDialogs();
			initViews();
			handleVoiceIntent();
			initSatelliteMenus();
			boolean isAccess = preferences.isAccessEnter();
			boolean isModeSelect = preferences.isModeSelect();
			// After the tutorial, unaccepted terms open the terms screen; otherwise, on API 23 and
			// later, the write-settings check runs 100 ms later and reports through
			// onActivityResult code 5000.
			if (isTutorial == true) {
				if (isAccess == false) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent newIntent = new Intent(SmartSearchMainActivity.this.context,
									AccessTermsActivity.class);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SmartSearchMainActivity.this.context.startActivity(newIntent);

						}
					}, 0L);
				} else if (Build.VERSION.SDK_INT >= 23) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkWriteSettings();
						}
					}, 100L);
				}
			}

			// The database work below needs accepted terms and storage access; without storage,
			// initLoadingState requests the permissions and onRequestPermissionsResult finishes
			// the setup.
			if (isAccess) {
				if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
						&& hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
					if (bookmarkDb == null) {
						bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
					}
					// Adds the count column for databases that lack it; syncBookmarks then removes
					// rows whose flags are all "1".
					bookmarkDb.addColumn("count", " Integer DEFAULT 0");
					syncBookmarks();
					// The state check turns on when the service is expected to run but the
					// matching service, classic or BLE by mode, is not running; the main planet
					// then refuses to open the menu.
					if (preferences.isSlinkMode()) {
						logger.print("@@@@@@@@ mPref.getUseService() : " + preferences.isUseService()
								+ ", SlinkMainService.AUTO_CONNECT : " + SlinkMainService.running
								+ ", mSLinkStateCheck : " + slinkStateChecking);
						if (preferences.isUseService() && !SlinkMainService.running) {
							slinkStateChecking = true;
						}
					} else if (preferences.isUseService() && BLE_SlinkMainService.running == false) {
						slinkStateChecking = true;
					}

					if (SlinkFlags.country == SlinkFlags.KOREA) {
						if (isAccess && isModeSelect && preferences.isAutoStart()) {
							if (Build.VERSION.SDK_INT >= 23) {
								if (Settings.System.canWrite(this)) {
									initLoadingState();
								}
							} else if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
								hotspotController.startSlinkSession();
							}
						}
					} else if (preferences.isAutoStart()) {
						if (Build.VERSION.SDK_INT >= 26) {
							if (!SlinkController.instance.isHotspotOn()) {
								mainHandler.postDelayed(new ServiceStartRunnable(), 500L);
							} else if (!preferences.isUseService()) {
								hotspotController.requestSlinkStart();
							}
						} else if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
							hotspotController.startSlinkSession();
						}
					}

					logger.printError("accessCheck = " + isAccess + " // slinkModeSelect" + isModeSelect);
					// Inside this block isAccess is already true, so only an unselected mode
					// reaches this runnable. One second later it rechecks the service, turns on
					// the state check for 4 s, resets the hotspot and either restarts the link or
					// shows the idle icon with state 0.
					if (isAccess == false || isModeSelect == false) {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (preferences.isSlinkMode()) {
									logger.print("###### SLinkStateCheck ######");
									if (preferences.isUseService() && SlinkMainService.running == false) {
										slinkStateChecking = true;
										mainHandler.postDelayed(new ResetStateRunnable(), 4000L);
										hotspotController.resetHotspotState();

										if (preferences.isAutoStart()) {
											hotspotController.requestSlinkStart();
										} else {
											if (instance != null) {
												Message msg = Message.obtain();
												msg.what = 0;
												instance.circleIconHandler.sendMessage(msg);
											}
										}
										logger.print(
												"\uc774\uac70\ud0c0\uba74 \ubb38\uc81c\uc788\uc5b4\uc11c \uac12 \ucd08\uae30\ud654 \uc2dc\ud0a4\uace0 \uc2dc\uc791\ud558\ub294\uac70\ub2e4. \uc5b4\ud50c\uc774 \uc2e4\ud589\uc911\uc5d0 \uc124\uce58\ub41c\ub2e4\ub358\uc9c0..");
									} else {
										slinkStateChecking = false;
									}
								} else {
									if (preferences.isUseService() && BLE_SlinkMainService.running == false) {
										slinkStateChecking = true;
										mainHandler.postDelayed(new ResetStateRunnable(), 4000L);
										hotspotController.resetHotspotState();

										if (preferences.isAutoStart()) {
											hotspotController.requestSlinkStart();
										} else {
											if (instance != null) {
												Message msg = Message.obtain();
												msg.what = 0;
												instance.circleIconHandler.sendMessage(msg);
											}
										}
										logger.print(
												"\uc774\uac70\ud0c0\uba74 \ubb38\uc81c\uc788\uc5b4\uc11c \uac12 \ucd08\uae30\ud654 \uc2dc\ud0a4\uace0 \uc2dc\uc791\ud558\ub294\uac70\ub2e4. \uc5b4\ud50c\uc774 \uc2e4\ud589\uc911\uc5d0 \uc124\uce58\ub41c\ub2e4\ub358\uc9c0..");
									} else {
										slinkStateChecking = false;
									}
								}
							}
						}, 1000L);
					}

					sendPhoneInfoDelayed();

					// Two paths write SocketRegistry.cachedKey: the UpdateChecker started by
					// WebpageCheckRunnable and the direct POST on the thread below, so whichever
					// finishes last decides the value.
					mainHandler.postDelayed(new WebpageCheckRunnable(), 100L);

					new Thread() {
						@Override
						public void run() {
							fetchWebpageUrl();
						}
					}.start();
					if ((preferences.isSlinkMode()) && (preferences.getWwwVersion() != "")) {
						checkVersionDelayed();
					}

					if (SlinkMainService.instance != null) {
						SlinkMainService.startIntent = new Intent();
					} else if (BLE_SlinkMainService.instance != null) {
						BLE_SlinkMainService.startIntent = new Intent();
					}

					logger.print(
							"[Slink-BLE] SmartSearchMainActivity.onCreate (): SlinkBLEConnectService startService");
					// The BLE connect service is started only on the controller's first run and
					// only if ActivityManager does not already list it.
					if (SlinkController.instance.isFirstRun && !isServiceRunning(this.context,
							"co.kr.eldalor.service.SlinkBLEConnectService")) {
						Intent bleServiceIntent = new Intent(this.context, SlinkBLEConnectService.class);
						bleServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(bleServiceIntent);
					}
				} else {
					initLoadingState();
				}
				hotspotController.initAnalytics(getApplication());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (logger != null) {
				logger.print("onResume");
			}

			// Runs on every resume, so a launch intent with POI extras is handled again until
			// MapSearchLaunchRunnable clears the intent.
			handleLaunchIntent();

			enableLocationUpdates(true);

			// The four branches combine voiceScreenInfo 16 or 17 with isFirstCreate to send voice
			// messages 2, 3, 4 or 5; the first-create variants also clear isFirstCreate so later
			// resumes use 2 or 3.
			if ((voiceScreenInfo == 16) && (!isFirstCreate)) {
				logger.print("m_VoiceScreenInfo == 16 && onCreateFlag == false");

				Message msg = Message.obtain();
				msg.what = 2;
				if (BookmarkSearchFragment2.instance != null) {
					BookmarkSearchFragment2.instance.voiceHandler.sendMessage(msg);
				}
				voiceScreenInfo = 0;
			} else if ((voiceScreenInfo == 17) && (!isFirstCreate)) {
				logger.print("m_VoiceScreenInfo == 17 && onCreateFlag == false");

				Message msg = Message.obtain();
				msg.what = 3;
				if (BookmarkSearchFragment2.instance != null) {
					BookmarkSearchFragment2.instance.voiceHandler.sendMessage(msg);
				}
				voiceScreenInfo = 0;
			} else if ((voiceScreenInfo == 16) && (isFirstCreate)) {
				logger.print("m_VoiceScreenInfo == 16 && onCreateFlag == true");

				Message msg = Message.obtain();
				msg.what = 4;
				if (BookmarkSearchFragment2.instance != null) {
					BookmarkSearchFragment2.instance.voiceHandler.sendMessage(msg);
				}
				voiceScreenInfo = 0;
				isFirstCreate = false;
			} else if ((voiceScreenInfo == 17) && (isFirstCreate)) {
				logger.print("m_VoiceScreenInfo == 17 && onCreateFlag == true");

				Message msg = Message.obtain();
				msg.what = 5;
				if (BookmarkSearchFragment2.instance != null) {
					BookmarkSearchFragment2.instance.voiceHandler.sendMessage(msg);
				}
				voiceScreenInfo = 0;
				isFirstCreate = false;
			}
			isForeground = true;
			// On API 23 and later, while the preference allows it, the activity asks to be exempt
			// from battery optimizations. The flag keeps one dialog open at a time; dismissal
			// clears it, so the dialog returns on the next resume until the exemption is granted
			// or don't-show-again is chosen.
			if (Build.VERSION.SDK_INT >= 23 && batteryDialogShown == false && preferences.isBoState()) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
					batteryDialogShown = true;

					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					builder.setTitle("\uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
					builder.setMessage(getString(R.string.battery_option_alert3));
					builder.setCancelable(false);
					builder.setNeutralButton("\ub2e4\uc2dc \ubcf4\uc9c0 \uc54a\uae30", (di, which) -> {
						onDontShowAgain(di, which);
					});
					builder.setPositiveButton(getString(R.string.ok), (di, which) -> {
						openBatteryOptionSettings(di, which);
					});
					builder.setNegativeButton(getString(R.string.cancel), (di, which) -> {
						onBatteryOptionCancel(di, which);
					});
					builder.setOnDismissListener((di) -> {
						onDialogDismissed(di);
					});
					builder.create().show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onDontShowAgain(DialogInterface dialog, int which) {
		// Clearing this preference makes onResume skip the battery check for good.
		preferences.setBoState(false);
	}

	private void openBatteryOptionSettings(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The package URI opens the exemption request for this app directly instead of the general
		// list.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	private void onBatteryOptionCancel(DialogInterface dialog, int which) {
		Toast.makeText(this, "\uad8c\ud55c \uc124\uc815\uc744 \ucde8\uc18c\ud588\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
	}

	private void onDialogDismissed(DialogInterface dialog) {
		logger.print("sh : dismiss dialog ");
		// Lets onResume show the dialog again on a later resume.
		batteryDialogShown = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (logger != null) {
			logger.print("onPause");
		}

		// handleLaunchIntent reads this to choose the delay before opening the map.
		pauseCount++;

		isForeground = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets handleLaunchIntent, called from onResume, read the new
		// POI extras.
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The fragment's back handler gets message 2 first, then handleBack restores the saved
		// screen. super.onBackPressed is not called, so the back key never finishes this activity.
		Message msg = Message.obtain();
		msg.what = 2;
		if (BookmarkSearchFragment2.instance != null) {
			Handler handler = BookmarkSearchFragment2.instance.backHandler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		handleBack();
	}

	public void checkVersionDelayed() {
		mainHandler.postDelayed(new VersionCheckRunnable(), 100L);
	}

	UpdateChecker.ResultCallback webpageCallback = new UpdateChecker.ResultCallback() {
		@Override
		public void onResult(String url, String statusMessage) {
			// Keeps the returned value only when it contains "http"; anything else clears
			// cachedKey.
			if (url.contains("http")) {
				SocketRegistry.cachedKey = url;
			} else {
				SocketRegistry.cachedKey = null;
			}
		}
	};

	/**
	 * Sends an empty JSON object and reads a single response line carrying Code and Result. It
	 * blocks, so onCreate runs it on a new thread. A missing url leaves urlValue null, contains
	 * then throws, and the catch leaves cachedKey unchanged.
	 */
	private void fetchWebpageUrl() {
		try {
			JSONObject params = new JSONObject();
			URL endpoint = new URL("https://api.forum-service.example/api/update/webpage");
			HttpURLConnection conn = (HttpURLConnection) endpoint.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String response = reader.readLine();
			JSONObject json = new JSONObject(response);
			String code = json.getString("Code");
			JSONObject inner = (JSONObject) json.get("Result");
			logger.print("@@@@@@@@@@ code : " + code);
			if (code.equals("200")) {
				String urlValue = inner.optString("url", null);
				if (urlValue.contains("http")) {
					SocketRegistry.cachedKey = inner.optString("url", null);
				} else {
					SocketRegistry.cachedKey = null;
				}
			} else {
				SocketRegistry.cachedKey = null;
			}
			logger.print("@@@@@@@@@@ WEBPAGE : " + SocketRegistry.cachedKey);
			out.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the app version, phone number and model, then routes on the returned ver string. For
	 * "forceupdate/2.1.0" the split gives ["forceupdate","2.1.0"], cachedPath becomes "2.1.0", and
	 * the update popup opens when compareVersions against the installed version is positive.
	 * "www/…" stores a newer or first www version and starts its download, and "call_issue" sets a
	 * flag.
	 */
	private void sendPhoneVersion(String ver, String inPhone, String inModel) {
		try {
			JSONObject json = new JSONObject();
			json.put("app_ver", ver);
			json.put("phone_num", inPhone);
			json.put("phone_model", inModel);

			URL url = new URL("https://api.forum-service.example/api/update/phone/ver");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

			OutputStream os = null;
			try {
				os = conn.getOutputStream();
				os.write(json.toString().getBytes("UTF-8"));
				os.flush();
				logger.print("@@@@@@@@@ connection.getResponseCode() : " + url + json.toString());
				logger.print("@@@@@@@@@ connection.getResponseCode() : " + conn.getResponseCode() + "@@@@@@@@@@ ");
				if (conn.getResponseCode() == 200) {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String result = br.readLine();
					JSONObject job = new JSONObject(result);
					String status = job.getString("Code");
					JSONObject object = (JSONObject) job.get("Result");
					if (status.equals("200")) {
						String tempPath;
						String[] tempPath2;
						logger.print("@@@@@@@@ ver : " + object.optString("ver", null));

						SocketRegistry.cachedPath = object.optString("ver", null);
						String path = SocketRegistry.cachedPath;

						if (!path.contains("forceupdate")) {
							if (!path.contains("www")) {
								if (path.contains("call_issue")) {
									SocketRegistry.callIssue = true;
								}
							} else {
								tempPath = path;
								tempPath2 = tempPath.split("/");

								logger.print("\ubc84\uc804 Path[1] : " + tempPath2[1]);
								if ((preferences.getWwwVersion() == "")
										|| (SlinkUpdateService.compareVersions(tempPath2[1], preferences.getWwwVersion()) > 0)) {
									preferences.setWwwVersion(tempPath2[1]);
									hotspotController.initWwwDownload();
								}
							}
						} else {
							tempPath = path;
							tempPath2 = tempPath.split("/");

							logger.print("\ubc84\uc804 tempPath[1] : " + tempPath2[1]);

							SocketRegistry.cachedPath = tempPath2[1];
							if (SlinkUpdateService.compareVersions(tempPath2[1], getAppVersionName()) > 0) {
								Intent intent = new Intent(this.context, VersionCheckPopup.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.context.startActivity(intent);

							}

						}

					} else {
						// A non-200 code, a non-200 HTTP status or any exception leaves cachedPath
						// as "0".
						SocketRegistry.cachedPath = "0";
					}
					br.close();
				} else {
					SocketRegistry.cachedPath = "0";
				}
			} catch (Exception e) {
				SocketRegistry.cachedPath = "0";
				e.printStackTrace();
			}
			if (os != null) {
				os.close();
			}
		} catch (Exception e) {
			SocketRegistry.cachedPath = "0";
			e.printStackTrace();
		}
	}

	public void showRemoveAppPopupIfInstalled() {
		// If the given package is installed, a popup opens 2 s later, after the main screen has
		// settled.
		if (isPackageInstalled("slink.co.kr.eldalor.smartsearch")) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SmartSearchMainActivity.this.context,
							RemoveAppPopup.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SmartSearchMainActivity.this.context.startActivity(intent);
				}
			}, 2000L);
		}
	}

	public void sendPhoneInfoDelayed() {
		// Stays "USIM_Problem" when there is no line number or it is shorter than 10 characters,
		// since substring throws and the catch keeps the default.
		String phoneNumber = "USIM_Problem";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String telephone = telephonyManager.getLine1Number();
			if (telephone != null) {
				// Keeps the last 10 characters and adds a leading 0: "+821012345678" becomes
				// "01012345678".
				phoneNumber = "0" + telephone.substring(telephone.length() - 10, telephone.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only builds for Korea report the phone version, on a new thread because the call blocks.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			new Thread(new PhoneVersionRunnable(getAppVersionName(), phoneNumber, Build.MODEL)).start();
		}
	}

	/**
	 * Returns null when the package manager cannot find this package; compareVersions callers
	 * receive that null.
	 */
	private String getAppVersionName() {
		String versionName = null;
		try {
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return (appInfo != null);
	}

	private boolean containsKorean(String text) {
		// matches() must cover the whole string, so the surrounding .* makes one Hangul jamo or
		// syllable anywhere enough; "." does not cross line breaks, so multi-line text never
		// matches.
		Matcher matcher = Pattern.compile(".*[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]+.*").matcher(text);
		logger.print("languageCheck str : " + text);
		logger.print("languageCheck : " + matcher.matches());
		return matcher.matches();
	}

	/**
	 * Joins the dot-separated parts, so "1.2.10" gives 1210 and "1.21.0" also gives 1210. Null
	 * gives 0, and a non-digit part throws NumberFormatException.
	 */
	public int parseVersionNumber(String str) {
		int value = 0;
		String tempStr = "";
		if (str != null) {
			StringTokenizer st = new StringTokenizer(str, ".");
			while (st.hasMoreTokens()) {
				tempStr += st.nextToken();
			}
			value = Integer.parseInt(tempStr);
		}
		return value;
	}

	public void showNetworkDialog() {
		// The dialog gets true when there is neither a sub socket nor a connection.
		if ((SocketRegistry.getSubSocket() == null) && (SocketRegistry.isConnected() == false)) {
			new NetworkDialog(this.context, true).show();
		} else {
			new NetworkDialog(this.context, false).show();
		}
	}

	/**
	 * Epoch milliseconds as text; the date comparators rely on this numeric form.
	 */
	public String currentTimeString() {
		long now = System.currentTimeMillis();
		return String.valueOf(now);
	}

	public void initBookmarkSync() {
		if (controller == null) {
			controller = new ActivityController(createBookmarkListener(), this.context);
		}
		logger.printInfo("initBookmarkInfo");
	}

	public void initPreferencesAndDialogs() {
		// The statics are created once per process and reused by later activity instances.
		if (logWriter == null) {
			logWriter = new DebugLog();
		}
		if (prefStore == null) {
			prefStore = new PrefStore(context);
		}
		if (bookmarkData == null) {
			bookmarkData = new app.places.db.PlaceRecord();
		}
		if (prefStore.getString2("screeninfo").equals("")) {
			prefStore.putString("screeninfo", "search");
		}
		String defaultArea;
		// AREA must match the build's country: in Korea an empty or non-Hangul value becomes the
		// Korean default, elsewhere an empty or Hangul value becomes the Chinese default, so
		// switching country resets the area.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			defaultArea = "\uc804\uad6d";
			if (prefStore.getString2("AREA").equals("")) {
				prefStore.putString("AREA", "\uc804\uad6d");
			}
			if (!containsKorean(prefStore.getString2("AREA"))) {
				prefStore.putString("AREA", defaultArea);
			}
		} else {
			defaultArea = "\u5317\u4eac\u5e02";
			if (prefStore.getString2("AREA").equals("")) {
				prefStore.putString("AREA", "\u5317\u4eac\u5e02");
			}
			if (containsKorean(prefStore.getString2("AREA"))) {
				prefStore.putString("AREA", defaultArea);
			}
		}
		loadingDialog = new LoadingDialog(context, "", "", true, false, null);
		// The "db" marker is written once, so the first-run branch logs only on the first call.
		if (prefStore.getString2("db").equals("")) {
			logger.print("\ucd5c\ucd08\uc5d0 \ud55c\ubc88\ub9cc \ub098\uc624\ub294 \uba58\ud2b8 DB\ub97c \uc9c0\uc6b4\ub2e4");
			prefStore.putString("db", "db_remove");
		} else {
			logger.print("\ucd5c : " + prefStore.getString2("db"));
		}
		if (controller == null) {
			controller = new ActivityController(createBookmarkListener(), context);
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(context.getResources().getString(R.string.download_ment));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	public void replaceFragment(int code) {
		// The transaction uses commit(), so calling this after the activity state has been saved
		// can throw; the catch only prints it.
		if (fragmentLocked == true) {
			return;
		}

		try {
			logger.print("fragmentReplace : " + code);

			Fragment fragment = createFragment(code);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.ll_fragment, fragment);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows screen code (8 search results, 9 voice results) the way the tabs do.
	public void updateLayout(int code) {
		screenState = code;
		replaceFragment(screenState);
		updateTabSelection(screenState);
	}

	public void clearSearchResult() {
		BookmarkSearchFragment2.searchName = null;
	}

	/**
	 * Builds the screen code sent to the head unit in onOpen. Screen "search" or empty gives 3 for
	 * SEARCH_LIST and 1 for any other list type; any other stored screen, such as "bookmark",
	 * gives 2.
	 */
	public Byte getScreenCode() {
		byte screen = (byte) 0x00;
		String tempScreenFlag = prefStore.getString2("screeninfo");
		if ((tempScreenFlag.equals("")) || (tempScreenFlag.equals("search"))) {
			String type = prefStore.getString2("LIST_TYPE");

			if (type.equals("SEARCH_LIST")) {
				screen = (byte) 0x03;
			} else if (type.equals("DESTINATION_LIST")) {
				screen = (byte) 0x01;
			} else {
				screen = (byte) 0x01;
			}
		} else {
			screen = (byte) 0x02;
		}
		return screen;
	}

	/**
	 * Code 5 starts the map search activity for the build's country and returns null, as does any
	 * code not listed here; replaceFragment receives that null.
	 */
	public Fragment createFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new BookmarkListFragment();
			break;
		case 1:
			fragment = new BookmarkSearchFragment2();
			break;
		case 7:
			fragment = new BookmarkSearchFragment();
			break;
		case 8:
			fragment = new slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkSearchFragment();
			logger.print("Unhandle SearchResultView");
			break;
		case 5:
			Intent intent = null;
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				intent = new Intent(context, GoogleMapSearchViewActivity.class);
			} else {
				intent = new Intent(context, BaiduMapSearchViewActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		case 9:
			fragment = new SearchResultFragment();
			logger.print("Unhandle VoiceResultView");
			break;
		case 10:
			fragment = new BookmarkSearchListFragment();
			logger.print("Unhandle ShreadListView");
			break;
		default:
			logger.print("Unhandle case");
			break;
		}
		return fragment;
	}

	/**
	 * Counts rows whose bookmark column is "2". cnt is set only after the loop, so an exception
	 * while reading returns 0.
	 */
	public int getBookmarkCount() {
		int cnt = 0;
		try {
			Cursor cursor = bookmarkDb.selectAll();
			if (cursor != null && cursor.getCount() > 0) {
				int count = 0;
				while (cursor.moveToNext()) {
					String tempBookmark = cursor.getString(cursor.getColumnIndex("bookmark"));
					if (tempBookmark.equals("2")) {
						count++;
					}
				}
				cnt = count;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			return cnt;
		}
		logger.print("getBookmarkListCount : " + cnt);

		return cnt;
	}

	public void initLoadingState() {
		// One missing permission is enough to request the whole list with request code 2 and stop;
		// onRequestPermissionsResult continues the start-up after the user answers.
		for (String s : this.requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(requiredPermissions.toArray(new String[0]), 2);
				return;
			}
		}
		if ((hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) && (hotspotController == null)) {
			hotspotController = new SlinkController(this);
		}
		// API 26 and later go through the hotspot, older systems start the link session directly;
		// both need hotspotController, which the line above creates only with storage access.
		if (Build.VERSION.SDK_INT >= 26) {
			hotspotController.enableHotspot(true);
		} else {
			hotspotController.startSlinkSession();
		}
	}

	/**
	 * Blocks repeated taps while the circle menu opens; EnableMenuRunnable turns the same views
	 * back on.
	 */
	public void disableMenuViews() {
		if (mainSatelliteMenu != null) {
			mainSatelliteMenu.setEnabled(false);
		}
		if (lastSatelliteView != null) {
			lastSatelliteView.setEnabled(false);
		}
		if (lastClickedView != null) {
			lastClickedView.setEnabled(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Blocking network call, so callers must run it off the main thread. The "+82" prefix is
	 * turned into "0" before sending; a null line number makes replace throw, and the catch only
	 * prints it.
	 */
	public void sendCancelReservation() {
		logger.print("sendCancelReservation");

		String phoneNumber = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		phoneNumber = telephonyManager.getLine1Number();

		try {
			JSONObject json = new JSONObject();
			json.put("phone_num", phoneNumber.replace("+82", "0"));

			logger.print("@#@#@#@#@# sendCancelReservation json + " + json.toString());
			URL url = new URL("https://push.mobile-service.example/app_push/reservation/cancel");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

			OutputStream os = null;
			os = conn.getOutputStream();
			os.write(json.toString().getBytes("UTF-8"));
			os.flush();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String result = reader.readLine();
			logger.print("result : " + result);
			os.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking call. success runs only when the response code is "200". An empty reply runs
	 * failure, and parsing that empty text then throws into the catch, so neither callback runs a
	 * second time.
	 */
	public void sendReservation(String searchname, String phoneNumber, String name, String latitude, String longitude,
			final Runnable success, final Runnable failure) {
		logger.print("sendReservation");

		String myPhoneNumber = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		myPhoneNumber = telephonyManager.getLine1Number();

		try {
			JSONObject json = new JSONObject();
			json.put("phone_num", myPhoneNumber.replace("+82", "0"));
			json.put("reservation_name", searchname);
			json.put("reservation_tele_num", phoneNumber == null ? "" : phoneNumber);
			json.put("reservation_addr", name == null ? "" : name);
			json.put("reservation_lng", longitude);
			json.put("reservation_lat", latitude);

			logger.print("@#@#@#@#@# sendReservation json + " + json.toString());
			URL url = new URL("https://push.mobile-service.example/app_push/reservation");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

			OutputStream os = null;
			os = conn.getOutputStream();
			os.write(json.toString().getBytes("UTF-8"));
			os.flush();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String result = reader.readLine();

			if (TextUtils.isEmpty(result) && failure != null) {
				failure.run();
			}

			JSONObject resEntity = new JSONObject(result);

			String code = resEntity.getString("code");

			if ("200".equals(code)) {
				if (success != null) {
					success.run();

				}
			} else {
				if (failure != null) {
					failure.run();
				}
			}

			logger.print("result : " + result);
			os.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendResetDevice(String varAvn, final Runnable success, final Runnable failure) {
		String phoneNumber = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		phoneNumber = telephonyManager.getLine1Number();

		try {
			JSONObject json = new JSONObject();
			// Without a phone number the device is identified by the given MAC address instead.
			if ((phoneNumber == null) || (phoneNumber.equals(""))) {
				json.put("mac_addr", varAvn);
			} else {
				json.put("phone_num", phoneNumber.replace("+82", "0"));
			}

			logger.print("@#@#@#@#@# sendResetDevice json : " + json.toString());
			URL url = new URL("https://push.mobile-service.example/app_push/terminate/device");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

			OutputStream os = null;
			os = conn.getOutputStream();
			os.write(json.toString().getBytes("UTF-8"));
			os.flush();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String result = reader.readLine();

			if (TextUtils.isEmpty(result) && failure != null) {
				failure.run();
			}

			JSONObject resEntity = new JSONObject(result);

			String code = resEntity.getString("code");
			logger.print("sendResetDevice response code : " + code);
			if ("200".equals(code)) {
				if (success != null) {
					logger.print("sendResetDevice response success");
					success.run();

				}
			} else {
				if (failure != null) {
					logger.print("sendResetDevice response failure");
					failure.run();
				}
			}

			os.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the screen saved in screenMode: 3→0 bookmarks, 2→7 search words, 1→1 destinations,
	 * 4→10 shared list; any other mode does nothing. Without a saved screen the network dialog
	 * appears.
	 */
	public void handleBack() {
		if (hasSavedScreen) {
			if (screenMode == 3) {
				screenState = 0;
				replaceFragment(screenState);
			} else if (screenMode == 2) {
				screenState = 7;
				replaceFragment(screenState);
			} else if (screenMode == 1) {
				screenState = 1;
				replaceFragment(screenState);
			} else if (screenMode == 4) {
				screenState = 10;
				replaceFragment(screenState);
			} else {
				return;
			}

			updateTabSelection(screenState);
			BookmarkSearchFragment2.searchName = null;
		} else {
			showNetworkDialog();
		}
	}

	public void sendBookmarkInfo(int type, String name, String address, String tel, String longitude,
			String latitude) {
		// An empty MAC address or product key is replaced by a fixed placeholder so the server
		// always gets both fields.
		String macAddress = !preferences.getAvnMacAddress().equals("") && !preferences.getAvnMacAddress().equals(null)
				? preferences.getAvnMacAddress()
				: "00:00:00:00:00:00";
		String model = !preferences.getProductKey().equals("") && !preferences.getProductKey().equals(null)
				? preferences.getProductKey()
				: "NO-MOMDEL";
		try {
			JsonObject body = new JsonObject();
			body.addProperty("model", model);
			body.addProperty("mac_addr", macAddress);
			body.addProperty("name", name);
			body.addProperty("address", address);
			body.addProperty("tel", tel);
			body.addProperty("longitude", longitude);
			body.addProperty("latitude", latitude);
			String url;
			// type 0 adds, 1 modifies and 2 removes; any other type returns without sending.
			if (type == 0) {
				url = "https://api.forum-service.example/app/bookmark/add";
			} else if (type == 1) {
				url = "https://api.forum-service.example/app/bookmark/modify";
			} else if (type == 2) {
				url = "https://api.forum-service.example/app/bookmark/remove";
			} else {
				return;
			}
			// versionFetcher exists only after a check runnable has run; before that this throws
			// and only the catch's log line runs.
			versionFetcher.postJson(url, body.toString());
		} catch (Exception e) {
			logger.print("\uc804\ub2ec\ud560 \ub0b4\uc6a9\uc774 \ube60\uc9c4 \uacbd\uc6b0");
		}
	}

	public void sendSearchHistory(int pickCode, int depthCode, String searchType, String keyword, String destX,
			String destY) {
		// A null line number makes the replace below throw inside the try, so no history is sent.
		String phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getLine1Number();
		String phoneModel = Build.MODEL;
		String macAddress = !preferences.getAvnMacAddress().equals("") && !preferences.getAvnMacAddress().equals(null)
				? preferences.getAvnMacAddress()
				: "00:00:00:00:00:00";
		String model = !preferences.getProductKey().equals("") && !preferences.getProductKey().equals(null)
				? preferences.getProductKey()
				: "NO-MOMDEL";
		try {
			if (phoneModel.equals("") || phoneModel.equals(null)) {
				phoneModel = "NO-MOMDEL";
			}
			JsonObject body = new JsonObject();
			body.addProperty("model", model);
			body.addProperty("mac_addr", macAddress);
			body.addProperty("phone_num", phoneNumber.replace("+82", "0"));
			body.addProperty("keyword", keyword);
			body.addProperty("pick_keyword", keyword);
			body.addProperty("tab_code", String.valueOf(screenMode));
			body.addProperty("pick_code", String.valueOf(pickCode));
			body.addProperty("depth_code", String.valueOf(depthCode));
			body.addProperty("pos_x", String.valueOf(SlinkController.instance.CENTER_X));
			body.addProperty("pos_y", String.valueOf(SlinkController.instance.CENTER_Y));
			body.addProperty("phone_model", phoneModel);
			body.addProperty("dest_pos_x", destX);
			body.addProperty("dest_pos_y", destY);
			(searchType.equals("") ? versionFetcher : versionFetcher)
					.postJson("https://api.forum-service.example/app/search/history", body.toString());
		} catch (Exception e) {
			logger.print("\uc804\ub2ec\ud560 \ub0b4\uc6a9\uc774 \ube60\uc9c4 \uacbd\uc6b0");
		}
	}

	/**
	 * Returns bookmarked places, rows whose bookmark column is "2", in database order. A null
	 * cursor returns null, which the packet listener treats as size 0.
	 */
	public ArrayList<PlaceRecord> getBookmarkList() {
		ArrayList<PlaceRecord> resultList = new ArrayList();
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			return null;
		}
		cursor.getCount();
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				PlaceRecord placeRecord = new PlaceRecord();
				int nameIndex = cursor.getColumnIndex("name");
				int addressIndex = cursor.getColumnIndex("address");
				int telIndex = cursor.getColumnIndex("tel");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				int latitudeIndex = cursor.getColumnIndex("latitude");
				int exploreIndex = cursor.getColumnIndex("explore");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");
				int memoIndex = cursor.getColumnIndex("memo");
				int exploreDateIndex = cursor.getColumnIndex("exploreDate");
				int bookmarkDateIndex = cursor.getColumnIndex("bookmarkDate");
				String tempSearchName = cursor.getString(nameIndex);
				String tempSearchAddress = cursor.getString(addressIndex);
				String tempSearchTel = cursor.getString(telIndex);
				String tempSearchLongitude = cursor.getString(longitudeIndex);
				String tempSearchLatitude = cursor.getString(latitudeIndex);
				String tempSearchExplore = cursor.getString(exploreIndex);
				String tempSearchBookmark = cursor.getString(bookmarkIndex);
				String tempSearchMemo = cursor.getString(memoIndex);
				String tempSearchExploreDate = cursor.getString(exploreDateIndex);
				String tempSearchBookmarkDate = cursor.getString(bookmarkDateIndex);
				placeRecord.setAll(tempSearchName, tempSearchAddress, tempSearchTel, tempSearchLongitude,
						tempSearchLatitude, tempSearchExplore, tempSearchBookmark, tempSearchMemo,
						tempSearchExploreDate, tempSearchBookmarkDate);
				if (tempSearchBookmark.equals("2")) {
					resultList.add(placeRecord);
				}

			}

		}

		cursor.close();
		return resultList;
	}

	/**
	 * Same row reading as getBookmarkList but keeps rows whose explore column is "2", the recent
	 * destinations.
	 */
	public ArrayList<PlaceRecord> getLatelyDestinations() {
		ArrayList<PlaceRecord> resultList = new ArrayList();
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				PlaceRecord placeRecord = new PlaceRecord();
				int nameIndex = cursor.getColumnIndex("name");
				int addressIndex = cursor.getColumnIndex("address");
				int telIndex = cursor.getColumnIndex("tel");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				int latitudeIndex = cursor.getColumnIndex("latitude");
				int exploreIndex = cursor.getColumnIndex("explore");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");
				int memoIndex = cursor.getColumnIndex("memo");
				int exploreDateIndex = cursor.getColumnIndex("exploreDate");
				int bookmarkDateIndex = cursor.getColumnIndex("bookmarkDate");
				String tempSearchName = cursor.getString(nameIndex);
				String tempSearchAddress = cursor.getString(addressIndex);
				String tempSearchTel = cursor.getString(telIndex);
				String tempSearchLongitude = cursor.getString(longitudeIndex);
				String tempSearchLatitude = cursor.getString(latitudeIndex);
				String tempSearchExplore = cursor.getString(exploreIndex);
				String tempSearchBookmark = cursor.getString(bookmarkIndex);
				String tempSearchMemo = cursor.getString(memoIndex);
				String tempSearchExploreDate = cursor.getString(exploreDateIndex);
				String tempSearchBookmarkDate = cursor.getString(bookmarkDateIndex);
				placeRecord.setAll(tempSearchName, tempSearchAddress, tempSearchTel, tempSearchLongitude,
						tempSearchLatitude, tempSearchExplore, tempSearchBookmark, tempSearchMemo,
						tempSearchExploreDate, tempSearchBookmarkDate);
				if (tempSearchExplore.equals("2")) {
					resultList.add(placeRecord);
				}

			}

		}

		cursor.close();
		return resultList;
	}

	/**
	 * Returns the address column of rows whose bookmark column is "3", the search-word rows
	 * inserted by onData code 0x08.
	 */
	public ArrayList<String> getSearchList() {
		ArrayList<String> resultList = new ArrayList();
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				int nameIndex = cursor.getColumnIndex("name");
				int addressIndex = cursor.getColumnIndex("address");
				int exploreIndex = cursor.getColumnIndex("explore");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");
				String tempSearchName = cursor.getString(nameIndex);
				String tempSearchAddress = cursor.getString(addressIndex);
				String tempSearchExplore = cursor.getString(exploreIndex);
				String tempSearchBookmark = cursor.getString(bookmarkIndex);
				if ((tempSearchBookmark.equals("3")) && (tempSearchBookmark.equals("3"))) {
					resultList.add(tempSearchAddress);
				}

			}

		}

		return resultList;
	}

	public void handleVoiceIntent() {
		Intent i = getIntent();
		if (i != null) {
			Bundle args = i.getExtras();
			if (args != null) {
				String voiceFlag = args.getString("slink");
				// A launch with the extra "slink" set to "slink" opens screen 1 and starts a voice
				// search once BookmarkSearchFragment2 exists.
				if ((voiceFlag != null) && (voiceFlag.equals("slink"))) {
					logger.print("\uc74c\uc131\uc2e4\ud589\uc2dc\ud0a4\uc790!!!!!!!!!!!!!!!!");
					isFirstCreate = true;
					Message waitMsg = Message.obtain();
					waitMsg.what = 1;
					uiHandler.sendMessage(waitMsg);
					waitForAvnAndSync();
				}
			}
		}
	}

	/**
	 * An existing row, matched by longitude or name as useLongitudeKey decides, only gets its
	 * explore flag set to "2"; a new row is inserted with both dates set to now.
	 */
	public void saveBookmark(String searchName, String searchTel, String memo, String longitude, String latitude,
			String explore, String bookmark) {
		app.places.db.PlaceRecord tempData;
		if (!useLongitudeKey) {
			tempData = bookmarkDb.findPlace("name", searchName);
		} else {
			tempData = bookmarkDb.findPlace("longitude", longitude);
		}

		if (tempData == null) {
			bookmarkDb.insertPlace(searchName, searchTel, memo, longitude, latitude, explore, bookmark,
					currentTimeString(), currentTimeString());
		} else {
			bookmarkDb.markExplored(searchName, "2", longitude);
		}
	}

	/**
	 * Inserts without any duplicate check, unlike saveBookmark and insertOrUpdateBookmark.
	 */
	public void insertBookmarkRecord(String searchName, String searchTel, String memo, String longitude, String latitude,
			String explore, String bookmark, String tempBookmarkDate, String exploreDate) {
		bookmarkDb.insertPlace(searchName, searchTel, memo, longitude, latitude, explore, bookmark, tempBookmarkDate,
				exploreDate);
	}

	/**
	 * Like saveBookmark but takes the dates from the caller, and on a match sets the bookmark flag
	 * to "2" instead of the explore flag.
	 */
	public void insertOrUpdateBookmark(String searchName, String searchTel, String memo, String longitude,
			String latitude, String explore, String bookmark, String tempBookmarkDate, String exploreDate) {
		app.places.db.PlaceRecord tempData;
		if (!useLongitudeKey) {
			tempData = bookmarkDb.findPlace("name", searchName);
		} else {
			tempData = bookmarkDb.findPlace("longitude", longitude);
		}

		if (tempData == null) {
			bookmarkDb.insertPlace(searchName, searchTel, memo, longitude, latitude, explore, bookmark,
					tempBookmarkDate, exploreDate);
		} else {
			bookmarkDb.updateBookmark(searchName, "2", longitude);
		}
	}

	/**
	 * Each update is called with oldName and longitude, in the order address, tel, memo, then
	 * name.
	 */
	public void updateBookmarkFields(String oldName, String newName, String tel, String memo, String address,
			String longitude) {
		bookmarkDb.updateAddress(oldName, newName, longitude);
		bookmarkDb.updateTel(oldName, tel, longitude);
		bookmarkDb.updateMemo(oldName, memo, longitude);
		bookmarkDb.updateName(oldName, address, longitude);
	}

	public void updateBookmarkState(String searchName, String state, String longitude) {
		bookmarkDb.markExplored(searchName, state, longitude);
	}

	/**
	 * Applies the same explore flag to every row, one update per row; the cursor is closed only
	 * when it had rows.
	 */
	public void updateExploreFlag(String flag) {
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			return;
		}

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				int nameIndex = cursor.getColumnIndex("name");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				String tempSearchName = cursor.getString(nameIndex);
				String tempSearchLongitude = cursor.getString(longitudeIndex);
				bookmarkDb.markExplored(tempSearchName, flag, tempSearchLongitude);
			}
			cursor.close();
		}
	}

	/**
	 * Same as updateExploreFlag but for the bookmark flag.
	 */
	public void updateBookmarkShare(String flag) {
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			return;
		}

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				int nameIndex = cursor.getColumnIndex("name");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				String tempSearchName = cursor.getString(nameIndex);
				String tempSearchLongitude = cursor.getString(longitudeIndex);
				bookmarkDb.updateBookmark(tempSearchName, flag, tempSearchLongitude);
			}
			cursor.close();
		}
	}

	public void finishWithDisconnect(boolean disconnect) {
		if (toast != null) {
			toast.cancel();
		}

		// Only a true argument stops the link service before finishing.
		if (disconnect) {
			if (SlinkController.instance != null) {
				SlinkController.instance.stopSlinkService(true);
				logger.print("\uc11c\ube44\uc2a4 \uc5f0\uacb0 \uc548\ub418\uc5b4 \uc788\uc73c\ub2c8 \uc885\ub8cc\ud55c\ub2e4.");
			}
		}

		finish();
	}

	public void enableMenuViews() {
		if (mainSatelliteMenu != null) {
			mainSatelliteMenu.setEnabled(true);
		}
		if (lastSatelliteView != null) {
			lastSatelliteView.setEnabled(true);
		}
		if (lastClickedView != null) {
			lastClickedView.setEnabled(true);
		}
	}

	public void enableMenuDelayed() {
		// Same disable-then-re-enable pattern as the planet clicks, with 1.5 s instead of 2 s.
		disableMenuViews();
		mainHandler.postDelayed(new EnableMenuRunnable(), 1500L);
	}

	@SuppressLint("ResourceAsColor")
	public void updateTabSelection(int screen) {
		if (fragmentLocked == true) {
			return;
		}

		switch (screen) {
		case 0:
			Drawable shareTabBackground = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_share_n);
			shareIcon.setBackgroundDrawable(shareTabBackground);

			Drawable destinationTabBackground = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_destination_n);
			destinationIcon.setBackgroundDrawable(destinationTabBackground);

			Drawable placesTabBackground = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_places_s);
			placesIcon.setBackgroundDrawable(placesTabBackground);

			Drawable searchTabBackground = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_search_n);
			searchIcon.setBackgroundDrawable(searchTabBackground);

			shareTab.setBackgroundResource(R.color.main_normal);
			shareLabel.setTextColor(Color.GRAY);
			destinationTab.setBackgroundResource(R.color.main_normal);
			destinationLabel.setTextColor(Color.GRAY);
			placesTab.setBackgroundResource(R.color.main_select);
			placesLabel.setTextColor(Color.WHITE);
			searchTab.setBackgroundResource(R.color.main_normal);
			searchLabel.setTextColor(Color.GRAY);
			break;
		case 7:
		case 3:
			Drawable shareTabBackground2 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_share_n);
			shareIcon.setBackgroundDrawable(shareTabBackground2);

			Drawable destinationTabBackground2 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_destination_n);
			destinationIcon.setBackgroundDrawable(destinationTabBackground2);

			Drawable placesTabBackground2 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_places_n);
			placesIcon.setBackgroundDrawable(placesTabBackground2);

			Drawable searchTabBackground2 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_search_s);
			searchIcon.setBackgroundDrawable(searchTabBackground2);

			shareTab.setBackgroundResource(R.color.main_normal);
			shareLabel.setTextColor(Color.GRAY);
			destinationTab.setBackgroundResource(R.color.main_normal);
			destinationLabel.setTextColor(Color.GRAY);
			placesTab.setBackgroundResource(R.color.main_normal);
			placesLabel.setTextColor(Color.GRAY);
			searchTab.setBackgroundResource(R.color.main_select);
			searchLabel.setTextColor(Color.WHITE);
			break;
		case 1:
			Drawable shareTabBackground3 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_share_n);
			shareIcon.setBackgroundDrawable(shareTabBackground3);

			Drawable destinationTabBackground3 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_destination_s);
			destinationIcon.setBackgroundDrawable(destinationTabBackground3);

			Drawable placesTabBackground3 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_places_n);
			placesIcon.setBackgroundDrawable(placesTabBackground3);

			Drawable searchTabBackground3 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_search_n);
			searchIcon.setBackgroundDrawable(searchTabBackground3);

			shareTab.setBackgroundResource(R.color.main_normal);
			shareLabel.setTextColor(Color.GRAY);
			destinationTab.setBackgroundResource(R.color.main_select);
			destinationLabel.setTextColor(Color.WHITE);
			placesTab.setBackgroundResource(R.color.main_normal);
			placesLabel.setTextColor(Color.GRAY);
			searchTab.setBackgroundResource(R.color.main_normal);
			searchLabel.setTextColor(Color.GRAY);

			break;
		case 2:
			Intent intent = getPackageManager().getLaunchIntentForPackage("slink.eldalor.co.kr.remotecontroller");
			if (intent != null) {
				startActivity(intent);
				return;
			}
			Message msg = Message.obtain();
			msg.what = 1;
			mBackPressHandler.sendMessage(msg);
			return;
		case 10:
			Drawable shareTabBackground5 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_share_s);
			shareIcon.setBackgroundDrawable(shareTabBackground5);

			Drawable destinationTabBackground5 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_destination_n);
			destinationIcon.setBackgroundDrawable(destinationTabBackground5);

			Drawable placesTabBackground5 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_places_n);
			placesIcon.setBackgroundDrawable(placesTabBackground5);

			Drawable searchTabBackground5 = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_main_3tap_search_n);
			searchIcon.setBackgroundDrawable(searchTabBackground5);

			shareTab.setBackgroundResource(R.color.main_select);
			shareLabel.setTextColor(Color.WHITE);
			destinationTab.setBackgroundResource(R.color.main_normal);
			destinationLabel.setTextColor(Color.GRAY);
			placesTab.setBackgroundResource(R.color.main_normal);
			placesLabel.setTextColor(Color.GRAY);
			searchTab.setBackgroundResource(R.color.main_normal);
			searchLabel.setTextColor(Color.GRAY);
		}
	}

	public void requestScreenCapture() {
		// The user's answer comes back in onActivityResult with request code 100.
		Intent captureIntent = this.projectionManager.createScreenCaptureIntent();
		startActivityForResult(captureIntent, 100);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.print("onActivityResult : " + requestCode);
		logger.print("onActivityResult : " + resultCode);
		// Request codes: 100 screen-capture consent, 300 hotspot settings, 1234 a result forwarded
		// to BookmarkSearchFragment2, 200 only logged, 5000 write-settings permission, 1 a list
		// reload after editing.
		switch (requestCode) {
		case 100:
			AvnCommandHandler avnParser = AvnCommandHandler.instance;
			// -1 is RESULT_OK. Consent starts the projection service with the result code and
			// data, and needs a live AvnCommandHandler; a refusal sends command byte -31 and turns
			// mirroring off.
			if (resultCode == -1) {
				if (avnParser != null) {
					preferences.setMirroringPreference(true);
					Message msg = Message.obtain();
					msg.what = 4;
					instance.circleIconHandler.sendMessage(msg);
					this.projectionIntent = new Intent(this, SlinkMediaProjectionService.class);
					this.projectionIntent.putExtra("arg1", resultCode);
					this.projectionIntent.putExtra("arg2", data);
					startService(this.projectionIntent);
				} else {
					Toast.makeText(this,
							"\uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				avnParser.sendCommand(avnParser.buildCommand((byte) -31));
				preferences.setMirroringPreference(false);
			}
			break;
		case 300:
			hotspotController.checkHotspotOff();
			break;
		case 1234:
			if (resultCode == -1) {
				BookmarkSearchFragment2.instance.saveActivityResult(requestCode, resultCode, data);
			}
			break;
		case 200:
			logger.print("@@@@@@@ REQUEST_HOTSPOT_START_CODE @@@@@@@");
			break;
		case 5000:
			// With write permission the hotspot starts when allowed, and the permission request
			// follows after 1.5 s; without it the activity finishes, since startup cannot proceed.
			if (Build.VERSION.SDK_INT >= 23) {
				if (Settings.System.canWrite(this)) {
					if (Build.VERSION.SDK_INT >= 26 && preferences.isAutoStart() && hotspotController != null) {
						hotspotController.enableHotspot(true);
					}
					logger.print("@@@@@@@@@@@@@@@@@@@@@ permission Check");
					mainHandler.postDelayed(new PermissionRequestRunnable(), 1500L);
				} else {
					logger.print("ffffffffffffffffffffffffffffffffffffff 9");
					finish();
				}
			}
			break;
		case 1:
			// The list matching the current tab is reloaded: 1 destinations, 2 search words, 3
			// bookmarks.
			switch (screenMode) {
			case 1:
				BookmarkSearchFragment2 fragment2 = BookmarkSearchFragment2.instance;
				if (fragment2 != null) {
					fragment2.loadDbToListView(false);
				}
				break;
			case 2:
				BookmarkSearchFragment fragment3 = BookmarkSearchFragment.instance;
				if (fragment3 != null) {
					fragment3.reloadRecentSearches(false);
				}
				break;
			case 3:
				BookmarkListFragment fragment = BookmarkListFragment.instance;
				if (fragment != null) {
					fragment.loadBookmarks(false);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 2, sent by initLoadingState, is handled here.
		if (requestCode != 2) {
			return;
		}
		// Every permission must be granted; one denial or an empty result, for example a cancelled
		// dialog, finishes the activity. A full grant then sets up the database, syncs it, shows
		// screen 1 and starts the hotspot or session.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			boolean denied = false;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					finish();
					denied = true;
					break;
				}
			}
			if (!denied) {
				if (bookmarkDb == null) {
					bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
				}
				bookmarkDb.addColumn("count", " Integer DEFAULT 0");
				initPreferencesAndDialogs();
				syncBookmarks();
				Message msg = Message.obtain();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hotspotController == null) {
					hotspotController = new SlinkController(this);
				}
				if (Build.VERSION.SDK_INT >= 26) {
					hotspotController.enableHotspot(true);
					return;
				}
				hotspotController.startSlinkSession();
			}
			return;
		}
		finish();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouch(View v, MotionEvent event) {
		if (fragmentLocked == true) {
			return false;
		}

		// Every touch resets the fragment's result counter, even when the touch does not become a
		// tap.
		BookmarkSearchFragment2.resultCount = 0;
		switch (v.getId()) {
		case R.id.voicesearchButtonmain:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable backgroundDown = context.getResources()
						.getDrawable(R.drawable.search_smartsearch_main_title_voiceicon_s);
				voiceSearchButton.setBackgroundDrawable(backgroundDown);
				logger.print("\ub2e4\uc6b4");
				searchPressed = true;
				longPressCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (searchPressed == true) {
					Drawable backgroundUp = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_main_title_voiceicon_n);

					voiceSearchButton.setBackgroundDrawable(backgroundUp);

					logger.print("\uc74c\uc131\uac80\uc0c9");
					BookmarkSearchFragment2.instance.startVoiceSearch(self);
					logger.print("\uc5c5");

				} else {
					Drawable backgroundUp = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_main_title_voiceicon_n);

					voiceSearchButton.setBackgroundDrawable(backgroundUp);
				}
				searchPressed = false;
				longPressCount = 0;
				Drawable backgroundUp = context.getResources()
						.getDrawable(R.drawable.search_smartsearch_main_title_voiceicon_n);
				voiceSearchButton.setBackgroundDrawable(backgroundUp);
				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!voiceSearchButton.isPressed()) {
					if (longPressCount >= 10) {
						searchPressed = false;
						longPressCount = 0;
					} else {
						longPressCount++;
					}
				} else {
					searchPressed = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				searchPressed = false;
				longPressCount = 0;
			}

			break;
		case R.id.searchButtonmain:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listType = prefStore.getString2("LIST_TYPE");
				if ((listType.equals("SEARCH_LIST")) || (listType.equals("DESTINATION_LIST"))) {
					Drawable backgroundDown = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_main_title_searchicon_s);
					searchButton.setBackgroundDrawable(backgroundDown);
				}

				logger.print("\ub2e4\uc6b4");
				searchPressed = true;
				longPressCount = 0;
				return true;
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (searchPressed == true) {
					// Whitespace-only input such as "   " becomes "" after removing \p{Space}, so
					// it shows the empty-search toast and hides the keyboard instead of searching.
					if (searchInput.getText().toString().replaceAll("\\p{Space}", "").equals("")) {
						Message message = Message.obtain();
						message.what = 1;
						BookmarkSearchFragment2.instance.toastHandler.sendMessage(message);
						inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						SlinkController.instance.sendEvent("\uba85\uce6d\uac80\uc0c9",
								searchInput.getText().toString());
					} else {
						BookmarkSearchFragment2.instance.startSearchFromActivity(self);
					}
					logger.print("\uc5c5");
				} else if ((listType.equals("SEARCH_LIST")) || (listType.equals("DESTINATION_LIST"))) {
					Drawable backgroundUp = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);

					searchButton.setBackgroundDrawable(backgroundUp);
				}

				searchPressed = false;
				longPressCount = 0;

				Drawable backgroundUp = context.getResources()
						.getDrawable(R.drawable.search_smartsearch_main_title_searchicon_n);

				searchButton.setBackgroundDrawable(backgroundUp);

				return true;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!searchButton.isPressed()) {
					if (longPressCount >= 10) {
						searchPressed = false;
						longPressCount = 0;
					} else {
						longPressCount++;
					}
				} else {
					searchPressed = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				searchPressed = false;
				longPressCount = 0;
			}
			break;
		case R.id.bt_oneFragment_back:
			// Tab taps send uiHandler messages 1, 2, 7 and 10 for destinations, places, search
			// words and sharing.
			if (MotionEvent.ACTION_UP == event.getAction()) {
				if (touchPending == true) {
					Message msg = Message.obtain();
					msg.what = 0x01;
					uiHandler.sendMessage(msg);
				}
				touchPending = false;
				touchMoveCount = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchPending = true;
				touchMoveCount = 0;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!destinationTab.isPressed()) {
					if (touchMoveCount >= 10) {
						touchPending = false;
						touchMoveCount = 0;
					} else {
						touchMoveCount++;
					}
				} else {
					touchPending = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				touchPending = false;
				touchMoveCount = 0;
			}
			break;
		case R.id.bt_twoFragment_back:
			if (MotionEvent.ACTION_UP == event.getAction()) {
				if (touchPending == true) {
					Message msg = Message.obtain();
					msg.what = 0x02;
					uiHandler.sendMessage(msg);
				}
				touchPending = false;
				touchMoveCount = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchPending = true;
				touchMoveCount = 0;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!placesTab.isPressed()) {
					if (touchMoveCount >= 10) {
						touchPending = false;
						touchMoveCount = 0;
					} else {
						touchMoveCount++;
					}
				} else {
					touchPending = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				touchPending = false;
				touchMoveCount = 0;
			}
			break;
		case R.id.bt_fourFragment_back:
			if (MotionEvent.ACTION_UP == event.getAction()) {
				if (touchPending == true) {
					Message msg = Message.obtain();
					msg.what = 0x07;
					uiHandler.sendMessage(msg);
				}
				touchPending = false;
				touchMoveCount = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchPending = true;
				touchMoveCount = 0;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!searchTab.isPressed()) {
					if (touchMoveCount >= 10) {
						touchPending = false;
						touchMoveCount = 0;
					} else {
						touchMoveCount++;
					}
				} else {
					touchPending = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				touchPending = false;
				touchMoveCount = 0;
			}
			break;
		case R.id.bt_fiveFragment_back:
			if (MotionEvent.ACTION_UP == event.getAction()) {
				if (touchPending == true) {
					Message msg = Message.obtain();
					msg.what = 10;
					uiHandler.sendMessage(msg);
				}
				touchPending = false;
				touchMoveCount = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchPending = true;
				touchMoveCount = 0;
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				if (!shareTab.isPressed()) {
					if (touchMoveCount >= 10) {
						touchPending = false;
						touchMoveCount = 0;
					} else {
						touchMoveCount++;
					}
				} else {
					touchPending = true;
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				touchPending = false;
				touchMoveCount = 0;
			}
			return false;
		default:
			return false;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Item values are cast to String, so the adapter must hold strings.
		Toast.makeText(this, (String) parent.getItemAtPosition(position), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		BookmarkSearchFragment2.resultCount = 0;
		switch (v.getId()) {
		case R.id.areatextview:
			// Korea and China send the current area to the fragment and open their region picker;
			// other countries show the fragment's area dialog.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				Message msg = Message.obtain();
				msg.obj = BookmarkSearchFragment2.currentArea;
				BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
				Intent i = new Intent(context, SIDOKoreaActivity.class);
				startActivity(i);
			} else if (SlinkFlags.country == SlinkFlags.CHINA) {
				Message msg = Message.obtain();
				msg.obj = BookmarkSearchFragment2.currentArea;
				BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
				Intent i = new Intent(context, SIDOActivity.class);
				startActivity(i);
			} else {
				BookmarkSearchFragment2.instance.showAreaDialog();
				return;
			}
			break;
		case R.id.side_menu:
			logger.print("##### \ud074\ub9ad \ud074\ub9ad #####");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate set up: the AP receiver, the location listener and the capture
		// thread's Looper; instance is cleared last.
		if (receiverRegistered == true) {
			unregisterReceiver(wifiStateReceiver);
		}

		enableLocationUpdates(false);

		if (captureHandler != null) {
			captureHandler.getLooper().quit();
		}

		instance = null;
	}

	/**
	 * Handles POI extras from the launch intent: the place is looked up by longitude, inserted
	 * with temp marker "2_1" if absent and non-empty, or updated if present. The bookmark list is
	 * marked for refresh, and the map screen opens after a delay.
	 */
	public void handleLaunchIntent() {
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				poiName = extras.getString("POI");
				poiTel = extras.getString("TEL");
				poiAddress = extras.getString("ADDR");
				poiLongitude = extras.getString("LON");
				poiLatitude = extras.getString("LAT");
				lastPoiName = poiName;
				lastPoiTel = poiTel;
				lastPoiAddress = poiAddress;
				lastPoiLongitude = poiLongitude;
				lastPoiLatitude = poiLatitude;
				poiMemo = "";
				logger.print("+++ POI : " + poiName + " +++");
				logger.print("+++ TEL : " + poiTel + " +++");
				logger.print("+++ ADDR : " + poiAddress + " +++");
				logger.print("+++ LON : " + poiLongitude + " +++");
				logger.print("+++ LAT : " + poiLatitude + " +++");

				if (poiName != null) {
					bookmarkData = bookmarkDb.findPlace("longitude", poiLongitude);

					if (bookmarkData == null) {
						logger.print("m_SLinkDBData == null");
						// A missing place is inserted only when both name and address are
						// non-empty, but the list is marked for refresh either way.
						if ((poiName != null) && (poiAddress != null) && (!poiName.equals("")) && (!poiAddress.equals(""))) {
							bookmarkDb.insertPlaceWithTemp(poiName, poiAddress, poiTel, poiLongitude, poiLatitude, "1",
									"1", instance.currentTimeString(), instance.currentTimeString(), "2_1", instance.currentTimeString());
						}
						BookmarkListFragment.needsRefresh = true;
					} else if (bookmarkData != null) {
						logger.print("m_SLinkDBData != null");
						bookmarkDb.updateTemp(poiName, poiAddress, poiTel, "2_1", instance.currentTimeString(),
								poiLongitude);
						BookmarkListFragment.needsRefresh = true;
					}
					logger.print("mSharedCount : " + pauseCount);

					if (pauseCount == 0) {
						mainHandler.postDelayed(new MapSearchLaunchRunnable(), 3000L);
					} else {
						mainHandler.postDelayed(new MapSearchLaunchRunnable(), 200L);
					}
				}
			}
		}
	}

	/**
	 * Opens the map screen with the POI values and clears the activity intent, so the next
	 * onResume does not handle the same extras again.
	 */
	class MapSearchLaunchRunnable implements Runnable {
		@Override
		public void run() {
			Intent newIntent = new Intent(SmartSearchMainActivity.this.context,
					GoogleMapSearchViewActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.putExtra("POI", poiName);
			newIntent.putExtra("TEL", poiTel);
			newIntent.putExtra("ADDR", poiAddress);
			newIntent.putExtra("LON", poiLongitude);
			newIntent.putExtra("LAT", poiLatitude);
			SmartSearchMainActivity.this.context.startActivity(newIntent);
			SmartSearchMainActivity.this.setIntent(null);
		}
	}

	public void stopMirroringService() {
		// Clears the preference even when no projection service was started by this activity.
		preferences.setMirroringPreference(false);
		if (this.projectionIntent != null) {
			stopService(this.projectionIntent);
		}
	}

	public void openBluetoothList() {
		Intent btIntent = new Intent(context, BluetoothleListView.class);
		btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(btIntent);
	}

	/**
	 * Requires mediaProjection and captureHandler to be ready. The reader uses format 1,
	 * RGBA_8888, holds at most two images, and receives the virtual display's frames;
	 * ScreenCaptureListener handles them on captureHandler.
	 */
	public void setupScreenCapture() {
		Point size = new Point();
		SlinkMainService service = SlinkMainService.instance;
		SlinkMainService.display.getSize(size);
		this.imageReader = ImageReader.newInstance(this.captureWidth, this.captureHeight, 1, 2);
		mediaProjection.createVirtualDisplay("screencap", this.captureWidth, this.captureHeight, this.screenDensity, 9,
				this.imageReader.getSurface(), null, this.captureHandler);
		this.imageReader.setOnImageAvailableListener(new ScreenCaptureListener(), this.captureHandler);
	}

	/**
	 * Loads the static drawables on a background thread, so they stay null for a short time after
	 * onCreate.
	 */
	private void loadDrawablesAsync() {
		new Thread() {
			@Override
			public void run() {
				SmartSearchMainActivity.phoneIcon = SmartSearchMainActivity.this.context.getResources().getDrawable(
						R.drawable.search_slink_setup_tab_gps_m2_btn_phon);
				SmartSearchMainActivity.cheekSelectedIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_s);

				SmartSearchMainActivity.tab1Icon = SmartSearchMainActivity.this.context.getResources().getDrawable(
						R.drawable.slink_setup_tab1_2s);

				SmartSearchMainActivity.cheekTab2Icon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_n_tab2);
				SmartSearchMainActivity.cheekNormalIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_n);
				SmartSearchMainActivity.cheekTab2SelectedIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_tab2);

				SmartSearchMainActivity.cheekSmallSelectedIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_small_s);

				SmartSearchMainActivity.cheekSmallTab2Icon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_small_n_tab2);
				SmartSearchMainActivity.cheekSmallNormalIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_cheek_small_n);
				SmartSearchMainActivity.cheekSmallTab2SelectedIcon = SmartSearchMainActivity.this.context
						.getResources().getDrawable(R.drawable.slink_setup_cheek_small_tab2);

				SmartSearchMainActivity.toggle1Icon = SmartSearchMainActivity.this.context.getResources().getDrawable(
						R.drawable.slink_setup_toggle1_s1);

				SmartSearchMainActivity.naviIcon = SmartSearchMainActivity.this.context.getResources().getDrawable(
						R.drawable.search_slink_setup_tab_gps_m2_btn_navi);

				SmartSearchMainActivity.toggle2Icon = SmartSearchMainActivity.this.context.getResources().getDrawable(
						R.drawable.slink_setup_toggle2_s2);
				SmartSearchMainActivity.toggle2SelectedIcon = SmartSearchMainActivity.this.context.getResources()
						.getDrawable(R.drawable.slink_setup_toggle2_s1);
			}
		}.start();
	}

	/**
	 * Polls every 100 ms, up to 50 times (about 5 s), for BookmarkSearchFragment2 to exist, waits
	 * another 300 ms and starts the voice search from this background thread; on timeout it only
	 * logs.
	 */
	private void waitForAvnAndSync() {
		new Thread() {
			int count = 0;

			@Override
			public void run() {
				while (BookmarkSearchFragment2.instance == null) {
					if (this.count == 50) {
						logger.print("AVN \uc74c\uc131\ub20c\ub800\ub294\ub370 \uc2e4\ud328");
						return;
					}
					this.count += 1;
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BookmarkSearchFragment2.instance.startVoiceSearch(SmartSearchMainActivity.this.self);
			}
		}.start();
	}

	/**
	 * Builds the list per API level. On API 34 it has 13 entries with no storage permission, while
	 * on API 30 it has 9, including WRITE_EXTERNAL_STORAGE.
	 */
	private void initPermissionListNames() {
		this.requiredPermissions = new ArrayList<>();
		if (Build.VERSION.SDK_INT <= 32) {
			this.requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}
		this.requiredPermissions.add("android.permission.ACCESS_FINE_LOCATION");
		this.requiredPermissions.add("android.permission.READ_PHONE_STATE");
		this.requiredPermissions.add("android.permission.CALL_PHONE");
		this.requiredPermissions.add("android.permission.READ_CALL_LOG");
		if (Build.VERSION.SDK_INT >= 26) {
			this.requiredPermissions.add("android.permission.READ_PHONE_NUMBERS");
			this.requiredPermissions.add("android.permission.ANSWER_PHONE_CALLS");
		}
		if (Build.VERSION.SDK_INT >= 31) {
			this.requiredPermissions.add("android.permission.BLUETOOTH_CONNECT");
		}
		this.requiredPermissions.add("android.permission.READ_CONTACTS");
		this.requiredPermissions.add("android.permission.WRITE_CONTACTS");
		if (Build.VERSION.SDK_INT >= 33) {
			this.requiredPermissions.add("android.permission.POST_NOTIFICATIONS");
			this.requiredPermissions.add("android.permission.READ_MEDIA_VIDEO");
			this.requiredPermissions.add("android.permission.READ_MEDIA_AUDIO");
			this.requiredPermissions.add("android.permission.READ_MEDIA_IMAGES");
		}
	}

	/**
	 * API 33 and later have no storage permission to grant, so storage checks report true there
	 * and every other permission goes to checkSelfPermission.
	 */
	public boolean hasPermission(String perm) {
		if (("android.permission.READ_EXTERNAL_STORAGE".equals(perm))
				|| ("android.permission.WRITE_EXTERNAL_STORAGE".equals(perm))) {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= 33) {
				return true;
			}
		}
		return ContextCompat.checkSelfPermission(this,
				perm) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Answers the controller's packet callbacks, tagging each reply with 0x60. onOpen sends the
	 * screen code, onBegin the bookmarks, onResume the recent destinations and onStop the search
	 * words; onData applies changes sent by the head unit.
	 */
	ActivityController.PacketListener createBookmarkListener() {
		return new ActivityController.PacketListener() {
			@Override
			public void onOpen() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}
				if (SmartSearchMainActivity.controller != null) {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						// Korea sends the stored screen code from getScreenCode; other countries
						// always send 0x01.
						SmartSearchMainActivity.controller.forwardPair((byte) 0x60, getScreenCode());
					} else {
						SmartSearchMainActivity.controller.forwardPair((byte) 0x60, (byte) 0x01);
					}
				}
			}

			@Override
			public void onBegin() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}
				ArrayList<PlaceRecord> bookmarkPlace = getBookmarkList();
				if (bookmarkPlace != null) {
					// Sorting newest first and then reversing sends the oldest first: dates 3000,
					// 1000, 2000 go out as 1000, 2000, 3000.
					Collections.sort(bookmarkPlace, SmartSearchMainActivity.bookmarkDateComparator);
					Collections.reverse(bookmarkPlace);
				}
				int size = bookmarkPlace == null ? 0 : bookmarkPlace.size();
				logger.print("bookmarkPlace size : " + size);
				if (SmartSearchMainActivity.controller != null) {
					SmartSearchMainActivity.controller.forwardList((byte) 0x60, size, bookmarkPlace);
				}
			}

			@Override
			public void onEnd() {
			}

			@Override
			public void onCode(byte code) {
			}

			@Override
			public void onFinish() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}
				// If the activity is in front, the end of a transfer returns to screen 1 and
				// starts a new voice search.
				isFirstCreate = false;
				if (isForeground) {
					Message msg = Message.obtain();
					msg.what = 1;
					uiHandler.sendMessage(msg);
					waitForAvnAndSync();
				}
			}

			@Override
			public void onPause() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}
				if (SmartSearchMainActivity.controller != null) {
					SmartSearchMainActivity.controller.forwardCommand((byte) 0x60, "slink.co.kr.eldalor.smartsearch");
				}
			}

			@Override
			public void onResume() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}

				ArrayList<PlaceRecord> latelyDestination = getLatelyDestinations();
				if (latelyDestination != null) {
					Collections.sort(latelyDestination, exploreDateComparator);
					Collections.reverse(latelyDestination);
				}
				int size = latelyDestination == null ? 0 : latelyDestination.size();
				logger.print("latelyDestination size : " + size);
				if (SmartSearchMainActivity.controller != null) {
					SmartSearchMainActivity.controller.forwardItems((byte) 0x60, size, latelyDestination);
				}
			}

			@Override
			public void onStop() {
				if (SmartSearchMainActivity.controller == null) {
					return;
				}

				ArrayList<String> serachList = getSearchList();
				int size = serachList == null ? 0 : serachList.size();
				logger.print("serachList size : " + size);
				if (SmartSearchMainActivity.controller != null) {
					SmartSearchMainActivity.controller.forwardStrings((byte) 0x60, size, serachList);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onData(byte code, PlaceRecord memberVO) {
				if (!isForeground) {
					if (code == 0x01) {
						logger.print("BoomarkInfoChange 0x01");
						saveBookmark(memberVO.getName(), memberVO.getAddress(), memberVO.getPhone(),
								memberVO.getLongitude(), memberVO.getLatitude(), "1", "2");
					}
				} else {
					if (code == 0x01) {
						logger.print("BoomarkInfoChange 0x01");
						saveBookmark(memberVO.getName(), memberVO.getAddress(), memberVO.getPhone(),
								memberVO.getLongitude(), memberVO.getLatitude(), "1", "2");
						Message msg = Message.obtain();
						msg.what = 1;
						uiHandler.sendMessage(msg);
					}
				}

				if (code == 0x02) {
					logger.print("BoomarkInfoChange 0x02");
					logger.print("\u3147\u3147\u3147\u3147\u3147" + memberVO.getOldName());
					logger.print("\u3147\u3147\u3147\u3147\u3147" + memberVO.getAddress());
					logger.print("\u3147\u3147\u3147\u3147\u3147" + memberVO.getPhone());
					logger.print("\u3147\u3147\u3147\u3147\u3147" + memberVO.getMemo());
					logger.print("\u3147\u3147\u3147\u3147\u3147" + memberVO.getName());
					updateBookmarkFields(memberVO.getOldName(), memberVO.getAddress(), memberVO.getPhone(),
							memberVO.getMemo(), memberVO.getName(), memberVO.getLongitude());
				}

				if (code == 0x03) {
					logger.print("BoomarkInfoChange 0x03");
					updateBookmarkState(memberVO.getName(), "1", memberVO.getLongitude());
				}

				if (code == 0x04) {
					refreshBookmarkInfoDelayed();
				}

				if (code == 0x05) {
					logger.print("BoomarkInfoChange 0x05");
					insertOrUpdateBookmark(memberVO.getName(), memberVO.getAddress(), memberVO.getPhone(),
							memberVO.getLongitude(), memberVO.getLatitude(), "2", "1", currentTimeString(),
							currentTimeString());
				}

				if (code == 0x06) {
					refreshBookmarkInfo();
				}

				if (code == 0x07) {
					if (memberVO.getType() == 0x00) {
						prefStore.putString("screeninfo", "search");
						logger.print("memberVO.getScreen() == 0x00 \ud654\uba74\ubc14\uafc8");
					} else {
						prefStore.putString("screeninfo", "bookmark");
						logger.print("memberVO.getScreen() == 0x01 \ud654\uba74 \ubc14\uafc8");
					}
					logger.print("\ucd08\uae30\ud654\uba74\uc124\uc815\ud328\ud0b7\uc801\uc6a9 0x07");
				}

				if (code == 0x08) {
					logger.print("BoomarkInfoChange 0x08");
					// The name with "1" appended becomes the first field and explore and bookmark
					// are both "3", the marker that getSearchList selects.
					insertBookmarkRecord(memberVO.getName() + "1", memberVO.getName(), "", "", "", "3", "3", "",
							"");
				}

				if (code == 0x20) {
					logger.print("BoomarkInfoChange 0x20 : " + memberVO.getName());
					if (!useLongitudeKey) {
						bookmarkData = bookmarkDb.findPlace("name", memberVO.getName());
						if (bookmarkData != null) {
							bookmarkDb.updateBookmark(memberVO.getName(), "2", memberVO.getName());
						}
						// The destination list is reloaded only while screenMode is 1;
						// BookmarkSearchFragment2.instance must exist at that point.
						if (screenMode == 1) {
							BookmarkSearchFragment2.instance.loadDbToListView(false);
							logger.print("\ud654\uba74\uc774 \ucd5c\uadfc\ubaa9\uc801\uc9c0\uc5ec\uc11c \ud654\uba74\uc744 \uac31\uc2e0\uc2dc\ud0a8\ub2e4.");
						}
					} else {
						bookmarkData = bookmarkDb.findPlace("longitude", memberVO.getName());
						if (bookmarkData != null) {
							bookmarkDb.updateBookmark(memberVO.getName(), "2", memberVO.getName());
						}
						if (screenMode == 1) {
							BookmarkSearchFragment2.instance.loadDbToListView(false);
							logger.print("\ud654\uba74\uc774 \ucd5c\uadfc\ubaa9\uc801\uc9c0\uc5ec\uc11c \ud654\uba74\uc744 \uac31\uc2e0\uc2dc\ud0a8\ub2e4.");
						}
					}
				}
			}
		};
	}

	/**
	 * Returns the current state at once; when permission is missing, the answer arrives later in
	 * onActivityResult with request code 5000.
	 */
	public boolean checkWriteSettings() {
		boolean canCall = true;
		if (Build.VERSION.SDK_INT >= 23) {
			canCall = Settings.System.canWrite(this);
			logger.print("Can Write Settings: " + canCall);

			if (!canCall) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				startActivityForResult(intent, 5000);
			}
		}
		return canCall;
	}

	/**
	 * Deletes rows whose bookmark, explore and temp1 columns are all "1" and whose longitude is
	 * not empty; a null temp1 counts as "1". For example bookmark "1", explore "1", temp1 null,
	 * longitude "127.0" is removed, while bookmark "2" keeps the row.
	 */
	public void syncBookmarks() {
		Cursor cursor = bookmarkDb.selectAll();
		if (cursor == null) {
			logger.print("cursor == null");
			return;
		}
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				int nameIndex = cursor.getColumnIndex("name");
				int exploreIndex = cursor.getColumnIndex("explore");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				int sharedIndex = cursor.getColumnIndex("temp1");
				int longitudIndex = cursor.getColumnIndex("longitude");
				String searchName = cursor.getString(nameIndex);
				String explore = cursor.getString(exploreIndex);
				String bookmark = cursor.getString(bookmarkIndex);
				String longitude = cursor.getString(longitudeIndex);
				String shared = cursor.getString(sharedIndex);
				String searchLongitude = cursor.getString(longitudIndex);
				if (shared == null) {
					shared = "1";
				}

				if ((bookmark.equals("1")) && (explore.equals("1")) && (shared.equals("1"))
						&& (!searchLongitude.equals(""))) {
					bookmarkDb.deleteByLongitude(longitude);
					logger.print("bookmark.equals(1) && explore.equals(1) && shared.equals(1)");
				}
			}
		}

		cursor.close();
	}

	private boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the service's class name, so passing a simple name without the package never
		// matches.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent != null ? intent.getExtras() : null;
			// State 13, logged as AP connected, starts the link session on API 26 and later; 10,
			// 11 and 12 are only logged.
			if (bundle.getInt("wifi_state") == 13) {
				logger.printError("############### +++ AP Connect +++");
				if ((hotspotController != null) && (Build.VERSION.SDK_INT >= 26)) {
					hotspotController.startSlinkSession();
				}
			} else if (bundle.getInt("wifi_state") == 12) {
				logger.printError("############### +++ AP Connecting +++");
			}
			if (bundle.getInt("wifi_state") == 10) {
				logger.printError("############### +++ AP Disconnecting +++");
			}
			if (bundle.getInt("wifi_state") == 11) {
				logger.printError("############### +++ AP Disconnect +++");
			}
		}
	};

	/**
	 * After 1.5 s every explore flag returns to "1", so syncBookmarks then deletes rows left with
	 * all flags at "1".
	 */
	private void refreshBookmarkInfoDelayed() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				logger.print("BoomarkInfoChange 0x04");
				updateExploreFlag("1");
				syncBookmarks();
			}
		}.start();
	}

	/**
	 * Same as the delayed version but resets bookmark flags at once.
	 */
	private void refreshBookmarkInfo() {
		new Thread() {
			@Override
			public void run() {
				logger.print("BoomarkInfoChange 0x06");
				updateBookmarkShare("1");
				syncBookmarks();
			}
		}.start();
	}

	class ServiceStartRunnable implements Runnable {
		ServiceStartRunnable() {
		}

		@Override
		public void run() {
			SmartSearchMainActivity.hotspotController.requestSlinkStart();
		}
	}

	class PermissionRequestRunnable implements Runnable {
		PermissionRequestRunnable() {
		}

		@Override
		public void run() {
			SmartSearchMainActivity.this.initLoadingState();
		}
	}

	/**
	 * Carries the values to the background thread, since sendPhoneVersion blocks on the network.
	 */
	class PhoneVersionRunnable implements Runnable {
		String appVersion = null;
		String phoneNumber = null;
		String phoneModel = null;

		public PhoneVersionRunnable(String inAppVer, String inPhone, String inModel) {
			this.appVersion = inAppVer;
			this.phoneNumber = inPhone;
			this.phoneModel = inModel;
		}

		@Override
		public void run() {
			SmartSearchMainActivity.this.sendPhoneVersion(this.appVersion, this.phoneNumber, this.phoneModel);
		}
	}

	class ResetStateRunnable implements Runnable {
		ResetStateRunnable() {
		}

		/**
		 * Ends the state check that blocked the main planet; it is posted 4 s after the check
		 * begins.
		 */
		@Override
		public void run() {
			slinkStateChecking = false;
		}
	}

	/* Version check */
	public UpdateChecker versionFetcher;
	/**
	 * Same routing as the response handling in sendPhoneVersion, for results from the scheduled
	 * www version check.
	 */
	UpdateChecker.ResultCallback versionCallback = new UpdateChecker.ResultCallback() {
		@Override
		public void onResult(String url, String statusMessage) {
			logger.print("\ubc84\uc804 URL : " + url);

			String path = url;
			SocketRegistry.cachedPath = path;
			if (path.contains("forceupdate")) {
				String[] tempPath = path.split("/");
				logger.print("\ubc84\uc804 tempPath[1] : " + tempPath[1]);

				SocketRegistry.cachedPath = tempPath[1];
				if (SlinkUpdateService.compareVersions(tempPath[1], getAppVersionName()) > 0) {
					Intent intent = new Intent(SmartSearchMainActivity.this.context, VersionCheckPopup.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SmartSearchMainActivity.this.context.startActivity(intent);
				}
			} else if (path.contains("www")) {
				String[] Path = path.split("/");
				logger.print("\ubc84\uc804 Path[1] : " + Path[1]);
				if ((preferences.getWwwVersion() == "")
						|| (SlinkUpdateService.compareVersions(Path[1], preferences.getWwwVersion()) > 0)) {
					preferences.setWwwVersion(Path[1]);
					hotspotController.initWwwDownload();
				}
			} else if (path.contains("call_issue")) {
				SocketRegistry.callIssue = true;
			}
		}
	};

	class WebpageCheckRunnable implements Runnable {
		WebpageCheckRunnable() {
		}

		@Override
		public void run() {

			// Each check runnable replaces versionFetcher, so sendBookmarkInfo and
			// sendSearchHistory post through whichever was created last.
			versionFetcher = new UpdateChecker(SmartSearchMainActivity.this.context,
					webpageCallback);

			versionFetcher.scheduleFetch("https://authentication.forum-service.example/update/webpage.aspx");
		}
	}

	class VersionCheckRunnable implements Runnable {
		VersionCheckRunnable() {
		}

		@Override
		public void run() {
			versionFetcher = new UpdateChecker(SmartSearchMainActivity.this.context,
					SmartSearchMainActivity.this.versionCallback);

			versionFetcher.scheduleDownload("https://authentication.forum-service.example/update/version_www.aspx");
		}
	}

	/**
	 * Binds the tab and title views, wires touch and click listeners, adapts the search bar to the
	 * country, sends the stored link state to the circle icon handlers, and starts on screen 1
	 * with the keyboard hidden.
	 */
	private void initViews() {
		this.destinationIcon = ((ImageView) findViewById(R.id.bt_oneFragment));
		this.placesIcon = ((ImageView) findViewById(R.id.bt_twoFragment));
		this.searchIcon = ((ImageView) findViewById(R.id.bt_fourFragment));
		this.shareIcon = ((ImageView) findViewById(R.id.bt_fiveFragment));
		this.sideMenu = ((LinearLayout) findViewById(R.id.side_menu));
		this.destinationTab = ((LinearLayout) findViewById(R.id.bt_oneFragment_back));
		this.destinationTab.setOnTouchListener(this);
		this.destinationLabel = ((TextView) findViewById(R.id.bt_oneFragment_back_text));
		this.placesTab = ((LinearLayout) findViewById(R.id.bt_twoFragment_back));
		this.placesTab.setOnTouchListener(this);
		this.placesLabel = ((TextView) findViewById(R.id.bt_twoFragment_back_text));
		this.searchTab = ((LinearLayout) findViewById(R.id.bt_fourFragment_back));
		this.searchTab.setOnTouchListener(this);
		this.searchLabel = ((TextView) findViewById(R.id.bt_fourFragment_back_text));
		this.shareTab = ((LinearLayout) findViewById(R.id.bt_fiveFragment_back));
		this.shareTab.setOnTouchListener(this);
		this.shareLabel = ((TextView) findViewById(R.id.bt_fiveFragment_back_text));
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			this.destinationLabel.setText(R.string.slink_destination);
			this.placesLabel.setText(R.string.slink_bookmark);
			this.searchLabel.setText(R.string.slink_searchword);
			this.shareLabel.setText(R.string.sharing);
		} else {
			this.destinationLabel.setText(R.string.slink_destination);
			this.placesLabel.setText(R.string.slink_bookmark);
			this.searchLabel.setText(R.string.slink_searchword);
			this.shareLabel.setText(R.string.sharing);
		}
		this.editLayout = ((LinearLayout) findViewById(R.id.editlinearLayout));
		this.voiceLayout = ((LinearLayout) findViewById(R.id.voicelinearLayout));
		searchInput = (EditText) findViewById(R.id.editTextmain);
		searchInput.setPadding(20, 0, 0, 0);
		// 3 is the search IME action and 1 is the plain text input class.
		searchInput.setImeOptions(3);
		searchInput.setInputType(1);
		areaTextView = ((TextView) findViewById(R.id.areatextview));
		areaTextFrame = ((LinearLayout) findViewById(R.id.areatextviewfront));
		searchButton = ((ImageButton) findViewById(R.id.searchButtonmain));
		voiceSearchButton = ((ImageButton) findViewById(R.id.voicesearchButtonmain));
		searchButton.setOnTouchListener(this);
		voiceSearchButton.setOnTouchListener(this);
		areaTextView.setOnClickListener(this);
		sideMenu.setOnClickListener(this);
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			areaTextView.setVisibility(View.GONE);
			areaTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			areaTextView.setEllipsize(TextUtils.TruncateAt.END);
			// Width 0 with weight 41 (and 710 below) splits the row's width; -1 is MATCH_PARENT
			// height.
			LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(
					0, -1, 41.0f);
			areaTextFrame.setLayoutParams(areaParams);
			searchInput.setHint(context.getResources().getString(R.string.search_name));

			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					0, -1, 710.0f);
			editLayout.setLayoutParams(editParams);
			voiceLayout.setVisibility(View.VISIBLE);
		} else {
			areaTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			areaTextView.setEllipsize(TextUtils.TruncateAt.END);
			searchInput.setHint(context.getResources().getString(R.string.search_name));
		}

		// Both country branches send the same state message to this activity and to whichever
		// circle-menu activity exists.
		if (SlinkFlags.country == SlinkFlags.KOREA) {
			if (SmartSearchMainActivity.instance != null) {
				Message msg = Message.obtain();
				msg.what = preferences.getState();
				SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
			}

			if (CircleMenuMainActivity.sInstance == null) {
				if (BLE_CircleMenuMainActivity.instance != null) {
					Message msg = Message.obtain();
					msg.what = preferences.getState();
					BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
				}

			} else {
				Message msg = Message.obtain();
				msg.what = preferences.getState();
				CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
			}
		} else {
			if (SmartSearchMainActivity.instance != null) {
				Message msg = Message.obtain();
				msg.what = preferences.getState();
				SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
			}

			if (CircleMenuMainActivity.sInstance == null) {
				if (BLE_CircleMenuMainActivity.instance != null) {
					Message msg = Message.obtain();
					msg.what = preferences.getState();
					BLE_CircleMenuMainActivity.instance.uiHandler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = preferences.getState();
				CircleMenuMainActivity.sInstance.uiHandler.sendMessage(msg);
			}

		}

		screenState = 1;
		replaceFragment(1);
		updateTabSelection(screenState);
		inputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	private void initSatelliteMenus() {
		// A still-running circle-menu activity is closed before the planets are rebuilt.
		if (CircleMenuMainActivity.sRunning) {
			if (CircleMenuMainActivity.sInstance != null) {
				CircleMenuMainActivity.sInstance.finish();
				logger.print("CircleMenuMainActivity \uc885\ub8cc");
			}
		} else if (BLE_CircleMenuMainActivity.isRunning) {
			if (BLE_CircleMenuMainActivity.instance != null) {
				BLE_CircleMenuMainActivity.instance.finish();
				logger.print("BLE_CircleMenuMainActivity \uc885\ub8cc");
			}
		}

		// 140 dp in pixels for the current screen density.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140.0F,
				getResources().getDisplayMetrics());
		this.mainSatelliteMenu = ((SatelliteMenu) findViewById(R.id.satellite_menu));
		this.mirroringSatelliteMenu = ((SatelliteMenu) findViewById(R.id.satellite_menu2));
		ArrayList<com.yvelabs.satellitemenu.c_2> items = new ArrayList<>();
		items.add(new com.yvelabs.satellitemenu.c_2(1, R.drawable.search_dial_icon_help));
		items.add(new com.yvelabs.satellitemenu.c_2(2, R.drawable.search_dial_icon_edit));
		items.add(new com.yvelabs.satellitemenu.c_2(3, R.drawable.search_dial_icon_set));
		if (preferences == null) {
			preferences = new SlinkPreferences(context);
		}
		// The mirroring planet is shown at start only when the stored preference says so;
		// otherwise it keeps its layout visibility until circleIconHandler gets 5.
		if (preferences.isMirroringStatePreference()) {
			mirroringSatelliteMenu.setVisibility(View.VISIBLE);
		}
		items.add(new com.yvelabs.satellitemenu.c_2(4, R.drawable.search_dial_icon_off));
		final com.yvelabs.satellitemenu.d_2 mainSatelliteConfiguration = new com.yvelabs.satellitemenu.d_2(0, 90,
				size, R.drawable.search_dial_icon_main4, items);
		final com.yvelabs.satellitemenu.d_2 mSatelliteConfiguration2 = new com.yvelabs.satellitemenu.d_2(0, 90,
				size, R.drawable.mirroring_s, items);
		mainSatelliteConfiguration.k(new com.yvelabs.satellitemenu.b_2());
		mSatelliteConfiguration2.l("BOTTOM_RIGHT");
		try {
			this.mainSatelliteMenu.setting(mainSatelliteConfiguration);
			mirroringSatelliteMenu.setting(mSatelliteConfiguration2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mirroringSatelliteMenu.setOnPlanetClickedListener(new SatelliteMenu.f_2() {
			@Override
			public void onLongClick(View v) {

			}

			@Override
			public void onClick(View v) {
				// Clicks within 1 s of the last accepted one are ignored, and only accepted clicks
				// update the time.
				long elapsedTime = System.currentTimeMillis() - lastSatelliteClickTime;
				logger.print("####### satelliteMenu2 onClick : " + elapsedTime + " #######");
				if (elapsedTime >= 1000) {
					// Mirroring can be toggled only in state 3. Turning it off stops the service,
					// sends command byte -31 and refreshes the icon; turning it on sends -32 and
					// asks for capture consent.
					if (preferences.getState() == 3) {
						logger.print("####### satelliteMenu2 mMirroringServiceCheck : "
								+ SocketRegistry.mirroringServiceCheck + " #######");
						logger.print("####### satelliteMenu2 mMirroringServiceCheck : "
								+ preferences.isMirroringPreference() + " #######");
						if (preferences.isMirroringPreference()) {
							stopMirroringService();
							AvnCommandHandler avnParser = AvnCommandHandler.instance;
							avnParser.sendCommand(avnParser.buildCommand((byte) -31));
							Message msg = Message.obtain();
							msg.what = 4;
							SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
							logger.print("####### satelliteMenu2 getUseMirroringService = true #######");
						} else {
							logger.print("####### satelliteMenu2 getUseMirroringService = false #######");
							AvnCommandHandler avnParser = AvnCommandHandler.instance;
							avnParser.sendCommand(avnParser.buildCommand((byte) -32));
							requestScreenCapture();
						}
					} else {
						Toast.makeText(SmartSearchMainActivity.this,
								"AVN\uacfc \uc5f0\uacb0\uc774 \ub418\uc5b4\uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
								Toast.LENGTH_SHORT).show();
					}
					lastSatelliteClickTime = System.currentTimeMillis();
				}
			}
		});

		mainSatelliteMenu.setOnPlanetClickedListener(new SatelliteMenu.f_2() {
			@Override
			public void onLongClick(View v) {
				logger.print("main onLongClick!! \ud074\ub9ad");
				// A long press stops the link service only when the service preference is on.
				if (preferences.isUseService()) {
					if (hotspotController != null) {
						hotspotController.stopSlinkService(false);
					}
				}
			}

			@Override
			public void onClick(View v) {
				// Without accepted terms the tap shows an error and closes the activity.
				if (!preferences.isAccessEnter()) {
					Toast.makeText(context, context.getResources().getString(R.string.accessterms_error_message),
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				// With no state check running, the tap opens the classic or BLE circle menu by
				// mode and blocks the planet for 2 s; otherwise a toast says the link is preparing
				// or shut down.
				if (slinkStateChecking == false) {
					logger.print("main \ud074\ub9ad!!");
					lastClickedView = v;
					Intent menuIntent;
					if (preferences.isSlinkMode()) {
						menuIntent = new Intent(context, CircleMenuMainActivity.class);
					} else {
						menuIntent = new Intent(context, BLE_CircleMenuMainActivity.class);
					}
					menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(menuIntent);
					disableMenuViews();
					mainHandler.postDelayed(new SmartSearchMainActivity.EnableMenuRunnable(), 2000L);
				} else {
					logger.print("\ud1a0\uc2a4\ud2b8 \ub744\uc6b4\ub2e4.");
					if (preferences.isUseService()) {
						Toast.makeText(SmartSearchMainActivity.this,
								context.getResources().getString(R.string.slink_preparing), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SmartSearchMainActivity.this,
								context.getResources().getString(R.string.slink_shutdown), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mainSatelliteMenu.setOnSatelliteClickedListener(new SatelliteMenu.g() {
			@Override
			public void a(View v, int position) {
				// A satellite tap records the view and disables the menus for 2 s, the same way as
				// the main planet.
				logger.printError("Clicked on!! " + position);
				lastSatelliteView = v;
				disableMenuViews();
				mainHandler.postDelayed(new SmartSearchMainActivity.EnableMenuRunnable(), 2000L);
			}
		});
	}

	/**
	 * Posted after menu taps to re-enable the views turned off by disableMenuViews.
	 */
	class EnableMenuRunnable implements Runnable {
		EnableMenuRunnable() {
		}

		@Override
		public void run() {
			SmartSearchMainActivity.this.enableMenuViews();
		}
	}
}
