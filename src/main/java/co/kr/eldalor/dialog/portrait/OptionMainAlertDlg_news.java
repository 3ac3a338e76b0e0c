/*
 * Settings screen for news playback that shows and edits stored preferences: an auto-play choice
 * shown as two mutually exclusive buttons, and three category check rows. onCreate creates the
 * preferences and seeds SlinkController.instance.mUpdateFilesDirStr from the stored category list.
 * It then binds views, attaches listeners and queues a message so applyPreferences paints the
 * stored state after onCreate returns. Each click writes to preferences at once. Auto-play clicks
 * go through toggleTab. Category clicks flip the matching flag, swap the check icon and call
 * updateCategory, which rewrites the comma-separated code list and re-splits it into the
 * controller's array.
 */
package co.kr.eldalor.dialog.portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

public class OptionMainAlertDlg_news extends Activity {

	/**
	 * Most recently created screen. onCreate sets it, and onDestroy clears it only if it still
	 * points to the activity being destroyed, so destroying an older screen does not clear a newer
	 * one.
	 */
	public static OptionMainAlertDlg_news instance = null;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;

	private Drawable tabDrawable;
	private DebugLog log;

	private SlinkPreferences preferences = null;

	/**
	 * Codes for the three category rows, matching the codes the row listeners pass to
	 * updateCategory; categoryChecked holds one in-memory flag per code and is written only by
	 * toggleCategory.
	 */
	private String[] categoryCodes = null;
	private boolean[] categoryChecked = null;

	/**
	 * Static, so they outlive one instance; onDestroy nulls them when the current instance goes
	 * away.
	 */
	private static LinearLayout categoryLayout1, categoryLayout2, categoryLayout3;

	private TextView updateBtn1Text, updateBtn2Text;
	private ImageButton updateBtn1, updateBtn2;
	private ImageView categoryBtn1, categoryBtn2, categoryBtn3;

	/**
	 * Flips the auto-play flag and repaints both buttons to match. Turning it on shows the "2"
	 * drawables with white text on button 1 and red text on button 2; turning it off does the
	 * reverse. It also stores update mode 1 for on and 2 for off, so both settings change together
	 * on a click.
	 */
	private void toggleTab(){

		boolean isNaviVisible = preferences.isNewsAutoPlay();

		if(!isNaviVisible){

			preferences.setNewsAutoPlay(true);

				tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_navi2 );
				this.updateBtn1.setBackgroundDrawable(tabDrawable);

				tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_phon2);
				this.updateBtn2.setBackgroundDrawable(tabDrawable);

				updateBtn1Text.setTextColor(Color.WHITE);
				updateBtn2Text.setTextColor(Color.rgb(193, 39, 45));

			preferences.setUpdateAuto(1);

		}else{

			preferences.setNewsAutoPlay(false);

				tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_navi );
				this.updateBtn1.setBackgroundDrawable(tabDrawable);

				tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_phon);
				this.updateBtn2.setBackgroundDrawable(tabDrawable);

				updateBtn1Text.setTextColor(Color.rgb(193, 39, 45));
				updateBtn2Text.setTextColor(Color.WHITE);

			preferences.setUpdateAuto(2);

		}
	}

	/**
	 * Looks up the views this screen uses; must run after setContentView and before setListeners
	 * and applyPreferences, which dereference these fields.
	 */
	private void bindViews(){

		LinearLayout titlelayout = (LinearLayout)findViewById(R.id.title);

		LinearLayout newsLayout = (LinearLayout)findViewById(R.id.news_auto_layout);

		categoryLayout1 = (LinearLayout)findViewById(R.id.news_category_layout01);
		categoryLayout2 = (LinearLayout)findViewById(R.id.news_category_layout02);
		categoryLayout3 = (LinearLayout)findViewById(R.id.news_category_layout03);

		TextView newslogotitle = (TextView)findViewById(R.id.news_setting_title);

		TextView tv_news_updatetitle = (TextView)findViewById(R.id.title_news_auto);
		TextView tv_news_titletext = (TextView)findViewById(R.id.title_text_news_auto);
		TextView tv_news_text = (TextView)findViewById(R.id.text_news_auto);

		this.updateBtn1 = (ImageButton)findViewById(R.id.news_update_btn1);
		this.updateBtn2 = (ImageButton)findViewById(R.id.news_update_btn2);

		this.updateBtn1Text = (TextView)findViewById(R.id.news_update_btn1_txt);
		this.updateBtn2Text = (TextView)findViewById(R.id.news_update_btn2_txt);

		categoryBtn1 = (ImageView)findViewById(R.id.news_category_btn01);
		categoryBtn2 = (ImageView)findViewById(R.id.news_category_btn02);
		categoryBtn3 = (ImageView)findViewById(R.id.news_category_btn03);

	}

	/**
	 * Paints the stored state. Each category icon is the shared selected or normal icon from
	 * SmartSearchMainActivity, according to its flag, and the auto-play buttons get the same
	 * drawables and colors toggleTab uses. It also rewrites the update mode, 1 when auto-play is
	 * on and 2 when off, so that value follows the auto-play flag each time the screen opens.
	 */
	private void applyPreferences(){

		log.print("loadPreference");

		if(preferences.isNewsCategoryMajor()){
			this.categoryBtn1.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		}else{
			this.categoryBtn1.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}
		if(preferences.isNewsCategoryPolitics()){
			this.categoryBtn2.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		}else{
			this.categoryBtn2.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}
		if(preferences.isNewsCategoryEntertainment()){
			this.categoryBtn3.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		}else{
			this.categoryBtn3.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}

		if(preferences.isNewsAutoPlay()){
			tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_navi2 );
			this.updateBtn1.setBackgroundDrawable(tabDrawable);

			tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_phon2);
			this.updateBtn2.setBackgroundDrawable(tabDrawable);

			updateBtn1Text.setTextColor(Color.WHITE);
			updateBtn2Text.setTextColor(Color.rgb(193, 39, 45));

			preferences.setUpdateAuto(1);
		}else{
			tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_navi );
			this.updateBtn1.setBackgroundDrawable(tabDrawable);

			tabDrawable = context.getResources().getDrawable( R.drawable.search_slink_setup_tab_gps_m2_btn_phon);
			this.updateBtn2.setBackgroundDrawable(tabDrawable);

			updateBtn1Text.setTextColor(Color.rgb(193, 39, 45));
			updateBtn2Text.setTextColor(Color.WHITE);

			preferences.setUpdateAuto(2);
		}
	}

	/**
	 * Bound to the main looper, so applyPreferences touches views on the UI thread whichever
	 * thread sends the message; the message contents are ignored.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			applyPreferences();
		}
	};

	/**
	 * Adds or removes one category code in the stored comma-separated list, then re-splits the
	 * list into SlinkController.instance.mUpdateFilesDirStr. Adding "09" to "01,03" gives
	 * "01,03,09"; adding to an empty list gives just the code, with no leading comma.
	 */
	public void updateCategory(String category, Boolean isChecked) {

		log.print("#### mNewsCategoryName.length : " + SlinkController.instance.mUpdateFilesDirStr.length);
		if(isChecked){
			if(preferences.getNewsCategoryList().equals("") || preferences.getNewsCategoryList().equals(null)){
				preferences.setNewsCategoryList(category);
			}else{
				preferences.setNewsCategoryList(preferences.getNewsCategoryList() + "," + category);
			}
		}else{
			// Removal tries ",code", then "code,", then the bare code, so the code goes whether it
			// sits at the end, the start or alone. Removing "03" from "01,03" leaves "01" at the
			// first step; removing "01" leaves "03" at the second. The codes are digits, so
			// replaceAll's regex matches them literally.
			String strResult = preferences.getNewsCategoryList().replaceAll( "," + category, "" );
			strResult = strResult.replaceAll( category + ",", "" );
			strResult = strResult.replaceAll( category, "" );
			preferences.setNewsCategoryList(strResult);
		}
		// An empty list splits into an array holding one empty string, not an empty array.
		SlinkController.instance.mUpdateFilesDirStr = preferences.getNewsCategoryList().split(",");
		log.print("#### m_Pref.getNewsCategoryList() : " + preferences.getNewsCategoryList());
	}

	@SuppressLint("NewApi")
	public void setListeners() {

		// Button 1 acts only while auto-play is off and button 2 only while it is on, so each
		// button selects one state and tapping the selected one does nothing.
		updateBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!preferences.isNewsAutoPlay()){
					toggleTab();
				}
			}
		});

		updateBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(preferences.isNewsAutoPlay()){
					toggleTab();
				}
			}
		});

		// Row 1 toggles the category behind isNewsCategoryMajor with code "01"; row 2 uses "03"
		// and row 3 uses "09". The icon, flag and code list are updated together.
		categoryLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!preferences.isNewsCategoryMajor()){
					categoryBtn1.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					preferences.setNewsCategoryMajor(true);
					updateCategory("01",true);
				}else{
					categoryBtn1.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					preferences.setNewsCategoryMajor(false);
					updateCategory("01",false);
				}
			}
		});

		categoryLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!preferences.isNewsCategoryPolitics()){
					categoryBtn2.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					preferences.setNewsCategoryPolitics(true);
					updateCategory("03",true);
				}else{
					categoryBtn2.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					preferences.setNewsCategoryPolitics(false);
					updateCategory("03",false);
				}
				// Only row 2 also flips an in-memory flag, the one at index 1.
				toggleCategory(1);
			}
		});

		categoryLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!preferences.isNewsCategoryEntertainment()){
					categoryBtn3.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
					preferences.setNewsCategoryEntertainment(true);
					updateCategory("09",true);
				}else{
					categoryBtn3.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
					preferences.setNewsCategoryEntertainment(false);
					updateCategory("09",false);
				}
			}
		});
	}

	/**
	 * which must be 0 to 2, the length of categoryCodes, or the array access throws.
	 */
	public void toggleCategory(int which){

		categoryChecked[which] = !categoryChecked[which];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionmaindialog_news);

		instance = this;
		context = this;

		log = new DebugLog();

		preferences = new SlinkPreferences(this);
		categoryCodes = new String[] { "01", "03" , "09"};
		categoryChecked = new boolean[categoryCodes.length];

		// Seeds the controller's category array from storage as soon as the screen opens, before
		// any click.
		SlinkController.instance.mUpdateFilesDirStr = preferences.getNewsCategoryList().split(",");

		bindViews();
		setListeners();

		// instance was just set to this, so the check passes and the message goes to this
		// activity's own handler. It is handled on the main thread after onCreate returns, once
		// views and listeners exist.
		if(OptionMainAlertDlg_news.instance!=null){
			Message msg = Message.obtain();
			msg.what = 1;
			OptionMainAlertDlg_news.instance.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance == this){
			instance = null;
			categoryLayout1 = null;
			categoryLayout2 = null;
			categoryLayout3 = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		log.print("OptionMainAlertDlg_High onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
