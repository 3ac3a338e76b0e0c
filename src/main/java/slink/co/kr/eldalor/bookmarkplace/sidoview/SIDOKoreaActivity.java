/*
 * Lets the user pick a search area in three levels (si, then gu, then dong) from a region
 * database, and publishes each choice to the bookmark search screen and to a shared preference
 * store. The int depth is the shared state. Item clicks raise it and selectRegion acts on the new
 * value. The three top buttons lower it to go back a level, and each reload method swaps listItems
 * and the adapter for that level. selectRegion writes SI, GU, DONG, AREA and DEPTH to prefStore,
 * and onCreate reads them back to rebuild the same level. Choosing "전국", "전체" or a dong closes the
 * screen.
 */
package slink.co.kr.eldalor.bookmarkplace.sidoview;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import app.bookmark.list.StringListAdapter;
import app.db.RegionItem;
import app.db.RegionDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

/**
 * Acts as its own touch listener for the three level buttons and as item click listener for the
 * list, both registered in bindViews.
 */
public class SIDOKoreaActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Counts ACTION_MOVE events received while the touched button no longer reports pressed. The
     * count is not reset when the finger returns, so moves off the button add up over the whole
     * gesture.
     */
    private int dragSteps = 0;
    private ListView listView;
    private StringListAdapter listAdapter;
    /**
     * Backs the current adapter. Each reload replaces this list with a new one, so the position
     * passed to onItemClick indexes the list loaded last.
     */
    private ArrayList<String> listItems;

    /**
     * Current selection at each level. These are filled from prefStore in onCreate and from list
     * clicks in selectRegion, and later queries use them: loadDongNames needs both siName and
     * guName.
     */
    private String siName, guName, dongName;
    private ImageButton siButton, guButton, dongButton;

    private RegionDatabase dbHelper;
    /**
     * 0 shows the si list, 1 means a si was chosen (gu list), 2 means a gu was chosen (dong list),
     * and 3 or more means a dong was chosen. onItemClick raises it by one before selectRegion
     * reads it.
     */
    public int depth;

    private DebugLog logger;

    /**
     * Set on ACTION_DOWN on a level button. It stays true until the finger has made more than 10
     * moves off the button or the gesture is cancelled. On ACTION_UP it decides whether the tap
     * navigates back.
     */
    private boolean dragging;

    public SIDOKoreaActivity() {
        super();
        dragging = false;
    }

    /**
     * Maps a full province name to the label shown in areaTextView. Any name not listed, such as
     * "내주변" or an empty string, yields "전국".
     */
    private String toShortName(String name) {
        String shortName = new String();

        if (name.equals("서울특별시"))
            shortName = "서울시";
        else if (name.equals("부산광역시"))
            shortName = "부산시";
        else if (name.equals("대구광역시"))
            shortName = "대구시";
        else if (name.equals("인천광역시"))
            shortName = "인천시";
        else if (name.equals("광주광역시"))
            shortName = "광주시";
        else if (name.equals("대전광역시"))
            shortName = "대전시";
        else if (name.equals("울산광역시"))
            shortName = "울산시";
        else if (name.equals("세종특별자치시"))
            shortName = "세종시";
        else if (name.equals("경기도"))
            shortName = "경기도";
        else if (name.equals("강원도"))
            shortName = "강원도";
        else if (name.equals("충청북도"))
            shortName = "충북";
        else if (name.equals("충청남도"))
            shortName = "충남";
        else if (name.equals("전라북도"))
            shortName = "전북";
        else if (name.equals("전라남도"))
            shortName = "전남";
        else if (name.equals("경상북도"))
            shortName = "경북";
        else if (name.equals("경상남도"))
            shortName = "경남";
        else if (name.equals("제주특별자치도"))
            shortName = "제주도";
        else
            shortName = "전국";

        return shortName;
    }

    /**
     * Applies the selection for the level in depth. The name comes from listItems at position when
     * listClicked is true, and from the stored SI, GU or DONG otherwise, which is how onCreate
     * replays a level without a click. Each branch writes the choice to BookmarkSearchFragment2
     * (selectedArea, currentArea, and a Message whose obj is siName in every branch), to
     * areaTextView and to prefStore. A whole-area entry lowers depth and closes the screen.
     */
    private void selectRegion(int position, boolean listClicked) {
        switch (depth) {
            // Only reached from onCreate, because onItemClick raises depth from at least 0 before
            // calling. Nothing is selected, and DEPTH 0 is written at the end.
            case 0: {
                break;
            }
            case 1: {
                siName = (listClicked) ? listItems.get(position) : SmartSearchMainActivity.prefStore.getString2("SI");
                logger.print("si : " + siName);

                // "전국" is index 0 of loadSiNames, so a click on the first row lands here. Depth
                // drops back to 0, the whole country is published, and SI, GU and DONG are cleared
                // before the screen closes.
                if (siName.equals("전국")) {
                    depth--;

                    BookmarkSearchFragment2.selectedArea = "전국";
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    SmartSearchMainActivity.areaTextView.setText("전국");
                    SmartSearchMainActivity.prefStore.putString("AREA", "전국");
                    SmartSearchMainActivity.prefStore.putString("SI", "");
                    SmartSearchMainActivity.prefStore.putString("GU", "");
                    SmartSearchMainActivity.prefStore.putString("DONG", "");

                    finish();
                } else {
                    // Any other si, including "내주변", loads its gu list. The backgrounds then
                    // highlight the gu button as the active level.
                    reloadGuList();

                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_n);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_s);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                    dongButton.setBackgroundDrawable(drawableBottomC);

                    // Choosing a si resets the lower levels in the store, so GU and DONG are
                    // emptied.
                    SmartSearchMainActivity.prefStore.putString("SI", siName);
                    SmartSearchMainActivity.prefStore.putString("GU", "");
                    SmartSearchMainActivity.prefStore.putString("DONG", "");

                    BookmarkSearchFragment2.selectedArea = siName;
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    // The header shows the short label, e.g. "충청북도" becomes "충북", while AREA below
                    // keeps the full name.
                    SmartSearchMainActivity.areaTextView.setText(toShortName(siName));
                    SmartSearchMainActivity.prefStore.putString("AREA", siName);
                }
                break;
            }
            case 2: {
                guName = (listClicked) ? listItems.get(position) : SmartSearchMainActivity.prefStore.getString2("GU");
                logger.print("gu : " + guName);

                // "전체" is index 0 of every gu list and stands for the whole si. Depth goes back to
                // 1, only the si is published and stored, and the screen closes, so the next open
                // restores at depth 1 with the gu list.
                if (guName.equals("전체")) {
                    depth--;

                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_n);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_s);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                    dongButton.setBackgroundDrawable(drawableBottomC);

                    SmartSearchMainActivity.prefStore.putString("SI", siName);
                    SmartSearchMainActivity.prefStore.putString("GU", "");
                    SmartSearchMainActivity.prefStore.putString("DONG", "");

                    BookmarkSearchFragment2.selectedArea = siName;
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    SmartSearchMainActivity.areaTextView.setText(toShortName(siName));
                    SmartSearchMainActivity.prefStore.putString("AREA", siName);

                    finish();
                } else {
                    // A real gu loads its dong list for the current siName, and the dong button
                    // becomes the highlighted level. The header shows the gu name without
                    // shortening.
                    reloadDongList();

                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                    dongButton.setBackgroundDrawable(drawableBottomC);

                    SmartSearchMainActivity.prefStore.putString("SI", siName);
                    SmartSearchMainActivity.prefStore.putString("GU", guName);
                    SmartSearchMainActivity.prefStore.putString("DONG", "");

                    // Levels are joined with single spaces, so si "X" and gu "Y" give "X Y".
                    BookmarkSearchFragment2.selectedArea = siName + " " + guName;
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    SmartSearchMainActivity.areaTextView.setText(guName);
                    SmartSearchMainActivity.prefStore.putString("AREA", guName);
                }
                break;
            }
            // Reached for 3 and any higher value. After a restore at depth 3 the dong list stays
            // open, so a click there raises depth to 4 and still lands here.
            default: {
                // only a depth of 3 or more selects a dong
                if (depth < 3)
                    break;

                dongName = (listClicked) ? listItems.get(position) : SmartSearchMainActivity.prefStore.getString2("DONG");

                // "전체" at index 0 of the dong list keeps the gu as the selection. Depth is set to
                // exactly 2 rather than decremented, because it may be 4 here, and then the screen
                // closes.
                if (dongName.equals("전체")) {
                    depth = 2;

                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                    dongButton.setBackgroundDrawable(drawableBottomC);

                    SmartSearchMainActivity.prefStore.putString("SI", siName);
                    SmartSearchMainActivity.prefStore.putString("GU", guName);
                    SmartSearchMainActivity.prefStore.putString("DONG", "");

                    BookmarkSearchFragment2.selectedArea = siName + " " + guName;
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    SmartSearchMainActivity.areaTextView.setText(guName);
                    SmartSearchMainActivity.prefStore.putString("AREA", guName);

                    finish();
                } else {
                    // selectedArea carries all three names, e.g. "X Y Z", while the Message still
                    // carries only siName.
                    BookmarkSearchFragment2.selectedArea = siName + " " + guName + " " + dongName;
                    Message msg = Message.obtain();
                    msg.obj = siName;
                    BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
                    BookmarkSearchFragment2.currentArea = siName;
                    // Only the first 4 characters are shown and stored, so a 6-character name
                    // "ABCDEF" becomes "ABCD". selectedArea above and DONG below still hold the
                    // full name, while AREA below gets the shortened one.
                    String shortDong = dongName;
                    if (shortDong.length() > 4)
                        shortDong = shortDong.substring(0, 4);
                    SmartSearchMainActivity.areaTextView.setText(shortDong);

                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                    dongButton.setBackgroundDrawable(drawableBottomC);

                    // AREA stores the gu, a space and the shortened dong. Gu "Y" with dong
                    // "ABCDEF" gives "Y ABCD", whereas areaTextView shows "ABCD" alone.
                    SmartSearchMainActivity.prefStore.putString("AREA", guName + " " + shortDong);
                    SmartSearchMainActivity.prefStore.putString("SI", siName);
                    SmartSearchMainActivity.prefStore.putString("GU", guName);
                    SmartSearchMainActivity.prefStore.putString("DONG", dongName);

                    // On restore (listClicked false) the screen stays open on the dong list so the
                    // dong can be changed. Only a click closes it.
                    if (listClicked)
                        finish();
                }
                break;
            }
        }

        // Written after every branch, with any lowering or the reset to 2 already applied. A click
        // at restored depth 3 stores 4, which onCreate later clamps to 3.
        SmartSearchMainActivity.prefStore.putInt("DEPTH", depth);
    }

    /**
     * Queries rows by gu name and keeps only those whose si matches, so a gu name found under
     * several si yields only the chosen si's dongs. Names are not deduplicated. "전체" is inserted
     * after sorting, so it is always the first row.
     */
    public ArrayList<String> loadDongNames(String siName, String guName) {
        ArrayList<RegionItem> allDongList = dbHelper.findRegions("gu", guName);
        ArrayList<String> dongNames = new ArrayList<>();
        logger.print("**** dongList size: " + allDongList.size());
        for (int i = 0; i < allDongList.size(); i++) {
            if (allDongList.get(i).si.equals(siName))
                dongNames.add(allDongList.get(i).dong);
        }

        Collections.sort(dongNames);
        dongNames.add(0, "전체");
        return dongNames;
    }

    /**
     * Collects the gu of every row for the si. The HashSet drops repeats but loses their order, so
     * the sort that follows gives a stable order before "전체" is prepended. A si with no rows
     * yields just "전체".
     */
    public ArrayList<String> loadGuNames(String name) {
        ArrayList<RegionItem> gus = dbHelper.findRegions("si", name);
        ArrayList<String> guNames = new ArrayList<>();
        for (int i = 0; i < gus.size(); i++) {
            guNames.add(gus.get(i).gu);
        }

        HashSet hs = new HashSet(guNames);
        guNames = new ArrayList(hs);

        Collections.sort(guNames);
        guNames.add(0, "전체");
        return guNames;
    }

    /**
     * Builds the top list with "전국" and "내주변" always first, then the si of each row from
     * selectAll. A name is skipped only when it equals the name just added, so repeats collapse
     * only when rows with the same si come one after another. "0" is only the starting value for
     * that comparison. A null or empty cursor leaves just the two fixed entries.
     */
    public ArrayList<String> loadSiNames() {
        ArrayList<String> siNames = new ArrayList<>();
        siNames.add("전국");
        siNames.add("내주변");

        Cursor cursor = dbHelper.selectAll();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                String previousInsertedSiName = "0";
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("si");
                    RegionItem item = new RegionItem();
                    item.si = cursor.getString(columnIndex);
                    if (previousInsertedSiName.equals(item.si) == false)
                        siNames.add(item.si);
                    else
                        continue;

                    previousInsertedSiName = item.si;
                }
            }

            // Closed whenever it is non-null, including when it had no rows.
            cursor.close();
        }
        return siNames;
    }

    /**
     * Shows the dongs for the current siName and guName, so both must be set first. The old list
     * is cleared and a new adapter is attached instead of the old one being refilled.
     */
    public void reloadDongList() {
        listItems.clear();
        listItems.remove(listItems);
        listItems = loadDongNames(siName, guName);
        listAdapter = new StringListAdapter(this, R.layout.search_sido_custom_listview, listItems);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Same pattern for the gu list of siName. onCreate and the gu button both rely on siName
     * already being set.
     */
    public void reloadGuList() {
        listItems.clear();
        listItems.remove(listItems);
        listItems = loadGuNames(siName);
        listAdapter = new StringListAdapter(this, R.layout.search_sido_custom_listview, listItems);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition. Every finish call
        // in this class goes through here.
        overridePendingTransition(0, 0);
    }

    /**
     * loadSiNames reads the whole region table and no selection field, so this works before any
     * name is set.
     */
    public void reloadSiList() {
        listItems.clear();
        listItems.remove(listItems);
        listItems = loadSiNames();
        listAdapter = new StringListAdapter(this, R.layout.search_sido_custom_listview, listItems);
        listView.setAdapter(listAdapter);
    }

    /**
     * Must run after setContentView, so findViewById can find these views. It must also run before
     * selectRegion, which sets these buttons' backgrounds.
     */
    public void bindViews() {
        siButton = (ImageButton) findViewById(R.id.ibt_si);
        siButton.setOnTouchListener(this);
        guButton = (ImageButton) findViewById(R.id.ibt_gu);
        guButton.setOnTouchListener(this);
        dongButton = (ImageButton) findViewById(R.id.ibt_dong);
        dongButton.setOnTouchListener(this);
        listView = (ListView) findViewById(R.id.sidolistview);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_sido_korea_activity);

        // All three load methods query this database.
        dbHelper = new RegionDatabase(this, "sido");

        logger = new DebugLog();
        // Must exist before the first reload, because each reload starts by clearing it.
        listItems = new ArrayList<>();

        bindViews();

        // The stored DEPTH picks what to rebuild. Each branch reads SI, GU and DONG back, reloads
        // the lists up to that level, and replays selectRegion with listClicked false.
        depth = SmartSearchMainActivity.prefStore.getInt2("DEPTH");
        if (depth == 0) {
            logger.print("depth == 0");
            logger.print("depth == 0 get SI : " + SmartSearchMainActivity.prefStore.getString2("SI"));
            logger.print("depth == 0 get GU : " + SmartSearchMainActivity.prefStore.getString2("GU"));
            logger.print("depth == 0 get DONG : " + SmartSearchMainActivity.prefStore.getString2("DONG"));

            siName = SmartSearchMainActivity.prefStore.getString2("SI");
            guName = SmartSearchMainActivity.prefStore.getString2("GU");
            dongName = SmartSearchMainActivity.prefStore.getString2("DONG");

            SmartSearchMainActivity.prefStore.putInt("DEPTH", depth);

            // selectRegion does nothing at depth 0, so the si list stays shown.
            reloadSiList();
            selectRegion(0, false);
        } else if (depth == 1) {
            logger.print("depth == 1");
            logger.print("depth == 1 get SI : " + SmartSearchMainActivity.prefStore.getString2("SI"));
            logger.print("depth == 1 get GU : " + SmartSearchMainActivity.prefStore.getString2("GU"));
            logger.print("depth == 1 get DONG : " + SmartSearchMainActivity.prefStore.getString2("DONG"));

            siName = SmartSearchMainActivity.prefStore.getString2("SI");
            guName = SmartSearchMainActivity.prefStore.getString2("GU");
            dongName = SmartSearchMainActivity.prefStore.getString2("DONG");

            SmartSearchMainActivity.prefStore.putInt("DEPTH", depth);

            // selectRegion case 1 loads the gu list for the stored SI. A stored SI of "전국" would
            // instead drop depth to 0 and close at once.
            reloadSiList();
            selectRegion(0, false);
        } else if (depth == 2) {
            logger.print("depth == 2");
            logger.print("depth == 2 get SI : " + SmartSearchMainActivity.prefStore.getString2("SI"));
            logger.print("depth == 2 get GU : " + SmartSearchMainActivity.prefStore.getString2("GU"));
            logger.print("depth == 2 get DONG : " + SmartSearchMainActivity.prefStore.getString2("DONG"));

            siName = SmartSearchMainActivity.prefStore.getString2("SI");
            guName = SmartSearchMainActivity.prefStore.getString2("GU");
            dongName = SmartSearchMainActivity.prefStore.getString2("DONG");

            SmartSearchMainActivity.prefStore.putInt("DEPTH", depth);

            // reloadSiList is replaced at once by reloadGuList. selectRegion then loads the dong
            // list for the stored GU, so the dong list ends up shown.
            reloadSiList();
            reloadGuList();
            selectRegion(0, false);
        } else {
            logger.print("depth == " + depth);
            // Any stored value above 2, such as the 4 left by a dong click on a restored screen,
            // is clamped to 3, and the clamp is stored just below.
            depth = 3;
            logger.print("depth == 3 get SI : " + SmartSearchMainActivity.prefStore.getString2("SI"));
            logger.print("depth == 3 get GU : " + SmartSearchMainActivity.prefStore.getString2("GU"));
            logger.print("depth == 3 get DONG : " + SmartSearchMainActivity.prefStore.getString2("DONG"));

            siName = SmartSearchMainActivity.prefStore.getString2("SI");
            guName = SmartSearchMainActivity.prefStore.getString2("GU");
            dongName = SmartSearchMainActivity.prefStore.getString2("DONG");

            SmartSearchMainActivity.prefStore.putInt("DEPTH", depth);

            reloadSiList();
            reloadGuList();
            reloadDongList();
            // Restores the dong selection into the header and store without closing, since
            // listClicked is false.
            selectRegion(0, false);
        }
    }

    /**
     * Raising depth first makes it name the level being chosen: a click on the si list at depth 0
     * reaches selectRegion as 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        depth++;
        selectRegion(position, true);
    }

    /**
     * Treats each level button as tap-to-go-back. ACTION_DOWN highlights it, ACTION_MOVE keeps the
     * tap live or ends it, and ACTION_UP with dragging still true sets depth to that button's
     * level and reloads its list. These paths change depth only in memory; DEPTH in prefStore is
     * rewritten only by selectRegion.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ibt_si: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_s);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_nn);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                    dongButton.setBackgroundDrawable(drawableBottomC);
                    dragging = true;
                    dragSteps = 0;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // A completed tap returns to the top list at depth 0, so the next click goes
                    // through case 1.
                    if (dragging == true) {
                        Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_s);
                        siButton.setBackgroundDrawable(drawableBottomA);
                        Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_nn);
                        guButton.setBackgroundDrawable(drawableBottomB);
                        Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                        dongButton.setBackgroundDrawable(drawableBottomC);

                        depth = 0;
                        reloadSiList();
                        dragging = false;
                        dragSteps = 0;
                        return true;
                    } else {
                        if (depth == 1) {
                            Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_n);
                            siButton.setBackgroundDrawable(drawableBottomA);
                            Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_s);
                            guButton.setBackgroundDrawable(drawableBottomB);
                            Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                            dongButton.setBackgroundDrawable(drawableBottomC);
                        } else if (depth == 2) {
                            Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                            siButton.setBackgroundDrawable(drawableBottomA);
                            Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                            guButton.setBackgroundDrawable(drawableBottomB);
                            Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                            dongButton.setBackgroundDrawable(drawableBottomC);
                        }
                        dragging = false;
                        dragSteps = 0;
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // Moves while the button reports pressed keep the tap live. Otherwise each
                    // move is counted up to 10, and the next one (the 11th counted move) ends the
                    // tap.
                    if (siButton.isPressed()) {
                        dragging = true;
                    } else if (dragSteps < 10) {
                        dragSteps++;
                    } else {
                        dragging = false;
                        dragSteps = 0;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    dragging = false;
                    dragSteps = 0;
                    return false;
                }
                break;
            }
            // Ignored until a si is chosen; returning false leaves the event unhandled here.
            case R.id.ibt_gu: {
                if (depth < 1)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_n);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_s);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                    dongButton.setBackgroundDrawable(drawableBottomC);
                    dragging = true;
                    dragSteps = 0;
                } else if (1 == event.getAction()) {
                    if (dragging == true) {
                        Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_n);
                        siButton.setBackgroundDrawable(drawableBottomA);
                        Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_s);
                        guButton.setBackgroundDrawable(drawableBottomB);
                        Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_n);
                        dongButton.setBackgroundDrawable(drawableBottomC);

                        // siName is kept, so reloadGuList rebuilds the gu list of the current si,
                        // and the next click goes through case 2.
                        depth = 1;
                        reloadGuList();

                        dragging = false;
                        dragSteps = 0;
                        return true;
                    } else {
                        // For an abandoned tap, the highlight returns to gu at depth 1 and to dong
                        // at any higher depth.
                        Drawable drawableBottomA = getResources().getDrawable(depth == 1 ? R.drawable.search_locationsetting_2top_sang_n : R.drawable.search_locationsetting_2top_sang_nn);
                        siButton.setBackgroundDrawable(drawableBottomA);
                        Drawable drawableBottomB = getResources().getDrawable(depth == 1 ? R.drawable.search_locationsetting_2top_joong_s : R.drawable.search_locationsetting_2top_joong_n);
                        guButton.setBackgroundDrawable(drawableBottomB);
                        Drawable drawableBottomC = getResources().getDrawable(depth == 1 ? R.drawable.search_locationsetting_2top_si_n : R.drawable.search_locationsetting_2top_si_s);
                        dongButton.setBackgroundDrawable(drawableBottomC);

                        dragging = false;
                        dragSteps = 0;
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (guButton.isPressed()) {
                        dragging = true;
                    } else if (dragSteps < 10) {
                        dragSteps++;
                    } else {
                        dragging = false;
                        dragSteps = 0;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    dragging = false;
                    dragSteps = 0;
                    return false;
                }
                break;
            }
            case R.id.ibt_dong: {
                // Needs a chosen gu, so it does nothing below depth 2.
                if (depth < 2)
                    return false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                    siButton.setBackgroundDrawable(drawableBottomA);
                    Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                    guButton.setBackgroundDrawable(drawableBottomB);
                    Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                    dongButton.setBackgroundDrawable(drawableBottomC);
                    dragging = true;
                    dragSteps = 0;
                } else if (1 == event.getAction()) {
                    if (dragging == true) {
                        Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                        siButton.setBackgroundDrawable(drawableBottomA);
                        Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                        guButton.setBackgroundDrawable(drawableBottomB);
                        Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                        dongButton.setBackgroundDrawable(drawableBottomC);

                        // Reloads the dongs of the current si and gu, so the next click raises
                        // depth to 3 and goes through the dong branch.
                        depth = 2;
                        reloadDongList();

                        dragging = false;
                        dragSteps = 0;
                        return true;
                    } else {
                        // Depth is at least 2 here, so an abandoned tap always restores the dong
                        // highlight.
                        Drawable drawableBottomA = getResources().getDrawable(R.drawable.search_locationsetting_2top_sang_nn);
                        siButton.setBackgroundDrawable(drawableBottomA);
                        Drawable drawableBottomB = getResources().getDrawable(R.drawable.search_locationsetting_2top_joong_n);
                        guButton.setBackgroundDrawable(drawableBottomB);
                        Drawable drawableBottomC = getResources().getDrawable(R.drawable.search_locationsetting_2top_si_s);
                        dongButton.setBackgroundDrawable(drawableBottomC);

                        dragging = false;
                        dragSteps = 0;
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (dongButton.isPressed()) {
                        dragging = true;
                    } else if (dragSteps < 10) {
                        dragSteps++;
                    } else {
                        dragging = false;
                        dragSteps = 0;
                        return false;
                    }
                } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    dragging = false;
                    dragSteps = 0;
                    return false;
                }
                break;
            }
            default: {
                logger.print("default");
                break;
            }
        }

        // ACTION_DOWN, moves that keep a tap live, and touches on other views all end here with
        // false.
        return false;
    }

}
