/*
 * Shows one saved place for editing. onCreate reads the place's name, address, phone, memo and
 * coordinates from the launching intent's extras, and bindViews fills four edit fields with them.
 * Once onMapReady is called, the map is centred on the parsed coordinates with a marker there.
 * Saving and cancelling are driven by raw touch events in onTouch, which swaps button images and
 * tracks a pressed flag and a move counter between the down and up events. A successful save
 * writes to the shared bookmark database, forwards the edit through the main activity and closes
 * the screen. finish asks the bookmark detail list to reload when one exists.
 */
package slink.co.kr.eldalor.bookmarkplace.bookmarkview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.places.db.BookmarkDatabase;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/******************************************************
 * BookmarkPlace의 POI Edit 창의 . 업데이트 작업 포함
 *****************************************************/

public class BookmarkEditViewGoogle extends FragmentActivity implements View.OnTouchListener, View.OnClickListener, OnMapReadyCallback {

    private DebugLog logger;
    private Context context;

    /**
     * These hold the values from the intent extras. name keeps the name the screen opened with,
     * and save forwards it as the old name. The edited values are always read back from the edit
     * fields.
     */
    private String name; // POI Name
    private String address; // POI Address
    private String longitude;//POI longitude
    private String latitude;// POI latitude
    private String tel; //POI Tel
    private String memo;//POI Memo

    private EditText nameEdit; // POI name Edit View
    private EditText addressEdit; // POI address Edit View
    private EditText telEdit; // POI tel Edit View
    private EditText memoEdit; // POI memo Edit View

    private ImageButton saveButton;
    private ImageButton cancelButton;
    private TextView nameLabel;
    private TextView addressLabel;
    private TextView telLabel;
    private TextView memoLabel;
    private TextView saveLabel;
    private TextView cancelLabel;

    /**
     * Set by a down event on either button and cleared by up, by cancel, or after too many move
     * events. An up event acts only while it is true, and both buttons share it.
     */
    private boolean pressed = false; // Button onTouch시의 상태값
    /**
     * Counts move events since the last down that did not find the button pressed. Once it reaches
     * 10, the next such move clears pressed.
     */
    private int m_press = 0;

    private ImageButton backButton=null;

    /**
     * This address survives only when the launching intent carries no extras; otherwise onCreate
     * overwrites it with the extra, which may be null.
     */
    public BookmarkEditViewGoogle(){
        //Edit View에 표시할 초기 어드레스값
        this.address = "가상시 가상구 가상동 100-1";
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every close, whether by save, cancel or the back arrow. When a detail list
        // instance is alive, it reloads its bookmarks and its refresh handler gets a message with
        // what set to 1.
        if (BookmarkListViewDetail.instance != null) {
            BookmarkListViewDetail.instance.refreshBookmarks();

            Message msg = Message.obtain();
            msg.what = 1;
            BookmarkListViewDetail.instance.refreshHandler.sendMessage(msg);
        }
        // Zero for both animation resources makes the screen close with no transition animation.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onBackPressed() {
        // Result code 2 is set before super.onBackPressed so it is already in place when the
        // activity finishes. The empty intent carries no extras.
        Intent intent = new Intent();
        setResult(2, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the top back arrow is registered here. It finishes without calling setResult, so
        // the caller gets the default cancelled result instead of the 2 that the back key returns.
        switch (v.getId()) {
            case R.id.page_back_bookmark_edit:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new DebugLog();
        // Intent로 전달된 북마크 정보들을 받음
        Intent i = getIntent();
        if (i != null) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                // getString returns null for a missing key, so an absent field stays null. A null
                // name, tel or memo then shows as an empty edit field.
                name= bundle.getString("name");
                address= bundle.getString("address");
                tel= bundle.getString("tel");
                memo= bundle.getString("memo");
                longitude=bundle.getString("longitude");
                latitude=bundle.getString("latitude");

                byte expolre = bundle.getByte("explore");
                byte bookmark = bundle.getByte("bookmark");
                logger.print("BookmarkEditView.m_Name : " + name);
                logger.print("BookmarkEditView.m_Address : " + address);
                logger.print("BookmarkEditView.m_Tel : " + tel);
                logger.print("BookmarkEditView.m_Memo : " + memo);
            }
        }

        // The layout must be set before bindViews and the findViewById calls below, which look up
        // its views.
        setContentView(R.layout.search_one_bookmarkplace_editview_google);
        context = this;
        // Replaces the shared static database handle on every open. Later saves through
        // SmartSearchMainActivity.bookmarkDb, saveBookmark included, go to this new instance bound
        // to this activity.
        SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(BookmarkEditViewGoogle.this, "BookmarkPlace");

        bindViews();

        backButton=(ImageButton) findViewById(R.id.page_back_bookmark_edit);
        backButton.setOnClickListener(this);

        // Both coordinate extras must be decimal strings. A null value throws NullPointerException
        // and text such as "abc" throws NumberFormatException, ending onCreate. LatLng takes
        // latitude first. The point is built before getMapAsync, so it is set by the time
        // onMapReady runs.
        double tempDouble=Double.parseDouble(latitude);
        double tempDouble2=Double.parseDouble(longitude);
        position= new LatLng(tempDouble, tempDouble2);
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // The map fragment is declared in the layout under R.id.map. getMapAsync delivers the
        // ready map to onMapReady on the main thread.
        SupportMapFragment fm=(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);
    }


    //Google map
    GoogleMap map;
    /**
     * Camera zoom for the first view of the marker; higher numbers zoom closer in.
     */
    float zoom=18;
    LatLng position=null;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Jumps the camera straight to the place without animation, then pins one marker there and
        // opens its info window.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        Marker Marker =map.addMarker((new MarkerOptions()).position(position).title(""));
        Marker.showInfoWindow();
        // Returning true marks the click as consumed, so the map skips its default marker handling
        // of moving the camera and opening the info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
            @Override
            public boolean onMarkerClick(Marker marker) {

                return true;
            }
        });
    }


    /*******************************************************
     * GUI Initial : Edit과 저장,취소의 버튼등의 리스너 연결
     ******************************************************/

    public void bindViews() {
        // Each field is filled from the extras read in onCreate, so this must run after them.
        // setPadding takes pixels, so the 20 is not scaled by screen density.
        nameEdit = (EditText) findViewById(R.id.edittext1);
        nameEdit.setText(name);
        nameEdit.setPadding(20, 20, 20, 20);

        addressEdit = (EditText) findViewById(R.id.edittext2);
        addressEdit.setText(address);
        addressEdit.setPadding(20, 20, 20, 20);

        telEdit = (EditText) findViewById(R.id.edittext3);
        telEdit.setText(tel);
        telEdit.setPadding(20, 20, 20, 20);

        memoEdit = (EditText) findViewById(R.id.edittext4);
        memoEdit.setText(memo);
        memoEdit.setPadding(20, 20, 20, 20);

        saveButton = (ImageButton) findViewById(R.id.editsave);
        cancelButton = (ImageButton) findViewById(R.id.editcancel);
        // Touch listeners rather than click listeners let onTouch swap the button images on press
        // and on release.
        saveButton.setOnTouchListener(this);
        cancelButton.setOnTouchListener(this);

        nameLabel = (TextView) findViewById(R.id.text1);
        addressLabel = (TextView) findViewById(R.id.text2);
        telLabel = (TextView) findViewById(R.id.text3);
        memoLabel = (TextView) findViewById(R.id.text4);
        saveLabel = (TextView) findViewById(R.id.text5);
        cancelLabel = (TextView) findViewById(R.id.text6);

        if (SlinkFlags.country == SlinkFlags.KOREA) {
            nameLabel.setText(R.string.slink_editview);
            addressLabel.setText(R.string.slink_editview1);
            telLabel.setText(R.string.slink_editview2);
            memoLabel.setText(R.string.slink_editview3);
            saveLabel.setText(R.string.slink_editview4);
            cancelLabel.setText(R.string.slink_editview5);

        } else {
            nameLabel.setText(R.string.slink_editview);
            addressLabel.setText(R.string.slink_editview1);
            telLabel.setText(R.string.slink_editview2);
            memoLabel.setText(R.string.slink_editview3);
            saveLabel.setText(R.string.slink_editview4);
            cancelLabel.setText(R.string.slink_editview5);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the save and cancel buttons are handled. Any other view gets false so its own
        // handling runs.
        int i = v.getId();
        if (i != R.id.editcancel) {
            if (i != R.id.editsave) {
                return false;
            }
            // A press shows the pressed save image, arms pressed and restarts the move counter.
            // Returning true keeps the rest of this gesture coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_save_n);
                saveButton.setBackgroundDrawable(img);
                logger.print("다운");
                pressed = true;
                m_press = 0;
                return true;
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (pressed) {
                    Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_save_s);
                    saveButton.setBackgroundDrawable(img);
                    // The name counts as empty once all whitespace is removed. A name of only
                    // spaces or tabs shows the add_name toast, and the screen stays open with
                    // nothing saved.
                    if (nameEdit.getText().toString().replaceAll("\\p{Space}", "").equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.add_name), Toast.LENGTH_SHORT).show();
                    } else {
                        // The edited name is passed as saveBookmark's argument. The name field
                        // still holds the name from the intent, which the forward below uses as
                        // the old name.
                        saveBookmark(nameEdit.getText().toString());
                        logger.print("MainActivity.m_BookmarkInfo.bookmarkModify send");
                        // The sync object is created lazily through the main activity. With no
                        // main activity instance the forward and the modify report are skipped.
                        // forwardDetails gets the name the screen opened with, followed by the
                        // edited values.
                        if (SmartSearchMainActivity.controller == null) {
                            if (SmartSearchMainActivity.instance != null) {
                                SmartSearchMainActivity.instance.initBookmarkSync();
                                if (SmartSearchMainActivity.controller != null) {
                                    SmartSearchMainActivity.controller.forwardDetails(name, nameEdit.getText().toString(),
                                            addressEdit.getText().toString(), telEdit.getText().toString(), "");
                                }
                            }
                        } else {
                            SmartSearchMainActivity.controller.forwardDetails(name, nameEdit.getText().toString(),
                                    addressEdit.getText().toString(), telEdit.getText().toString(), "");
                        }
                        if (SmartSearchMainActivity.instance != null) {
                            // Reports the edited name, address and tel together with the unchanged
                            // coordinates from the intent; the memo is not part of this report.
                            SmartSearchMainActivity.instance.sendBookmarkInfo(1, nameEdit.getText().toString(), addressEdit.getText().toString(),
                                    telEdit.getText().toString(), longitude, latitude);
                        }
                        logger.print("저장");
                        // finish returns here and the code below still runs, restoring the image
                        // and clearing the flags of the finishing activity.
                        finish();
                    }
                }
                // Whether or not anything was saved, a lift restores the normal image and resets
                // the press state.
                Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_save_s);
                saveButton.setBackgroundDrawable(img);
                pressed = false;
                m_press = 0;
                return true;
            }
            // Action 2 is ACTION_MOVE. Example: after a down, ten moves with the button not
            // reporting pressed raise m_press from 0 to 10. The eleventh move falls through to the
            // reset at the end, so the following up only restores the image and saves nothing.
            if (2 == event.getAction()) {
                if (saveButton.isPressed()) {
                    pressed = true;
                    return false;
                } else if (m_press < 10) {
                    m_press++;
                    return false;
                }
            } else if (3 != event.getAction()) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_cancel_n);
            cancelButton.setBackgroundDrawable(img);
            logger.print("다운");
            pressed = true;
            m_press = 0;
            return true;
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (pressed) {
                Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_cancel_s);
                cancelButton.setBackgroundDrawable(img);
                logger.print("취소" );
                finish();
            }
            Drawable img = context.getResources().getDrawable(R.drawable.search_smartsearch_phon_myplacs_title_cancel_s);
            cancelButton.setBackgroundDrawable(img);
            pressed = false;
            m_press = 0;
            return true;
        } else if (2 == event.getAction()) {
            if (cancelButton.isPressed()) {
                pressed = true;
                return false;
            } else if (m_press < 10) {
                m_press++;
                return false;
            }
        } else if (3 != event.getAction()) {
            return false;
        }
        // Reached on cancel, or on a move past the counter limit. The gesture is disarmed, and
        // false lets the button's own handling see the event.
        pressed = false;
        m_press = 0;
        return false;
    }


    public void saveBookmark(String name) {//북마크 저장
        // The parameter shadows the name field, so the first argument is the edited name, not the
        // name from the intent. The time goes as epoch milliseconds in a decimal string, and
        // longitude is the unchanged value from the intent.
        SmartSearchMainActivity.bookmarkDb.updatePlaceDetails(name, addressEdit.getText().toString(),
                telEdit.getText().toString(), memoEdit.getText().toString(),
                nameEdit.getText().toString(), String.valueOf(System.currentTimeMillis()), longitude);

    }
}
