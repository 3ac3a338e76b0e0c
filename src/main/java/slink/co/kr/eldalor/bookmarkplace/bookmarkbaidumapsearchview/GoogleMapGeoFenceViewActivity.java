/*
 * Shows one place on a Google Map and lets the user draw a circular geofence around it, then share
 * it, navigate to it or bookmark it. onCreate copies the last place chosen in
 * SmartSearchMainActivity into string fields, binds the views and requests the map; onMapReady
 * then runs initMap, which installs the camera, click and marker listeners. Moving the camera or
 * tapping the map rewrites the shared longitude, latitude, address and poiName strings that the
 * share, navigation and bookmark actions read. The geofenceSet flag switches the screen between
 * choosing a point and showing a fixed fence.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.control.ActivityController;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;

import androidx.core.content.ContextCompat;

import app.location.GeoLocator;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.SharedActivity;

/**
 * Handles its own button touches, panel clicks, the memo field's Done key and map taps through the
 * listener interfaces it implements, so one activity instance owns all view and map state and
 * onClick and onTouch tell controls apart by view id.
 */
@SuppressLint("ShowToast") public class GoogleMapGeoFenceViewActivity extends FragmentActivity implements OnTouchListener, OnClickListener, OnEditorActionListener, OnMapClickListener, OnMapReadyCallback {
    /**
     * Static, so it outlives the activity. It is set true after any armed release of the register
     * button, read by onBackPressed to select the first row of the bookmark list, and cleared
     * there and in onCreate.
     */
    public static boolean returnedFromSearch = false;
    GoogleMap googleMap;
    GeoLocator addressResolver;
    /**
     * The chained assignment sets tempLatitude to 0.0 first and then gives tempLongitude the same
     * value; both are only written to the log.
     */
    Double tempLatitude, tempLongitude = tempLatitude = 0.0;
    /**
     * Scratch zoom value shared by several paths; each one reads or sets it right before moving
     * the camera, so an old value never carries over.
     */
    float zoomLevel = 17.0F;
    private DebugLog logger;
    private ImageButton destinationButton, registerButton, sharedButton, zoomInButton, zoomOutButton;
    private LinearLayout infoLayout, bodyLayout, fenceLayout, infoTextBox;
    /**
     * Holds the fence memo. infoenter refuses to share while it is empty, and its text is copied
     * into infoMemoText when the fence is set.
     */
    private static EditText memoText;
    private TimerPickerDialog timerDialog;
    private TextView nameText, addressText, telText, fenceText, timeText;
    private TextView infoMemoText, infoTimeText, infoFenceText;
    private Spinner fenceSpinner;
    private Context context;
    private WindowManager.LayoutParams wmlp;
    private PlaceRecord bookmarkData;
    private Toast toast;
    private InputMethodManager inputManager;
    /**
     * Text for the fence period: startDate and endDate as year-month-day with dashes, the short
     * forms as month.day, and time24 as 24-hour hours:minutes shared by both ends. The values come
     * from initializeTime or from the timer dialog on dismiss.
     */
    private String startDate, startPeriod, endDate, time24, startDateShort, endDateShort;
    private String poiName;
    /**
     * Replaced in onCreate by the last address from SmartSearchMainActivity, and later by reverse
     * geocoding.
     */
    private String address = "예시특별시 가상구 샘플동 100-10";
    /**
     * longitude and latitude are kept as decimal text and parsed back with Double.parseDouble
     * before camera moves, so they must hold numbers. fenceLongitude and fenceLatitude are a copy
     * taken when the fence is set; the camera listener keeps rewriting longitude and latitude
     * afterwards, so sharing reads the copy to keep the fence centre.
     */
    private String telNumber, longitude, latitude, fenceLabel, fenceLongitude, fenceLatitude;
    /**
     * Fence radius in metres, set from the spinner position to 100, 300, 500, 1000 or 3000.
     */
    private double fenceRadius;
    /**
     * Shared by all five touch buttons: buttonPressed arms a press on ACTION_DOWN, and moveCount
     * counts move events made while the button no longer reports itself pressed.
     */
    private int moveCount = 0;
    private boolean buttonPressed = false, geofenceSet = false;
    /**
     * While addressPending is true, the next camera change only redraws a marker and skips reverse
     * geocoding. It starts true, so the first change after the map opens keeps the name and
     * address passed in. isReturning only changes which list row onBackPressed restores.
     */
    boolean addressPending = true, isReturning;
    /**
     * Coordinates seen by the previous camera change, compared with the current strings to decide
     * whether to forward a move.
     */
    String lastLongitude = "0", lastLatitude = "0";
    /**
     * Runs ResetMoveFlagTask 1500 ms after each forwarded move.
     */
    Handler handler = new Handler();

    // Draws the fence circle and zooms so that it fits the radius
    private void moveCamera(LatLng latLng, double radius) {

        // Fill 0x44FF0000 is red with an alpha of 0x44, so the map stays visible under the circle.
        // The circle is added without clearing the map, so the marker already on it stays.
        CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radius).fillColor(0x44FF0000)
                .strokeColor(Color.RED).strokeWidth(8);
        googleMap.addCircle(circleOptions);
        // The exact double comparisons hold because fenceRadius is only ever set to these literal
        // values. A larger radius gives a smaller zoom; for example the default spinner choice of
        // 300 gives zoom 16, and any other radius falls back to 17.
        if (radius == 100) {
            zoomLevel = 17;
        } else if (radius == 300) {
            zoomLevel = 16;
        } else if (radius == 500) {
            zoomLevel = 15;
        } else if (radius == 1000) {
            zoomLevel = 14;
        } else if (radius == 3000) {
            zoomLevel = 12;
        } else {
            zoomLevel = 17;
        }
        // The jump is immediate, with no animation, and like any camera move it reaches the camera
        // listener installed in initMap.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
    }

    /**
     * Needs googleMap set and numeric text in latitude and longitude; onMapReady calls it once. An
     * exception thrown inside the try block shows the Play Store update message and closes the
     * activity.
     */
    private void initMap() {
        // These parses run outside the try, so non-numeric text throws out of initMap instead of
        // reaching the catch below.
        double dLatitude = Double.parseDouble(latitude);
        double dLongitude = Double.parseDouble(longitude);
        LatLng toGo = new LatLng(dLatitude, dLongitude);
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(GoogleMapGeoFenceViewActivity.this);
        try {

            // Runs after every camera move, whether it comes from a drag, a zoom button or code. A
            // move made by the user refreshes the marker and, once addressPending is false,
            // reverse-geocodes the new centre into the shared place fields; after that the move
            // may be forwarded to the controller.
            googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
                public void onCameraChange(CameraPosition cameraPosition) {

                    LatLng latLng;
                    // The zoom buttons clear cameraFromUser before they move the camera, so their
                    // move skips the marker and address refresh and keeps the point chosen
                    // earlier.
                    if (cameraFromUser) {
                        latLng = cameraPosition.target;

                        logger.print("location_center 좌표 : " + latLng.latitude + ", " + latLng.longitude);
                        logger.printInfo("location_temp_latitude center 좌표 : " + tempLatitude + ", " + tempLongitude);
                        LatLng position = new LatLng(latLng.latitude, latLng.longitude);

                        // While a fence is shown the map is not cleared, so the circle and marker
                        // stay while the user pans.
                        if (!geofenceSet) {

                            googleMap.clear();

                        }

                        // The first change after opening, or after infocancel, only draws a marker
                        // at the centre with a fixed title and snippet, and leaves the passed-in
                        // name and address alone.
                        if (addressPending) {
                            if (!geofenceSet) {
                                googleMap.addMarker(new MarkerOptions().position(position).title("This is Sabarmati Ashram").snippet("Ahmedabad"));
                            }

                        } else {
                            // reverseGeocode takes longitude before latitude, and a null result is
                            // handled below. This branch updates the address and coordinates even
                            // while a fence is shown; only the marker and text views are skipped
                            // then.
                            address = addressResolver.reverseGeocode(latLng.longitude, latLng.latitude);
                            // The text is cut to at most 9 characters without rounding. For
                            // example 126.9779692 becomes "126.97796", while a 7-character value
                            // such as 37.5665 is kept whole.
                            longitude = String.valueOf(latLng.longitude).substring(0, Math.min(9, String.valueOf(latLng.longitude).length()));
                            latitude = String.valueOf(latLng.latitude).substring(0, Math.min(9, String.valueOf(latLng.latitude).length()));
                            if (!geofenceSet) {
                                googleMap.addMarker(new MarkerOptions().position(position).title(address)).showInfoWindow();

                                if (address != null) {
                                    // The first space-separated word is dropped and the remaining
                                    // words are joined, each one followed by a space. For example
                                    // "Country City Road 5" gives poiName as the fixed prefix plus
                                    // "City Road 5 ". A one-word or null address leaves no words,
                                    // so poiName and address get the no-address text.
                                    String[] array = address.split(" ");
                                    String addr = "";
                                    boolean add = false;
                                    for (int i = 1; i < array.length; i++) {
                                        addr += array[i] + " ";
                                        add = true;
                                    }

                                    if (add == true) {
                                        poiName = "지도검색 :: " + addr;
                                    } else {
                                        poiName = "지도검색 :: 주소없음";
                                        address = "주소없음";
                                    }

                                } else {
                                    poiName = "지도검색 :: 주소없음";
                                    address = "주소없음";
                                }

                                nameText.setText(poiName);
                                addressText.setText(address);
                                // A point found by moving the map has no phone number, so the
                                // phone is emptied for sharing and bookmarking.
                                telNumber = "";
                                telText.setText(telNumber);

                            }
                            // The register image goes back to the unselected state because the new
                            // point has not been looked up in the bookmark database.
                            Drawable myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
                            registerButton.setBackgroundDrawable(myphoneDrawable);
                        }
                        // addressPending keeps its value while a fence is shown; otherwise only
                        // one refresh after it was set is skipped.
                        if (!geofenceSet) {
                            addressPending = false;
                        }
                    }
                    // Reset here so that only the single change after a zoom button skips the
                    // refresh.
                    cameraFromUser = true;
                    // A move is forwarded only when no forward happened in the last 1500 ms and
                    // both truncated strings differ from the previous ones. A move that changes
                    // the text of only one axis is not sent.
                    if (!mMoving && !longitude.equals(lastLongitude) && !latitude.equals(lastLatitude)) {
                        // If the controller exists and the move did not come from code, the move
                        // goes straight to it. Otherwise, with the main activity alive, its sync
                        // is rebuilt first and the move is sent if a controller then exists.
                        if (SmartSearchMainActivity.controller != null && !programmaticMove) {
                            SmartSearchMainActivity.controller.forwardMessage(ActivityController.cmdHello, "주소검색", " ", " ", longitude, latitude);
                            logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE 보낸다");
                            mMoving = true;
                            // mMoving blocks further forwards until ResetMoveFlagTask runs 1500 ms
                            // later on handler.
                            handler.postDelayed(new ResetMoveFlagTask(), 1500);

                        } else if (SmartSearchMainActivity.instance != null) {
                            // Reinitialize bookmarkSync
                            SmartSearchMainActivity.instance.initBookmarkSync();
                            if (SmartSearchMainActivity.controller != null) {
                                SmartSearchMainActivity.controller.forwardMessage(ActivityController.cmdHello, "주소검색", " ", " ", longitude, latitude);
                                logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE 보낸다");
                                mMoving = true;
                                handler.postDelayed(new ResetMoveFlagTask(), 1500);
                            }
                        }

                    } else {
                        logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE 안보낸다 : " + mMoving);
                    }

                    // Stored whether or not the move was forwarded, so the next comparison is
                    // against the latest centre.
                    lastLongitude = longitude;
                    lastLatitude = latitude;
                    // Cleared after every change, so programmaticMove covers only the one camera
                    // move that follows the point where it was set.
                    programmaticMove = false;
                }

            });

            // Map taps go to onMapClick, which moves the chosen point without the user dragging
            // the camera.
            googleMap.setOnMapClickListener(this);

            // This first jump reaches the camera listener while addressPending is still true, so
            // the passed-in place text is kept.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toGo, zoomLevel));
            googleMap.addMarker(new MarkerOptions().position(toGo).title("This is Sabarmati Ashram").snippet("Ahmedabad"));
            // Returning true consumes the marker tap, so the map's default info window and
            // recentring do not run.
            googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                public boolean onMarkerClick(Marker m) {

                    LatLng position = new LatLng(m.getPosition().latitude, m.getPosition().longitude);

                    // With a fence shown, the coordinates are reset from the bookmark data held by
                    // SmartSearchMainActivity, the camera recentres on the marker at the current
                    // zoom, and the fence panel is brought back. Otherwise the input panel is
                    // shown and another marker is drawn at the same spot.
                    if (geofenceSet) {
                        longitude = SmartSearchMainActivity.bookmarkData.longitude;
                        latitude = SmartSearchMainActivity.bookmarkData.latitude;
                        zoomLevel = googleMap.getCameraPosition().zoom;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
                        infoLayout.setVisibility(View.VISIBLE);
                    } else {
                        bodyLayout.setVisibility(View.VISIBLE);
                        googleMap.addMarker(new MarkerOptions().position(position).title("This is Sabarmati Ashram").snippet("Ahmedabad"));
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            // Reached when the map calls above throw: the user sees the update message and the
            // activity closes.
            String message = context.getResources().getString(R.string.playstore_update);
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
    }

    /**
     * Sets the fence period to start now and end at the same time tomorrow. Calendar.add rolls the
     * month and year, so a start on the last day of a month ends on day 01 of the next month.
     * Writes the start to timeText, so that view must be bound first.
     */
    private void initializeTime() {
        SimpleDateFormat simpleDateYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat simpleDateMonth = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat simpleDateDay = new SimpleDateFormat("dd", Locale.KOREA);
        SimpleDateFormat simpleDateHour24 = new SimpleDateFormat("KK", Locale.KOREA);
        SimpleDateFormat simpleDateMinute = new SimpleDateFormat("mm", Locale.KOREA);
        SimpleDateFormat simpleDateAmPm = new SimpleDateFormat("aa", Locale.KOREA);
        SimpleDateFormat simpleDateHour = new SimpleDateFormat("HH", Locale.KOREA);

        Date date = new Date();
        startDateShort = simpleDateMonth.format(date) + "." + simpleDateDay.format(date);
        startDate = simpleDateYear.format(date) + "-" + simpleDateMonth.format(date) + "-" + simpleDateDay.format(date);
        String amPmTime = simpleDateAmPm.format(date) + " " + simpleDateHour24.format(date) + ":" + simpleDateMinute.format(date);
        // time24 uses HH, 0 to 23, and both ends share it, so the default period is exactly one
        // day.
        time24 = simpleDateHour.format(date) + ":" + simpleDateMinute.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, 1);

        simpleDateYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        simpleDateMonth = new SimpleDateFormat("MM", Locale.KOREA);
        simpleDateDay = new SimpleDateFormat("dd", Locale.KOREA);
        endDateShort = simpleDateMonth.format(cal.getTime()) + "." + simpleDateDay.format(cal.getTime());
        endDate = simpleDateYear.format(cal.getTime()) + "-" + simpleDateMonth.format(cal.getTime()) + "-" + simpleDateDay.format(cal.getTime());
        timeText.setText(startDateShort + " " + time24);
    }

    /**
     * Passes the current place to NaviPopup as string extras; the coordinates are the truncated
     * current text, not the fence copy.
     */
    private void openNaviPopup() {
        Intent intent = new Intent(context, NaviPopup.class);
        intent.putExtra("poi", poiName);
        intent.putExtra("tel", telNumber);
        intent.putExtra("addr", address);
        intent.putExtra("lon", longitude);
        intent.putExtra("lat", latitude);
        context.startActivity(intent);
    }

    /**
     * Sends the fence coordinates while a fence is set, otherwise the current point. The
     * fence-only fields carry the literal text "null", so the receiver gets that string rather
     * than missing extras.
     */
    private void shareLocation() {
        Intent intent = new Intent(context, SharedActivity.class);
        intent.putExtra("poi", poiName);
        intent.putExtra("tel", telNumber);
        intent.putExtra("addr", address);
        intent.putExtra("lon", geofenceSet ? fenceLongitude : longitude);
        intent.putExtra("lat", geofenceSet ? fenceLatitude : latitude);
        intent.putExtra("memo", "null");
        intent.putExtra("fence", "null");
        intent.putExtra("startdate", "null");
        intent.putExtra("enddate", "null");
        context.startActivity(intent);
        logger.print("하위 버튼  child_shared");
    }

    /**
     * Sends the full fence to SharedActivity: the fence coordinates while a fence is set, the
     * memo, the radius rounded to whole metres, and both ends of the period. For the default 300.0
     * radius the fence extra is "300", and the start and end read as year-month-day, a space, then
     * hours:minutes.
     */
    private void shareGeofence() {
        Intent intent = new Intent(context, SharedActivity.class);
        intent.putExtra("poi", poiName);
        intent.putExtra("tel", telNumber);
        intent.putExtra("addr", address);
        if (geofenceSet) {
            intent.putExtra("lon", fenceLongitude);
            intent.putExtra("lat", fenceLatitude);
        } else {
            intent.putExtra("lon", longitude);
            intent.putExtra("lat", latitude);
        }
        intent.putExtra("memo", memoText.getText().toString());
        long fence = Math.round((fenceRadius));
        intent.putExtra("fence", String.valueOf(fence));
        intent.putExtra("startdate", startDate + " " + time24);
        intent.putExtra("enddate", endDate + " " + time24);
        context.startActivity(intent);
        logger.print("하위 버튼  child_shared");
    }

    /**
     * Binds the info views and the image buttons to onTouch and picks the register image from the
     * bookmark database. poiName, address, telNumber, longitude and context must be set before it
     * runs.
     */
    public void bindViews() {
        nameText = (TextView) findViewById(R.id.naverinfoview1);
        addressText = (TextView) findViewById(R.id.naverinfoview2);
        addressText.setSingleLine();
        addressText.setSelected(true);
        telText = (TextView) findViewById(R.id.naverinfoview3);
        PlaceRecord bookmarkData;
        registerButton = (ImageButton) findViewById(R.id.naverbt_register);
        registerButton.setOnTouchListener(this);
        // The record is looked up by name or by the longitude text, as
        // SmartSearchMainActivity.useLongitudeKey selects; onTouch repeats the same choice.
        if (!SmartSearchMainActivity.useLongitudeKey) {
            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", poiName);
        } else {
            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
        }
        int registerImage = R.drawable.search_smartsearch_phon_map_btn_myplaces_n;
        // The selected image needs a record whose name equals poiName and whose bookmark flag is
        // "2". bookmarkData here is a local variable that shadows the field.
        if (bookmarkData != null && (bookmarkData.name.equals(poiName)) && bookmarkData.bookmark.equals("2")) {
            registerImage = R.drawable.search_smartsearch_phon_map_btn_myplaces_s;
        }
        Drawable myphoneDrawable = context.getResources().getDrawable(registerImage);
        registerButton.setBackgroundDrawable(myphoneDrawable);
        destinationButton = (ImageButton) findViewById(R.id.naverbt_destination);
        destinationButton.setOnTouchListener(this);
        sharedButton = (ImageButton) findViewById(R.id.naverbt_shared);
        sharedButton.setOnTouchListener(this);
        nameText.setText(poiName);
        addressText.setText(address);
        telText.setText(telNumber);

        zoomInButton = (ImageButton) findViewById(R.id.zoomin);
        zoomOutButton = (ImageButton) findViewById(R.id.zoomout);
        zoomInButton.setOnTouchListener(this);
        zoomOutButton.setOnTouchListener(this);
    }

    /**
     * Finishes with no transition animation, then refreshes whichever bookmark list fragment is
     * live for the current screenMode (3, 1 or 4) and restores its selected row. Each refresh
     * reloads the list and posts message 1 to that fragment's refreshHandler.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);

        if (BookmarkListFragment.instance != null) {
            if (SmartSearchMainActivity.screenMode == 3) {
                // After a register release the top row, 0, is selected. Otherwise the row selected
                // before is restored, unless isReturning is set and that row is already 0.
                if (returnedFromSearch) {
                    BookmarkListFragment.adapter.setSelectedPosition(0, true);
                    BookmarkListFragment.selectedPosition = 0;
                    BookmarkListFragment.listView.setSelection(0);
                } else {
                    if (isReturning && BookmarkListFragment.selectedPosition == 0) {
                    } else {
                        BookmarkListFragment.adapter.setSelectedPosition(BookmarkListFragment.selectedPosition, false);
                    }
                }
                BookmarkListFragment.instance.loadBookmarks(false);
                Message msg = Message
                        .obtain();
                msg.what = 1;
                BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
            }
        }

        if (BookmarkSearchFragment2.instance != null) {
            if (SmartSearchMainActivity.screenMode == 1) {
                // In this list the selection jumps to row 0 when NaviPopup reported a selection,
                // instead of after a register release.
                if (NaviPopup.selectionMade) {
                    BookmarkSearchFragment2.adapter.setSelectedPosition(0, true);
                    BookmarkSearchFragment2.lastClickPosition = 0;
                    BookmarkSearchFragment2.listView.setSelection(0);
                } else {
                    if (isReturning && BookmarkSearchFragment2.lastClickPosition == 0) {
                    } else {
                        BookmarkSearchFragment2.adapter.setSelectedPosition(BookmarkSearchFragment2.lastClickPosition, false);
                    }
                }
                BookmarkSearchFragment2.instance.loadDbToListView(false);
                Message msg = Message
                        .obtain();
                msg.what = 1;
                BookmarkSearchFragment2.instance.refreshHandler.sendMessage(msg);
            }
        }

        if (BookmarkSearchListFragment.instance != null) {
            if (SmartSearchMainActivity.screenMode == 4) {
                if (isReturning && BookmarkSearchListFragment.lastPosition == 0) {
                } else {
                    BookmarkSearchListFragment.adapter.setSelectedPosition(BookmarkSearchListFragment.lastPosition, false);
                }
                BookmarkSearchListFragment.instance.loadBookmarks(false);
                Message msg = Message
                        .obtain();
                msg.what = 1;
                BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
            }
        }

        // The three return flags are cleared so that the next visit starts with the default
        // selection behaviour.
        NaviPopup.selectionMade = false;
        returnedFromSearch = false;
        isReturning = false;
    }

    /**
     * Handles the fence panel's controls. The current point is parsed before the switch, so any
     * click, even on the timer row, needs numeric text in longitude and latitude.
     */
    public void onClick(View v) {
        LatLng location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        switch (v.getId()) {
            case R.id.geofencecheck:
                // With neither fine nor coarse location granted, the click does nothing. With
                // either one, the map's my-location layer is turned on and the fence is drawn.
                if (ContextCompat.checkSelfPermission(GoogleMapGeoFenceViewActivity.this, "android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(GoogleMapGeoFenceViewActivity.this, "android.permission.ACCESS_COARSE_LOCATION")
                                != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                googleMap.setMyLocationEnabled(true);
                // The fence centre is copied because later camera moves keep rewriting longitude
                // and latitude.
                fenceLongitude = longitude;
                fenceLatitude = latitude;
                moveCamera(location, fenceRadius);
                inputManager.hideSoftInputFromWindow(memoText.getWindowToken(), 0);
                infoMemoText.setText(memoText.getText().toString());
                // Both ends share time24, so the summary reads as month.day hours:minutes, a
                // tilde, then the end month.day with the same time.
                infoTimeText.setText(startDateShort + " " + time24 + " " + "~" + " " + endDateShort + " " + time24);
                infoFenceText.setText("반경 :  " + fenceLabel);
                bodyLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                geofenceSet = true;
                break;
            case R.id.geofencetimer:
                timerDialog.show();
                break;
            case R.id.infocancel:
                // Removes the circle and marker and recentres at the current zoom.
                // programmaticMove keeps that move from being forwarded, and addressPending makes
                // it redraw only the marker.
                googleMap.clear();
                zoomLevel = googleMap.getCameraPosition().zoom;
                programmaticMove = true;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
                addressPending = true;
                bodyLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                geofenceSet = false;
                break;
            case R.id.infoenter:
                // An empty memo blocks sharing with a toast and keeps the activity open; otherwise
                // the fence is shared and the activity closes.
                boolean result = memoText.getText().toString().equals("");
                if (!result) {
                    shareGeofence();
                    infoLayout.setVisibility(View.GONE);
                    finish();
                } else {
                    String sharedMessage = context.getResources().getString(R.string.shared_message);
                    Toast.makeText(getBaseContext(), sharedMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fencelayout:
                // Tapping anywhere in the fence row opens the spinner's choices.
                fenceSpinner.performClick();
                break;
        }
    }

    /**
     * Copies the last place chosen in SmartSearchMainActivity, opens a new BookmarkDatabase in
     * that activity's static field, binds the fence panel and its listeners, and starts the
     * asynchronous map load. The spinner is set up last, and its listener fills fenceRadius,
     * fenceLabel and fenceText.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnedFromSearch = false;
        setContentView(R.layout.search_geofence_googlemap);
        logger = new DebugLog();
        poiName = SmartSearchMainActivity.lastPoiName;
        address = SmartSearchMainActivity.lastPoiAddress;
        telNumber = SmartSearchMainActivity.lastPoiTel;
        longitude = SmartSearchMainActivity.lastPoiLongitude;
        latitude = SmartSearchMainActivity.lastPoiLatitude;

        context = this;
        // This replaces the static database object, so other screens that read
        // SmartSearchMainActivity.bookmarkDb use this instance from now on.
        SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(this, "BookmarkPlace");
        addressResolver = new GeoLocator(context);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        Button check = (Button) findViewById(R.id.geofencecheck);
        fenceLayout = (LinearLayout) findViewById(R.id.fencelayout);
        Button enter = (Button) findViewById(R.id.infoenter);
        Button cancel = (Button) findViewById(R.id.infocancel);
        LinearLayout timer = (LinearLayout) findViewById(R.id.geofencetimer);
        LinearLayout time = (LinearLayout) findViewById(R.id.time_layout);
        infoLayout = (LinearLayout) findViewById(R.id.geofenceinfo);
        timeText = (TextView) findViewById(R.id.time);
        TextView timeEnd = (TextView) findViewById(R.id.timeend);
        fenceText = (TextView) findViewById(R.id.fence);
        infoMemoText = (TextView) findViewById(R.id.infomemo);
        infoTimeText = (TextView) findViewById(R.id.infotime);
        infoFenceText = (TextView) findViewById(R.id.infofence);
        memoText = (EditText) findViewById(R.id.geofencetext);
        memoText.setOnEditorActionListener(this);
        bodyLayout = (LinearLayout) findViewById(R.id.body);
        infoTextBox = (LinearLayout) findViewById(R.id.infotextbox);
        LinearLayout lay = (LinearLayout) findViewById(R.id.linerlayoutfocus);

        // On ACTION_DOWN both panels hide unless the touch is at x 920 or more and y 1060 or more
        // in this layout's pixels, and the keyboard hides in every case. Returning false leaves
        // the touch to normal handling.
        lay.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < 920 || event.getY() < 1060) {

                        bodyLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                    }
                    inputManager.hideSoftInputFromWindow(memoText.getWindowToken(), 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    return false;
                }

                return false;
            }
        });

        timerDialog = new TimerPickerDialog(this);
        timerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On dismiss, every period field is taken from the dialog. A null start date falls back to
        // initializeTime, which rebuilds the default period of now to tomorrow.
        timerDialog.setOnDismissListener (new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startDate = timerDialog.getStartDate();
                startPeriod = timerDialog.getStartTime();
                endDate = timerDialog.getEndDate();
                time24 = timerDialog.getTime24Hour();
                startDateShort = timerDialog.getShortStartDate();
                endDateShort = timerDialog.getShortEndDate();

                if (startDate != null) {
                    timeText.setText("" + timerDialog.getShortStartDate() + " " + timerDialog.getTime24Hour());
                } else {
                    initializeTime();
                }

            }
        });
        // Cancelling rewrites timeText from the current fields.
        timerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                timeText.setText("" + startDateShort + " " + time24);
            }
        });
        // The same click and touch listeners serve every control. Views with no case in onClick or
        // onTouch, such as the memo field and the info text box, do nothing there.
        memoText.setOnClickListener(this);
        memoText.setOnTouchListener(this);
        check.setOnClickListener(this);
        enter.setOnClickListener(this);
        cancel.setOnClickListener(this);
        time.setOnClickListener(this);
        fenceLayout.setOnClickListener(this);
        infoTextBox.setOnClickListener(this);
        // Up to 100 lines plus a scrolling movement method let a long memo scroll inside the info
        // panel.
        infoMemoText.setMaxLines(100);
        infoMemoText.setVerticalScrollBarEnabled(true);
        infoMemoText.setMovementMethod(new ScrollingMovementMethod());
        timer.setOnClickListener(this);

        wmlp = new WindowManager.LayoutParams();
        wmlp.flags = 512;
        wmlp.format = 1;
        wmlp.type = 2003;

        wmlp.width = -2;
        wmlp.height = -2;
        wmlp.gravity = Gravity.TOP;
        // Order matters here. initializeTime needs timeText, bindViews needs poiName and
        // longitude, and initMap (run from onMapReady) parses latitude and longitude.
        initializeTime();
        bindViews();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        fenceSpinner = (Spinner) findViewById(R.id.spinner1);
        // Spinner positions 0 to 4 match the radius table below; position 1 is selected by
        // default, which gives 300 m.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.geofence_selected, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        fenceSpinner.setAdapter(adapter);
        fenceSpinner.setSelection(1);
        fenceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
                // Position 4, or any higher one, gives 3000 m; each radius here matches a case in
                // moveCamera's zoom table.
                if (position == 0) {
                    fenceRadius = 100.0d;
                } else if (position == 1) {
                    fenceRadius = 300.0d;
                } else if (position == 2) {
                    fenceRadius = 500.0d;
                } else if (position == 3) {
                    fenceRadius = 1000.0d;
                } else {
                    fenceRadius = 3000.0d;
                }
                // fenceLabel keeps the chosen item's text for the fence summary.
                fenceLabel = fenceSpinner.getSelectedItem().toString();
                fenceText.setText(fenceSpinner.getSelectedItem().toString());

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Done on the memo field hides the keyboard; returning false lets the field handle the action
     * as usual.
     */
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (textView.getId() == R.id.geofencetext) {
            if (id == EditorInfo.IME_ACTION_DONE) {
                inputManager.hideSoftInputFromWindow(memoText.getWindowToken(), 0);
            }
        }
        return false;
    }

    /**
     * While no fence is shown, moves the chosen point to the tapped spot: reverse-geocodes it,
     * recentres at the current zoom with a single marker, and rewrites the name, address and phone
     * views. poiName is built with the same address splitting as in the camera listener.
     */
    public void onMapClick(LatLng point) {
        if (geofenceSet) {
            return;
        }
        Point screenPosition = googleMap.getProjection().toScreenLocation(point);
        googleMap.getProjection().fromScreenLocation(screenPosition);
        logger.print("좌표: 위도(" + String.valueOf(point.latitude) + "), 경도(" + String.valueOf(point.longitude) + ")");
        logger.print("화면좌표: X(" + String.valueOf(screenPosition.x) + "), Y(" + String.valueOf(screenPosition.y) + ")");
        // Same truncation as in the camera listener: at most 9 characters, cut without rounding.
        longitude = String.valueOf(point.longitude).substring(0, Math.min(9, String.valueOf(point.longitude).length()));
        latitude = String.valueOf(point.latitude).substring(0, Math.min(9, String.valueOf(point.latitude).length()));
        address = addressResolver.reverseGeocode(point.longitude, point.latitude);
        telNumber = "";

        LatLng position = new LatLng(point.latitude, point.longitude);
        // Clearing first leaves only the new marker; the camera move that follows also reaches the
        // camera listener.
        googleMap.clear();
        zoomLevel = googleMap.getCameraPosition().zoom;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
        googleMap.addMarker(new MarkerOptions().position(position).title(address)).showInfoWindow();

        if (address != null) {
            String[] array = address.split(" ");
            String addr = "";
            boolean add = false;
            for (int i = 1; i < array.length; i++) {
                addr += array[i] + " ";
                add = true;
            }

            if (add == true) {
                poiName = "지도검색 :: " + addr;
                nameText.setText(poiName);
            } else {
                poiName = "지도검색 :: 주소없음";
                address = "주소없음";
                nameText.setText(poiName);
            }

        } else {
            poiName = "지도검색 :: 주소없음";
            address = "주소없음";
            nameText.setText(poiName);
        }
        addressText.setText(address);
        telNumber = "";
        telText.setText(telNumber);
        // The new point is not checked against the database, so the register image returns to its
        // unselected state.
        Drawable myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
        registerButton.setBackgroundDrawable(myphoneDrawable);

    }

    /**
     * Every touch on any of these buttons resets BookmarkSearchFragment2.resultCount to 0.
     */
    public boolean onTouch(View v, MotionEvent event) {
        BookmarkSearchFragment2.resultCount = 0;
        // Each image button follows one pattern: ACTION_DOWN shows the pressed image, arms
        // buttonPressed and returns true to keep receiving the gesture, and ACTION_UP runs the
        // button's action only if the press is still armed.
        int id = v.getId();
        Drawable myphoneDrawable;

        switch (id) {

            case R.id.naverbt_register:
                // The lookup and the image set here are only visual; the record is looked up again
                // on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (!SmartSearchMainActivity.useLongitudeKey) {
                        bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", poiName);
                    } else {
                        bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
                    }
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
                    registerButton.setBackgroundDrawable(myphoneDrawable);
                    logger.print("다운");
                    buttonPressed = true;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // An armed release bookmarks the point in one of three ways, chosen by the
                    // stored record: no record, flag "1", or any other flag.
                    if (buttonPressed) {
                        logger.print("업");
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
                        registerButton.setBackgroundDrawable(myphoneDrawable);
                        logger.print("name : " + poiName);

                        if (!SmartSearchMainActivity.useLongitudeKey) {
                            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", poiName);
                        } else {
                            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
                        }
                        // With no record, a new row is inserted with flags "1" and "2" and the
                        // current time twice, but only when poiName and address are both
                        // non-empty; the toast and the sync call run either way.
                        if (bookmarkData == null) {
                            logger.print("m_SLinkDBData == null");
                            String messageAdd = context.getResources().getString(R.string.bookmark_add);
                            toast = Toast.makeText(context, messageAdd, Toast.LENGTH_SHORT);
                            toast.show();
                            if ((poiName != null) && (address != null) && !poiName.equals("") && !address.equals("")) {
                                SmartSearchMainActivity.bookmarkDb.insertPlace(poiName, address, telNumber, longitude, latitude, "1", "2",
                                        SmartSearchMainActivity.instance.currentTimeString(),
                                        SmartSearchMainActivity.instance.currentTimeString());
                            }
                            BookmarkListFragment.needsRefresh = true;
                            logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");

                            // The controller sync uses the same fallback as the camera listener:
                            // use the controller if present, otherwise rebuild it through the main
                            // activity and try once more.
                            if (SmartSearchMainActivity.controller != null) {
                                SmartSearchMainActivity.controller.forwardSetup(poiName, address, telNumber, longitude, latitude,
                                        ActivityController.cmdNone, ActivityController.cmdLogin);
                            } else if (SmartSearchMainActivity.instance != null) {
                                SmartSearchMainActivity.instance.initBookmarkSync();
                                if (SmartSearchMainActivity.controller != null) {
                                    SmartSearchMainActivity.controller.forwardSetup(poiName, address, telNumber, longitude, latitude,
                                            ActivityController.cmdNone, ActivityController.cmdLogin);
                                }
                            }

                        } else if ((bookmarkData != null) && bookmarkData.bookmark.equals("1")) {
                            // A record with bookmark flag "1" is updated to "2" and synced with
                            // cmdLogin in both command slots.
                            myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
                            registerButton.setBackgroundDrawable(myphoneDrawable);
                            logger.print("m_SLinkDBData != null");
                            String messageAdd = context.getResources().getString(R.string.bookmark_add);
                            toast = Toast.makeText(context, messageAdd, Toast.LENGTH_SHORT);
                            toast.show();
                            SmartSearchMainActivity.bookmarkDb.updateAddressTelBookmark(poiName, address, telNumber, "2", SmartSearchMainActivity.instance.currentTimeString(),
                                    longitude);

                            BookmarkListFragment.needsRefresh = true;
                            if (SmartSearchMainActivity.controller != null) {
                                logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");

                                SmartSearchMainActivity.controller.forwardSetup(poiName, address, telNumber, longitude, latitude,
                                        ActivityController.cmdLogin, ActivityController.cmdLogin);
                            } else if (SmartSearchMainActivity.instance != null) {
                                SmartSearchMainActivity.instance.initBookmarkSync();
                                if (SmartSearchMainActivity.controller != null) {
                                    SmartSearchMainActivity.controller.forwardSetup(poiName, address, telNumber, longitude, latitude,
                                            ActivityController.cmdLogin, ActivityController.cmdLogin);
                                }
                            }

                        } else {
                            // Any other flag means the place is already bookmarked: the record is
                            // still rewritten with flag "2", the bookmark list reloads with row 0
                            // selected, and the controller gets details instead of setup.
                            String messageAdd = context.getResources().getString(R.string.bookmark_already);
                            toast = Toast.makeText(context, messageAdd, Toast.LENGTH_SHORT);
                            toast.show();

                            SmartSearchMainActivity.bookmarkDb.updateAddressTelBookmark(poiName, address, telNumber, "2", SmartSearchMainActivity.instance.currentTimeString(),
                                    longitude);
                            if (BookmarkListFragment.instance != null) {
                                BookmarkListFragment.instance.loadBookmarks(false);
                                Message msg = Message.obtain();
                                msg.what = 1;
                                BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
                                BookmarkListFragment.adapter.setSelectedPosition(0, true);
                                BookmarkListFragment.selectedPosition = 0;
                                BookmarkListFragment.listView.setSelection(0);
                            }

                            if (SmartSearchMainActivity.controller != null) {
                                SmartSearchMainActivity.controller.forwardDetails(poiName, poiName, address, telNumber, "");
                            } else if (SmartSearchMainActivity.instance != null) {
                                SmartSearchMainActivity.instance.initBookmarkSync();
                                if (SmartSearchMainActivity.controller != null) {
                                    SmartSearchMainActivity.controller.forwardDetails(poiName, poiName, address, telNumber, "");
                                }
                            }
                        }
                        // Set after all three cases so that onBackPressed later selects the top
                        // row.
                        returnedFromSearch = true;
                    } else {
                        logger.print("name : " + poiName);
                        if (!SmartSearchMainActivity.useLongitudeKey) {
                            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", poiName);
                        } else {
                            bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", longitude);
                        }
                        // After a cancelled press, the image shows the stored state: "_n" for no
                        // record or bookmark flag "1", "_s" otherwise.
                        if (bookmarkData == null || (bookmarkData != null && bookmarkData.bookmark.equals("1"))) {
                            myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
                        } else {
                            myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
                        }
                        registerButton.setBackgroundDrawable(myphoneDrawable);
                    }

                    buttonPressed = false;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // isPressed turns false once the finger leaves the button. The eleventh such
                    // move event disarms the press, so a later release does nothing. Moving back
                    // onto the button re-arms it without resetting moveCount.
                    if (!registerButton.isPressed()) {
                        if (moveCount >= 10) {
                            buttonPressed = false;
                            moveCount = 0;
                            break;
                        } else {
                            moveCount += 1;
                            return false;
                        }
                    } else {
                        buttonPressed = true;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    buttonPressed = false;
                    moveCount = 0;
                    break;
                }
            case R.id.naverbt_destination:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_s);
                    destinationButton.setBackgroundDrawable(myphoneDrawable);
                    logger.print("name : " + poiName);
                    logger.print("다운");
                    buttonPressed = true;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (buttonPressed) {
                        logger.print("업");
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_d);
                        destinationButton.setBackgroundDrawable(myphoneDrawable);
                        openNaviPopup();
                        // The button stays disabled for 1500 ms so a quick second release cannot
                        // open a second popup; EnableDestinationButtonTask turns it back on.
                        destinationButton.setEnabled(false);
                        new Handler().postDelayed(new EnableDestinationButtonTask(), 1500);
                    } else {
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_n);
                        destinationButton.setBackgroundDrawable(myphoneDrawable);
                    }
                    buttonPressed = false;
                    moveCount = 0;
                    // However the release went, it ends with the normal image, replacing the image
                    // set just above.
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_n);
                    destinationButton.setBackgroundDrawable(myphoneDrawable);
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (!destinationButton.isPressed()) {
                        if (moveCount >= 10) {
                            buttonPressed = false;
                            moveCount = 0;
                            break;
                        } else {
                            moveCount += 1;
                            return false;
                        }
                    } else {
                        buttonPressed = true;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    buttonPressed = false;
                    moveCount = 0;
                    break;
                }
            case R.id.naverbt_shared:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_s);
                    sharedButton.setBackgroundDrawable(myphoneDrawable);
                    logger.print("name : " + poiName);
                    logger.print("다운");
                    buttonPressed = true;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (buttonPressed) {
                        logger.print("업");
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_d);
                        sharedButton.setBackgroundDrawable(myphoneDrawable);
                        // Shares the current point, or the fence centre while a fence is set, and
                        // then disables the button for 1500 ms, as the destination button does.
                        shareLocation();
                        sharedButton.setEnabled(false);
                        new Handler().postDelayed(new EnableSharedButtonTask(), 1500);

                    } else {
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_n);
                        sharedButton.setBackgroundDrawable(myphoneDrawable);
                    }
                    buttonPressed = false;
                    moveCount = 0;
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_n);
                    sharedButton.setBackgroundDrawable(myphoneDrawable);
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (!sharedButton.isPressed()) {
                        if (moveCount >= 10) {
                            buttonPressed = false;
                            moveCount = 0;
                            break;
                        } else {
                            moveCount += 1;
                            return false;
                        }
                    } else {
                        buttonPressed = true;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    buttonPressed = false;
                    moveCount = 0;
                    break;
                }
            case R.id.zoomout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_s);
                    zoomOutButton.setBackgroundDrawable(myphoneDrawable);
                    logger.print("name : " + poiName);
                    logger.print("다운");
                    buttonPressed = true;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (buttonPressed) {
                        logger.print("업");
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
                        zoomOutButton.setBackgroundDrawable(myphoneDrawable);
                        // With cameraFromUser false, the camera listener skips the marker and
                        // address refresh for this move, and programmaticMove stops the move from
                        // being forwarded to the controller.
                        cameraFromUser = false;
                        zoomLevel = googleMap.getCameraPosition().zoom;
                        logger.print("mGoogleMap + : " + zoomLevel);
                        // One level out from the current camera zoom, for example 17.0 to 16.0,
                        // centred on the stored point rather than on the current camera centre.
                        zoomLevel = zoomLevel - 1;
                        LatLng locations = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                        programmaticMove = true;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locations, zoomLevel));
                    } else {
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
                        zoomOutButton.setBackgroundDrawable(myphoneDrawable);
                    }
                    buttonPressed = false;
                    moveCount = 0;
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
                    zoomOutButton.setBackgroundDrawable(myphoneDrawable);
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (!zoomOutButton.isPressed()) {
                        if (moveCount >= 10) {
                            buttonPressed = false;
                            moveCount = 0;
                            break;
                        } else {
                            moveCount += 1;
                            return false;
                        }
                    } else {
                        buttonPressed = true;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    buttonPressed = false;
                    moveCount = 0;
                    break;
                }
            case R.id.zoomin:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_s);
                    zoomInButton.setBackgroundDrawable(myphoneDrawable);
                    logger.print("name : " + poiName);
                    logger.print("다운");
                    buttonPressed = true;
                    moveCount = 0;
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (buttonPressed) {
                        logger.print("업");
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
                        zoomInButton.setBackgroundDrawable(myphoneDrawable);
                        zoomLevel = googleMap.getCameraPosition().zoom;
                        logger.print("mGoogleMap - : " + zoomLevel);
                        cameraFromUser = false;
                        // One level in, for example 15.0 to 16.0, again centred on the stored
                        // point.
                        zoomLevel = zoomLevel + 1;
                        LatLng locationd = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                        programmaticMove = true;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationd, zoomLevel));
                    } else {
                        myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
                        zoomInButton.setBackgroundDrawable(myphoneDrawable);
                    }
                    buttonPressed = false;
                    moveCount = 0;
                    myphoneDrawable = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
                    zoomInButton.setBackgroundDrawable(myphoneDrawable);
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (!zoomInButton.isPressed()) {
                        if (moveCount >= 10) {
                            buttonPressed = false;
                            moveCount = 0;
                            break;
                        } else {
                            moveCount += 1;
                            return false;
                        }
                    } else {
                        buttonPressed = true;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    buttonPressed = false;
                    moveCount = 0;
                    break;
                }
            default:
                return false;
        }
        // Reached through the break in a MOVE or CANCEL branch: the press is disarmed and the
        // event is not consumed.
        buttonPressed = false;
        moveCount = 0;
        return false;
    }

    /**
     * Cleared by the zoom buttons and set back to true at the end of every camera change, so it
     * affects only one change.
     */
    boolean cameraFromUser = true;
    boolean programmaticMove = false; // Set before camera moves made by code, so the next change is not sent
    /**
     * True while a forwarded move waits out its 1500 ms; ResetMoveFlagTask clears it.
     */
    boolean mMoving = false;
    /**
     * Posted on handler after each forwarded move; clearing mMoving lets the next qualifying move
     * be forwarded.
     */
    class ResetMoveFlagTask implements Runnable {
        @Override
        public void run() {
            mMoving = false;
        }
    }
    /**
     * Re-enables the share button 1500 ms after a share, posted on a new Handler made at that
     * moment.
     */
    class EnableSharedButtonTask implements Runnable {
        @Override
        public void run() {
            sharedButton.setEnabled(true);
        }
    }
    /**
     * Re-enables the destination button 1500 ms after the navigation popup opens.
     */
    class EnableDestinationButtonTask implements Runnable {
        @Override
        public void run() {
            destinationButton.setEnabled(true);
        }
    }



    /**
     * Called once getMapAsync from onCreate has loaded the map; googleMap is null until then.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map; initMap then attaches the listeners and shows the place.
        googleMap = map;
        initMap();
    }
}
