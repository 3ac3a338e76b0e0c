/*
 * Displays one place on a Google map with its title, address and phone, and lets the user move the
 * marker by panning or tapping; each move is reverse geocoded to refresh the labels and
 * coordinates. onCreate loads the place from intent extras, or from static fields on
 * SmartSearchMainActivity, and requests the map; onMapReady then runs initViews and initMap, which
 * install the camera, click and marker listeners. The listeners and the single onTouch handler
 * share the location_* strings, m_Address, invalidAddress and several marker flags. Before
 * bookmarking, navigating or sharing, postgetLonLatInBackground sends m_Address to a remote
 * service and overwrites the stored coordinates with the reply.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.control.ActivityController;
import app.location.GeoLocator;
import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.SharedActivity;

/**
 * Registers itself as the map click listener in initMap and as the touch listener of all six
 * buttons in initViews, so onMapClick and onTouch both run on the main thread against the same
 * fields.
 */
public class GoogleMapSearchViewActivity extends FragmentActivity implements GoogleMap.OnMapClickListener,
		View.OnTouchListener, OnMapReadyCallback {

	private TextView titleView;
	private TextView addressView;
	private TextView telView;
	private ImageButton registerButton;
	private ImageButton destinationButton;
	private TextView mapLabelView;
	private ImageButton sharedButton;
	private ImageButton myLocationButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	/**
	 * Last record found by findPlace in onTouch; each register-button touch replaces it.
	 */
	private PlaceRecord bookmarkData;
	/**
	 * onCreate overwrites this in both of its branches, so the initial text only remains if
	 * getIntent() returns null.
	 */
	private String m_Address = "\uc608\uc2dc\uc2dc \uc608\uc2dc\uad6c \uc608\uc2dc\ub3d9 100-1";
	GoogleMap googleMap;
	/**
	 * Created in onCreate; reverseGeocode is always called here with longitude first and latitude
	 * second.
	 */
	GeoLocator mGeocoder;
	// true while the current position lies in a supported area
	boolean invalidAddress;
	/**
	 * Coordinates are kept as decimal strings; initMap, the zoom buttons and the location toggle
	 * parse them back, and initMap finishes the activity if either is null.
	 */
	private String location_name, location_tel, location_longitude, location_latitude;
	private Toast toast;
	private DebugLog logger;
	private Context context;
	/**
	 * touchFlag arms a button on ACTION_DOWN, and ACTION_UP acts only while it is still set;
	 * touchCount counts MOVE events before the flag is cleared. Both are shared by every button,
	 * so one gesture at a time is assumed.
	 */
	private int touchCount = 0;
	private boolean touchFlag = false;

	Double location_temp_latitude;
	/**
	 * The chained assignment sets location_temp_latitude to 0.0 and then copies it, so both start
	 * at 0.0; they are only written to the log.
	 */
	Double location_temp_longitude = location_temp_latitude = 0.0;
	/**
	 * Current zoom level, starting at 17; it is re-read from the camera before each zoom step and
	 * before each recentre.
	 */
	float mGoogleMap = 17.0F;
	/**
	 * True only until the first camera change, so the first marker uses the passed place name
	 * instead of a reverse-geocoded address.
	 */
	boolean mMarkerOnTouch_init = true;
	// cleared by the zoom buttons so the next camera change keeps the marker
	boolean mMarkerOnTouch = true;
	/**
	 * True only when onCreate received extras; onBackPressed reads it to decide whether to restore
	 * list selections and then clears it.
	 */
	boolean created = false;
	/**
	 * While true, the camera-change, map-click and marker-click handlers do nothing, so the
	 * own-location marker is not replaced.
	 */
	boolean myLocationMode = false;
	/**
	 * Set by the zoom buttons; the next camera change then takes the branch that calls
	 * initBookmarkSync before forwarding, and the listener clears it at the end of that change.
	 */
	boolean mMarkerOnTouch_zoom;
	/**
	 * Set after a position is forwarded and cleared by PosMove 1500 ms later, so camera changes
	 * inside that window forward nothing.
	 */
	boolean mGeocodeFail;
	/**
	 * True when the split address has at least one token after the ones that are dropped.
	 */
	boolean madeValidAddress;
	/**
	 * Coordinates seen at the end of the previous camera change; a new position is forwarded only
	 * when both strings differ from these.
	 */
	String m_previous_longitude = "0";
	String m_previous_latitude = "0";
	/**
	 * Created with the activity on the main thread; used only to schedule PosMove.
	 */
	Handler mHandler = new Handler();
	/**
	 * Static, so it outlives this instance: the register button sets it and onBackPressed reads
	 * and clears it.
	 */
	public static boolean bookmark_changed;

	// Resolves the address to coordinates on the server and stores them in location_longitude/latitude.
	private void postgetLonLat(String m_Address) {
		try {
			// Removes line breaks so the address goes into the JSON body as a single line.
			m_Address = m_Address.replaceAll("\n", "");

			JSONObject lonlats = new JSONObject();
			lonlats.put("address", m_Address);

			URL url = new URL("https://api.telematics.example/address/coord/get");

			HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();
			mHttpURLConnection.setDoInput(true);
			mHttpURLConnection.setDoOutput(true);
			// Waits at most 3 s to connect and 5 s per read; a timeout ends in the catch below and
			// leaves the coordinate fields unchanged.
			mHttpURLConnection.setConnectTimeout(3000);
			mHttpURLConnection.setReadTimeout(5000);
			mHttpURLConnection.setRequestMethod("POST");
			mHttpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

			OutputStream os = mHttpURLConnection.getOutputStream();
			os.write( lonlats.toString().getBytes("UTF-8") );
			os.flush();

			BufferedReader br = new BufferedReader(new InputStreamReader(mHttpURLConnection.getInputStream()));
			// Only the first line of the response is read, so the whole JSON object must arrive on
			// one line.
			String receiveMessage =  br.readLine();
			JSONObject LonLatdata = new JSONObject(receiveMessage);
			// getString throws if Code is absent, which aborts before either coordinate is
			// written.
			String code = LonLatdata.getString("Code");
			JSONObject result = (JSONObject)LonLatdata.get("Result");

			logger.print("@@@@@@@@ Position 111111 : " + location_longitude + ", " + location_latitude);

			// lon is written before lat is read, so a reply with lon but no lat leaves the
			// longitude updated and the latitude unchanged.
			location_longitude = result.getString("lon");
			location_latitude = result.getString("lat");

			logger.print("@@@@@@@@ Position 222222 : " + location_longitude + ", " + location_latitude);

			os.close();
			br.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs the address lookup off the UI thread and waits for it to finish.
	private void postgetLonLatInBackground(final String address) {
		Thread lookup = new Thread(new Runnable() {
			@Override
			public void run() {
				postgetLonLat(address);
			}
		});
		lookup.start();
		try {
			// join makes the caller wait up to roughly the connect and read timeouts; it also
			// guarantees that the thread's writes to the coordinate fields are visible when this
			// method returns.
			lookup.join();
		} catch (InterruptedException e) {
			// If interrupted, this returns before the lookup ends, so callers may read the
			// coordinates from before the request.
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the decimal text to at most 9 characters without rounding; a minus sign counts as one.
	 * For example, -33.8688 is only 8 characters and is kept whole, while -122.4194155 becomes
	 * "-122.4194".
	 */
	private static String truncateCoordinate(double value) {
		String text = String.valueOf(value);
		return text.substring(0, Math.min(9, text.length()));
	}

	/**
	 * Needs googleMap from onMapReady and the views from initViews, since the listeners it
	 * installs write to titleView, addressView, telView and registerButton.
	 */
	private void initMap() {
		if (location_latitude == null || location_longitude == null) {
			Toast.makeText(context, context.getResources().getString(R.string.map_load_fail), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		double latitude = Double.parseDouble(location_latitude);
		double longitude = Double.parseDouble(location_longitude);
		final LatLng latLng = new LatLng(latitude, longitude);
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		try {
			// Redraws the marker at the camera centre after each pan and keeps the labels and
			// coordinates in step with it. It may also forward the new position to the controller.
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					if (!myLocationMode) {


					// False only for the one camera change after a zoom-button press; the marker
					// and labels are then left alone, but the forwarding check below still runs.
					if (mMarkerOnTouch) {

							// clear removes every marker, including the own-location marker,
							// before the single new one is added.
							googleMap.clear();

							LatLng center = cameraPosition.target;
							logger.print("location_center \uc88c\ud45c : " + center.latitude + ", " + center.longitude);
							logger.printInfo("location_temp_latitude center \uc88c\ud45c : " + location_temp_latitude + ", " + location_temp_longitude);

							LatLng center_latLng = new LatLng(center.latitude, center.longitude);

							if (mMarkerOnTouch_init){
								googleMap.addMarker(new MarkerOptions().position(center_latLng).title(location_name)).showInfoWindow();
							} else {
								// After the first change, every pan reverse geocodes the new
								// centre.
								m_Address = mGeocoder.reverseGeocode(center.longitude, center.latitude); // Reverse geocoding

								if (m_Address!= null) {
									logger.print("\uc9c0\uc6d0\ud558\uc9c0\uc54a\ub29411 : " + m_Address);
									String[] m_Address_AR = m_Address.split(" ");
									madeValidAddress = false;
									invalidAddress = false;

									// && binds tighter than ||, so this is three complete checks;
									// invalidAddress becomes true only when the first token equals
									// one of the three fixed strings, and any other address leaves
									// it false.
									if (m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ub300\ud55c\ubbfc\uad6d") || m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ud55c\uad6d") || m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ub0a8\ud55c")) {
										invalidAddress = true;
									}
									// drop the country name from the address
									String m_Address_temp = "";
									// Starts at index 1, so only the first token is dropped and
									// each kept token gets a trailing space; for example "A B C"
									// becomes "B C ". A one-token address leaves madeValidAddress
									// false and takes the fallback below.
									for (int i = 1; i < m_Address_AR.length; i++) {
										m_Address_temp += m_Address_AR[i] + " ";
										madeValidAddress= true;
									}
									m_Address = m_Address_temp;

									if (madeValidAddress) {
										location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: " + m_Address_temp;
									} else {
										location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: \uc8fc\uc18c\uc5c6\uc74c";
										m_Address = "\uc8fc\uc18c\uc5c6\uc74c";
									}
								} else {
									location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: \uc8fc\uc18c\uc5c6\uc74c";
									m_Address = "\uc8fc\uc18c\uc5c6\uc74c";
								}
								titleView.setText(location_name);
								addressView.setText(m_Address);
								// A point picked on the map has no phone number, so any phone from
								// the passed place is cleared.
								location_tel = "";
								telView.setText(location_tel);
								logger.print("m_Address : " + m_Address);

								googleMap.addMarker(new MarkerOptions().position(center_latLng).title(m_Address)).showInfoWindow();

								// Keeps at most the first 9 characters of the decimal text. For example,
								// 126.97801234 becomes "126.97801" and 37.56651234 becomes
								// "37.566512".
								location_longitude = truncateCoordinate(center.longitude);
								location_latitude = truncateCoordinate(center.latitude);

								// The new point has not been checked against the bookmark
								// database, so the register button goes back to its unselected
								// image.
								Drawable btn_bg = context.getResources()
										.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
								registerButton.setBackgroundDrawable(btn_bg);
							}
							// Cleared here, so from now on every camera change goes through
							// reverse geocoding.
							mMarkerOnTouch_init = false;
					}

					// Re-armed so that a zoom press skips the redraw for only one camera change.
					mMarkerOnTouch = true;

						// Forwards only when the area check passed, no forward happened in the
						// last 1500 ms, and both coordinate strings changed. A move that leaves
						// the truncated latitude text unchanged is not forwarded.
						if (invalidAddress && !mGeocodeFail && !location_longitude.equals(m_previous_longitude) && !location_latitude.equals(m_previous_latitude)) {
							if (SmartSearchMainActivity.controller != null && !mMarkerOnTouch_zoom) {
								// Sends the new coordinates with a fixed label and starts the 1500
								// ms window that PosMove ends.
								SmartSearchMainActivity.controller.forwardMessage(ActivityController.cmdHello, "\uc8fc\uc18c\uac80\uc0c9", " ", " ", location_longitude, location_latitude);
								logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE \ubcf4\ub0b8\ub2e4");
								mGeocodeFail = true;
								mHandler.postDelayed(new PosMove(), 1500);
							} else {
								// Reached when the controller is null or a zoom caused this
								// change; initBookmarkSync is called first, and the forward
								// happens only if the controller is non-null afterwards.
								SmartSearchMainActivity activity = SmartSearchMainActivity.instance;
								if (activity != null) {
									activity.initBookmarkSync();
									if (SmartSearchMainActivity.controller != null){
										SmartSearchMainActivity.controller.forwardMessage(ActivityController.cmdHello, "\uc8fc\uc18c\uac80\uc0c9", " ", " ", location_longitude, location_latitude);
										logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE \ubcf4\ub0b8\ub2e4");
										mGeocodeFail = true;
										mHandler.postDelayed(new PosMove(), 1500);
									}
								}
							}
						} else {
							logger.print("m_BookmarkInfo.forwardMessage(AppManager.BOOKMARK_MOVE \uc548\ubcf4\ub0b8\ub2e4 : " + mGeocodeFail);
						}
						// Stored whether or not anything was forwarded, so the next change is
						// compared with this position.
						m_previous_longitude = location_longitude;
						m_previous_latitude = location_latitude;
						mMarkerOnTouch_zoom = false;
					}
				}
			});
			googleMap.setOnMapClickListener(GoogleMapSearchViewActivity.this);

			// The camera listener is installed first so that this initial move is handled with
			// mMarkerOnTouch_init still true.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGoogleMap));

			googleMap.addMarker(new MarkerOptions().position(latLng).title(location_name)).showInfoWindow();
			// Outside own-location mode, the click is consumed by returning true and a marker
			// titled with the current address is drawn at the clicked position. In own-location
			// mode it returns false, leaving the click to the map's default handling.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (!myLocationMode) {
						LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
						googleMap.addMarker(new MarkerOptions().position(latLng).title(m_Address))
								.showInfoWindow();
						return true;
					} else {
						return false;
					}

				}
			});
		} catch (Exception e) {
			// Any exception while setting up the map shows the Play services update message and
			// closes the activity.
			e.printStackTrace();
			toast = Toast.makeText(context, context.getResources().getString(R.string.playstore_update),
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Views are bound first because initMap's listeners and its early-exit path write to them.
		initViews();
		initMap();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (!myLocationMode) {
			// The screen round trip is only logged; the stored coordinates come from latLng
			// itself.
			Point screenPt = googleMap.getProjection().toScreenLocation(latLng);
			LatLng latlng = googleMap.getProjection().fromScreenLocation(screenPt);
			logger.print("\uc88c\ud45c: \uc704\ub3c4(" + String.valueOf(latLng.latitude) + "), \uacbd\ub3c4("
					+ String.valueOf(latLng.longitude) + ")");
			logger.print("\ud654\uba74\uc88c\ud45c: X(" + String.valueOf(screenPt.x) + "), Y(" + String.valueOf(screenPt.y) + ")");
			location_longitude = truncateCoordinate(latLng.longitude);
			location_latitude = truncateCoordinate(latLng.latitude);

			m_Address = mGeocoder.reverseGeocode(latLng.longitude, latLng.latitude);
			location_tel = "";
			LatLng center_latLng = new LatLng(latLng.latitude, latLng.longitude);
			googleMap.clear();
			mGoogleMap = googleMap.getCameraPosition().zoom;
			// Moving the camera also raises the camera-change listener, which geocodes the same
			// centre again and may forward it.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center_latLng, mGoogleMap));
			googleMap.addMarker(new MarkerOptions().position(center_latLng).title(m_Address)).showInfoWindow();

			if (m_Address!= null) {
				logger.print("\uc9c0\uc6d0\ud558\uc9c0\uc54a\ub294 : " + m_Address);
				String[] m_Address_AR = m_Address.split(" ");
				madeValidAddress = false;
				invalidAddress = false;

				if (m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ub300\ud55c\ubbfc\uad6d") || m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ud55c\uad6d") || m_Address_AR != null && m_Address_AR.length > 0 && m_Address_AR[0].equals("\ub0a8\ud55c")) {
					invalidAddress = true;
				}
				String m_Address_temp = "";
				// Starts at index 2, dropping the first two tokens, unlike the camera listener,
				// which drops one; for example "A B C D" gives the title suffix "C D ". m_Address
				// keeps the full geocoded text here, so addressView shows it unshortened.
				for (int i = 2; i < m_Address_AR.length; i++) {
					m_Address_temp += m_Address_AR[i] + " ";
					madeValidAddress = true;
				}
				if (madeValidAddress) {
					location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: " + m_Address_temp;
					titleView.setText(location_name);
				} else {
					location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: \uc8fc\uc18c\uc5c6\uc74c";
					m_Address = "\uc8fc\uc18c\uc5c6\uc74c";
					titleView.setText(location_name);
				}
			} else {
				location_name = "\uc9c0\ub3c4\uac80\uc0c9 :: \uc8fc\uc18c\uc5c6\uc74c";
				m_Address = "\uc8fc\uc18c\uc5c6\uc74c";
				titleView.setText(location_name);
			}
			addressView.setText(m_Address);
			location_tel = "";
			telView.setText("");
			Drawable btn_bg = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
			registerButton.setBackgroundDrawable(btn_bg);
		}
	}

	/**
	 * Posted 1500 ms after the navigation popup opens so that repeated taps cannot start it twice.
	 */
	class EnableDestinationButtonTask implements Runnable {
		@Override
		public void run() {
			destinationButton.setEnabled(true);
		}
	}

	/**
	 * Same 1500 ms re-enable for the share button.
	 */
	class EnableSharedButtonTask implements Runnable {
		@Override
		public void run() {
			sharedButton.setEnabled(true);
		}
	}

	private void openNavigation() {
		// First refreshes the coordinates from the server by address, blocking until done; if that
		// lookup fails, the coordinates already stored are sent.
		postgetLonLatInBackground(m_Address);
		Intent intent = new Intent(context, NaviPopup.class);
		intent.putExtra("poi", location_name);
		intent.putExtra("tel", location_tel);
		intent.putExtra("addr", m_Address);
		intent.putExtra("lon", location_longitude);
		intent.putExtra("lat", location_latitude);
		context.startActivity(intent);
	}

	private void openSharedActivity() {

		postgetLonLatInBackground(m_Address);
		Intent intent = new Intent(context, SharedActivity.class);
		intent.putExtra("poi", location_name);
		intent.putExtra("tel", location_tel);
		intent.putExtra("addr", m_Address);
		intent.putExtra("lon", location_longitude);
		intent.putExtra("lat", location_latitude);
        // These extras are passed as the literal text "null", not as null references.
        intent.putExtra("memo", "null");
        intent.putExtra("fence", "null");
        intent.putExtra("startdate", "null");
        intent.putExtra("enddate", "null");
		context.startActivity(intent);
		logger.print("\ud558\uc704 \ubc84\ud2bc  child_shared");
	}

	/**
	 * The register button shows the selected image only when a stored record exists, its name
	 * equals location_name and its bookmark flag is "2". The lookup is keyed by name or by
	 * longitude, depending on useLongitudeKey.
	 */
	public void initViews() {
		titleView = (TextView) findViewById(R.id.naverinfoview1);
		addressView = (TextView) findViewById(R.id.naverinfoview2);
		// Keeps a long address on one line.
		addressView.setSingleLine();
		addressView.setSelected(true);
		telView = (TextView) findViewById(R.id.naverinfoview3);

		registerButton = (ImageButton) findViewById(R.id.naverbt_register);
		registerButton.setOnTouchListener(this);
		mapLabelView = (TextView) findViewById(R.id.map_view);
		mapLabelView.setText(R.string.map_view);

		// check whether the place is already registered
		PlaceRecord SLinkDBData = null;

		if (SmartSearchMainActivity.useLongitudeKey == false) {
			// The result decides only the register button's initial image; nothing is stored.
			SLinkDBData = SmartSearchMainActivity.bookmarkDb.findPlace("name", location_name);
		}else{
			SLinkDBData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", location_longitude);
		}
		Drawable btn_bg = null;
		if (SLinkDBData == null || !SLinkDBData.name.equals(location_name) ||
						!SLinkDBData.bookmark.equals("2")) {
			btn_bg = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
		} else {
			btn_bg = context.getResources()
					.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
		}
		registerButton.setBackgroundDrawable(btn_bg);
		destinationButton = (ImageButton) findViewById(R.id.naverbt_destination);
		destinationButton.setOnTouchListener(this);
		sharedButton = (ImageButton) findViewById(R.id.naverbt_shared);
		sharedButton.setOnTouchListener(this);

		titleView.setText(location_name);
		addressView.setText(m_Address);
		telView.setText(location_tel);

		zoomInButton = (ImageButton) findViewById(R.id.zoomin);
		zoomOutButton = (ImageButton) findViewById(R.id.zoomout);
		myLocationButton = (ImageButton) findViewById(R.id.mylocation);
		zoomInButton.setOnTouchListener(this);
		zoomOutButton.setOnTouchListener(this);

		myLocationButton.setOnTouchListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
		if (BookmarkListFragment.instance != null) {
			if (SmartSearchMainActivity.screenMode == 3) {
				// After a bookmark change, the first row is selected and scrolled to; otherwise
				// the earlier selection is restored, except when started with extras and the saved
				// position is 0.
				if (bookmark_changed) {
					BookmarkListFragment.instance.adapter.setSelectedPosition(0, true);
					BookmarkListFragment.selectedPosition = 0;
					BookmarkListFragment.instance.listView.setSelection(0);
				} else {
					if (!created || BookmarkListFragment.selectedPosition != 0) {
						BookmarkListFragment.instance.adapter.setSelectedPosition(BookmarkListFragment.selectedPosition, false);
					}
				}
				BookmarkListFragment.instance.loadBookmarks(false);
				Message msg = Message.obtain();
				msg.what = 1;
				BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
			}
		}
		if (BookmarkSearchFragment2.instance != null) {
			if (SmartSearchMainActivity.screenMode == 1) {
				// A selection made in the navigation popup also moves this list to its first row.
				if (NaviPopup.selectionMade) {
					BookmarkSearchFragment2.instance.adapter.setSelectedPosition(0, true);
					BookmarkSearchFragment2.lastClickPosition = 0;
					BookmarkSearchFragment2.instance.listView.setSelection(0);
				} else {
					if (!created || BookmarkSearchFragment2.lastClickPosition != 0) {
						BookmarkSearchFragment2.instance.adapter.setSelectedPosition(BookmarkSearchFragment2.lastClickPosition, false);
					}
				}
				BookmarkSearchFragment2.instance.loadDbToListView(false);
				Message msg = Message.obtain();
				msg.what = 1;
				BookmarkSearchFragment2.instance.refreshHandler.sendMessage(msg);
			}
		}

		if (BookmarkSearchListFragment.instance != null) {
			if (SmartSearchMainActivity.screenMode == 4) {
				if (!created || BookmarkSearchListFragment.lastPosition != 0) {
					BookmarkSearchListFragment.instance.adapter.setSelectedPosition(BookmarkSearchListFragment.lastPosition, true);
				}
				BookmarkSearchListFragment.instance.loadBookmarks(false);
				Message msg = Message.obtain();
				msg.what = 1;
				BookmarkSearchListFragment.instance.refreshHandler.sendMessage(msg);
			}
		}

		// Static flags are reset so that the next map screen starts without carrying over state.
		NaviPopup.selectionMade = false;
		bookmark_changed = false;
		created = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_googlemap);
		logger = new DebugLog();
		context = this;

		// Starts true, so the passed place counts as supported until a reverse geocode sets it
		// again.
		invalidAddress = true;
		bookmark_changed = false;

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				location_name = extras.getString("POI");
				location_tel = extras.getString("TEL");
				m_Address = extras.getString("ADDR");
				location_longitude = extras.getString("LON");
				location_latitude = extras.getString("LAT");
				// Copied into static fields so that a later launch without extras can restore the
				// same place.
				SmartSearchMainActivity.lastPoiName = location_name;
				SmartSearchMainActivity.lastPoiTel = location_tel;
				SmartSearchMainActivity.lastPoiAddress = m_Address;
				SmartSearchMainActivity.lastPoiLongitude = location_longitude;
				SmartSearchMainActivity.lastPoiLatitude = location_latitude;
				SmartSearchMainActivity.poiMemo = "";
				logger.print("+++ POI : " + location_name + " +++");
				logger.print("+++ TEL : " + location_tel + " +++");
				logger.print("+++ ADDR : " + m_Address + " +++");
				logger.print("+++ LON : " + location_longitude + " +++");
				logger.print("+++ LAT : " + location_latitude + " +++");
				created = true;
			} else {
				// Without extras, the place last shown is reused; if none was ever stored, these
				// may be null and initMap then finishes.
				location_name = SmartSearchMainActivity.lastPoiName;
				m_Address = SmartSearchMainActivity.lastPoiAddress;
				location_tel = SmartSearchMainActivity.lastPoiTel;
				location_longitude = SmartSearchMainActivity.lastPoiLongitude;
				location_latitude = SmartSearchMainActivity.lastPoiLatitude;
				String memo = SmartSearchMainActivity.poiMemo;
				logger.print("+++ ADDR1 : " + m_Address + " +++");
			}
		}
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called back once the map is ready; initViews and initMap run only from
		// there.
		mapFragment.getMapAsync(this);

		// initViews and onTouch query this database through the static field, and it is replaced
		// each time this activity is created.
		SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");
		mGeocoder = new GeoLocator(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Drawable btn_bg = null;
		// Any touch on any of these buttons resets the search fragment's result count.
		BookmarkSearchFragment2.resultCount = 0;
		switch (v.getId()) {
			case R.id.naverbt_register:

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (SmartSearchMainActivity.useLongitudeKey == false) {
						bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", location_name);
					}else{
						bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", location_longitude);
					}
					// The pressed image appears only when invalidAddress is true.
					if (invalidAddress) {
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
						registerButton.setBackgroundDrawable(btn_bg);
					}
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (touchFlag) {
						// Refreshes the coordinates from the server before they are saved or
						// forwarded.
						postgetLonLatInBackground(m_Address);

						SmartSearchMainActivity mainActivity = SmartSearchMainActivity.instance;
						if (mainActivity != null) {
						// Allows saving only while fewer than 50 bookmarks exist; at 50 or more
						// the button reverts and the favorite50 message is shown.
						if (mainActivity.getBookmarkCount() < 50) {
							logger.print("\uc5c5");
							logger.print("name : " + location_name);

							if (SmartSearchMainActivity.useLongitudeKey == false) {
								bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", location_name);
							}else{
								bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", location_longitude);
							}

							// bookmark flag "2" is shown as registered and "1" as not registered.
							// The three branches handle no record, a registered record and an
							// unregistered record.
							if (bookmarkData == null) {
								logger.print("m_SLinkDBData == null");

								// no_support_area is shown only when country equals
								// KOREA and the address is unsupported. Otherwise
								// bookmark_add is shown.
								if (SlinkFlags.country == SlinkFlags.KOREA && !invalidAddress) {
									toast = Toast.makeText(context, context.getResources()
											.getString(R.string.no_support_area), Toast.LENGTH_SHORT);
								} else {
									toast = Toast.makeText(context, context.getResources().getString(R.string.bookmark_add),
											Toast.LENGTH_SHORT);
								}
								toast.show();
								// The record is inserted, and the main activity is told, only when
								// invalidAddress is true and both the name and the address are
								// non-empty.
								if (invalidAddress) {
									if (location_name != null && m_Address != null) {
										if (!location_name.equals("") && !m_Address.equals("")) {
											SmartSearchMainActivity.bookmarkDb
													.insertPlace(location_name, m_Address, location_tel,
															location_longitude, location_latitude, "1",
															"2", SmartSearchMainActivity.instance.currentTimeString(),
															SmartSearchMainActivity.instance.currentTimeString());

											btn_bg = context.getResources()
													.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
											registerButton.setBackgroundDrawable(btn_bg);

											SmartSearchMainActivity.instance.sendBookmarkInfo(0, location_name,
													m_Address, location_tel,
													location_longitude, location_latitude);
										}
									}
								}
								BookmarkListFragment.needsRefresh = true;
								logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");
								// When the controller is missing, initBookmarkSync is called and
								// the setup is forwarded only if a controller exists afterwards.
								if (SmartSearchMainActivity.controller != null && invalidAddress) {
									SmartSearchMainActivity.controller
											.forwardSetup(location_name, m_Address, location_tel,
													location_longitude, location_latitude,
													ActivityController.cmdNone, ActivityController.cmdLogin);
								} else if (invalidAddress) {
									SmartSearchMainActivity activity = SmartSearchMainActivity.instance;
									if (activity != null) {
										activity.initBookmarkSync();
										if (SmartSearchMainActivity.controller != null) {
											SmartSearchMainActivity.controller
													.forwardSetup(location_name, m_Address, location_tel,
															location_longitude, location_latitude,
															ActivityController.cmdNone, ActivityController.cmdLogin);
										}
									}
								}
							} else if (bookmarkData != null
									&& !bookmarkData.bookmark.equals("1")) {

								toast = Toast.makeText(context, context.getResources().getString(R.string.bookmark_already),
										Toast.LENGTH_SHORT);
								toast.show();

								SmartSearchMainActivity.bookmarkDb.updateAddressTelBookmark(location_name, m_Address,
										location_tel, "2", SmartSearchMainActivity.instance.currentTimeString(),
										location_longitude);
								if (BookmarkListFragment.instance != null) {
									BookmarkListFragment.instance.loadBookmarks(false);
									Message msg = Message.obtain();
									msg.what = 1;
									BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
									BookmarkListFragment.instance.adapter.setSelectedPosition(0, true);
									BookmarkListFragment.selectedPosition = 0;
									BookmarkListFragment.instance.listView.setSelection(0);
								}
								if (SmartSearchMainActivity.controller != null) {
									SmartSearchMainActivity.controller
											.forwardDetails(location_name, location_name, m_Address, location_tel, "");
								} else {
									SmartSearchMainActivity activity = SmartSearchMainActivity.instance;
									if (activity != null) {
										activity.initBookmarkSync();
										if (SmartSearchMainActivity.controller != null) {
											SmartSearchMainActivity.controller
													.forwardDetails(location_name, location_name, m_Address, location_tel, "");
										}
									}
								}
							} else if (bookmarkData != null
									&& bookmarkData.bookmark.equals("1")) {

								btn_bg = context.getResources()
										.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
								registerButton.setBackgroundDrawable(btn_bg);

								logger.print("m_SLinkDBData != null");
								if (SlinkFlags.country == SlinkFlags.KOREA && !invalidAddress) {
									toast = Toast.makeText(context, context.getResources()
											.getString(R.string.no_support_area), Toast.LENGTH_SHORT);
								} else {
									toast = Toast.makeText(context, context.getResources().getString(R.string.bookmark_add),
											Toast.LENGTH_SHORT);
								}
								toast.show();
								if (invalidAddress) {
									SmartSearchMainActivity.bookmarkDb
											.updateAddressTelBookmark(location_name, m_Address, location_tel, "2",
													SmartSearchMainActivity.instance.currentTimeString(),
													location_longitude);
								}

								BookmarkListFragment.needsRefresh = true;
								if (SmartSearchMainActivity.controller == null && invalidAddress) {
									SmartSearchMainActivity activity = SmartSearchMainActivity.instance;
									if (activity != null) {
										activity.initBookmarkSync();
										if (SmartSearchMainActivity.controller != null) {
											SmartSearchMainActivity.controller
													.forwardSetup(location_name, m_Address, location_tel,
															location_longitude, location_latitude,
															ActivityController.cmdLogin, ActivityController.cmdLogin);
										}
									}
								} else if (invalidAddress) {
									logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");
									SmartSearchMainActivity.controller
											.forwardSetup(location_name, m_Address, location_tel,
													location_longitude, location_latitude,
													ActivityController.cmdLogin, ActivityController.cmdLogin);
								}
							}

							// Set on every path within the 50 limit, even when nothing was
							// inserted or updated.
							bookmark_changed = true;
						} else {
							btn_bg = context.getResources()
									.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
							registerButton.setBackgroundDrawable(btn_bg);
							// Both branches show the same favorite50 text.
							if (SlinkFlags.country == SlinkFlags.KOREA) {
								toast = Toast.makeText(context, context.getResources()
										.getString(R.string.favorite50), Toast.LENGTH_SHORT);
							} else {
								toast = Toast.makeText(context, context.getResources().getString(R.string.favorite50),
										Toast.LENGTH_SHORT);
							}
							toast.show();
						}
						}
					} else {
						// A release after the finger slid away does nothing except reset the image
						// from the stored record: unselected for no record or flag "1", selected
						// otherwise.
						logger.print("name : " + location_name);
						if (SmartSearchMainActivity.useLongitudeKey == false) {
							bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("name", location_name);
						}else{
							bookmarkData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude", location_longitude);
						}
						if (bookmarkData == null || (bookmarkData != null && bookmarkData.bookmark.equals("1"))) {
							btn_bg = context.getResources()
									.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_n);
							registerButton.setBackgroundDrawable(btn_bg);
						} else {
							btn_bg = context.getResources()
									.getDrawable(R.drawable.search_smartsearch_phon_map_btn_myplaces_s);
							registerButton.setBackgroundDrawable(btn_bg);
						}
					}

					touchFlag = false;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					// While the button reports pressed, the gesture stays armed. Otherwise up to
					// 10 MOVE events are tolerated: touchCount goes from 0 to 10, and the 11th
					// such event disarms it.
					if (registerButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					// A cancelled gesture disarms, so the following ACTION_UP takes the unarmed
					// path.
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;

			case R.id.naverbt_destination:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_s);
					destinationButton.setBackgroundDrawable(btn_bg);
					logger.print("name : " + location_name);
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (touchFlag) {
						logger.print("\uc5c5");
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_d);
						destinationButton.setBackgroundDrawable(btn_bg);
						// Navigation opens only for a supported position; the button is disabled
						// until EnableDestinationButtonTask runs 1500 ms later.
						if (invalidAddress) {
							openNavigation();
							destinationButton.setEnabled(false);
							Handler handler = new Handler();
							handler.postDelayed(new EnableDestinationButtonTask(), 1500);
						} else {
							toast = Toast.makeText(context, context.getResources().getString(R.string.no_support_area),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_n);
						destinationButton.setBackgroundDrawable(btn_bg);
					}

					touchFlag = false;
					touchCount = 0;
					// Whatever happened above, the button ends on its normal image.
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_btn_destination_n);
					destinationButton.setBackgroundDrawable(btn_bg);
					return true;
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (destinationButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;
			case R.id.naverbt_shared:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_s);
					sharedButton.setBackgroundDrawable(btn_bg);
					logger.print("name : " + location_name);
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (touchFlag) {
						logger.print("\uc5c5");
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_d);
						sharedButton.setBackgroundDrawable(btn_bg);
						// Sharing follows the same rule as navigation: supported position only,
						// then disabled for 1500 ms.
						if (invalidAddress) {
							openSharedActivity();
							sharedButton.setEnabled(false);
							Handler handler = new Handler();
							handler.postDelayed(new EnableSharedButtonTask(), 1500);
						} else {
							toast = Toast.makeText(context, context.getResources().getString(R.string.no_support_area),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_n);
						sharedButton.setBackgroundDrawable(btn_bg);
					}

					touchFlag = false;
					touchCount = 0;
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_btn_shar_n);
					sharedButton.setBackgroundDrawable(btn_bg);
					return true;
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (sharedButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;
			case R.id.zoomin:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_s);
					zoomInButton.setBackgroundDrawable(btn_bg);
					logger.print("name : " + location_name);
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (touchFlag) {
						logger.print("\uc5c5");
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
						zoomInButton.setBackgroundDrawable(btn_bg);

						// Zooms one level in from the current camera zoom, centred on the stored
						// coordinates rather than the camera centre; for example 15.4 becomes
						// 16.4. Clearing mMarkerOnTouch keeps the resulting camera change from
						// redrawing the marker or geocoding.
						mGoogleMap = googleMap.getCameraPosition().zoom;

						logger.print("mGoogleMap - : " + mGoogleMap);

						mMarkerOnTouch = false;

						LatLng mLatLng = new LatLng(Double.parseDouble(location_latitude), Double.parseDouble(location_longitude));
						mMarkerOnTouch_zoom = true;
						mGoogleMap += 1;
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,mGoogleMap));
					} else {
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
						zoomInButton.setBackgroundDrawable(btn_bg);
					}

					touchFlag = false;
					touchCount = 0;
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_zoomin_n);
					zoomInButton.setBackgroundDrawable(btn_bg);
					return true;
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (zoomInButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;
			case R.id.zoomout:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_s);
					zoomOutButton.setBackgroundDrawable(btn_bg);
					logger.print("name : " + location_name);
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (touchFlag) {
						logger.print("\uc5c5");
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
						zoomOutButton.setBackgroundDrawable(btn_bg);

						mMarkerOnTouch = false;

						// Same as zoom in but one level out; for example 17.0 becomes 16.0.
						mGoogleMap = googleMap.getCameraPosition().zoom;

						logger.print("mGoogleMap + : " + mGoogleMap);

						LatLng mLatLng = new LatLng(Double.parseDouble(location_latitude), Double.parseDouble(location_longitude));
						mMarkerOnTouch_zoom = true;
						mGoogleMap -= 1;
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,mGoogleMap));
					} else {
						btn_bg = context.getResources()
								.getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
						zoomOutButton.setBackgroundDrawable(btn_bg);
					}

					touchFlag = false;
					touchCount = 0;
					btn_bg = context.getResources()
							.getDrawable(R.drawable.search_smartsearch_phon_map_zoomout_n);
					zoomOutButton.setBackgroundDrawable(btn_bg);
					return true;
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (zoomOutButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;
			case R.id.mylocation:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logger.print("\ub2e4\uc6b4");
					touchFlag = true;
					touchCount = 0;
					return true;
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					// Toggles own-location mode. Entering it centres on the controller's position
					// at zoom 17 with a differently coloured marker, and leaving it redraws the
					// place marker at the current zoom.
					if (!myLocationMode) {
						// CENTER_X is used as the latitude and CENTER_Y as the longitude, matching
						// the reverseGeocode call below, which passes Y first as longitude.
						LatLng currentLocation = new LatLng(
								(SlinkController.instance.CENTER_X),
								(SlinkController.instance.CENTER_Y));
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
						googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
						// A CENTER_X of 0 is taken to mean no own position is known; the message
						// is shown after the camera has already moved.
						if (SlinkController.instance.CENTER_X == 0) {
							Toast.makeText(this, context.getResources().getString(R.string.map_no_my_location),
									Toast.LENGTH_LONG).show();
						}
						googleMap.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title(mGeocoder
								.reverseGeocode(SlinkController.instance.CENTER_Y, SlinkController.instance.CENTER_X)));
						myLocationMode = true;
						btn_bg = context.getResources()
								.getDrawable(R.drawable.cur_pos);
					} else {
						myLocationMode = false;
						// Float.parseFloat keeps about 7 significant digits, so the restored
						// marker can sit slightly off the stored decimal text.
						LatLng center_latLng = new LatLng(Float.parseFloat(location_latitude), Float.parseFloat(location_longitude));
						googleMap.clear();
						mGoogleMap = googleMap.getCameraPosition().zoom;
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center_latLng, mGoogleMap));
						googleMap.addMarker(new MarkerOptions().position(center_latLng).title(m_Address)).showInfoWindow();

						btn_bg = context.getResources()
								.getDrawable(R.drawable.cur_pos_n);
					}
					myLocationButton.setBackgroundDrawable(btn_bg);

				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (myLocationButton.isPressed()) {
						touchFlag = true;
						return false;
					} else if (touchCount < 10) {
						touchCount++;
						return false;
					} else {
						touchFlag = false;
						touchCount = 0;
						return false;
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					touchFlag = false;
					touchCount = 0;
					return false;
				}
				return false;
		}
		return false;
	}

	/**
	 * Ends the 1500 ms window that blocks further forwarding from the camera listener.
	 */
	class PosMove implements Runnable {
		@Override
		public void run() {
			mGeocodeFail = false;
		}
	}
}
