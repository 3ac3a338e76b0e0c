/*
 * Shows a settings screen whose rows toggle stored options: player execute, tethering, auto start,
 * and a two-way mode switch kept as the NotWifi value 1 or 2. onCreate binds the views, sets the
 * labels and hides rows by country, and wires the click listeners. It then queues a message so
 * that loadPreference paints the current stored state after onCreate returns. Each click handler
 * writes the new value to SlinkPreferences and swaps the row's icon in the same step, so the
 * screen and the store stay in step. Most views sit in static fields shared through the static
 * instance, and onDestroy clears them only when the destroyed activity is still that instance.
 */
package co.kr.eldalor.dialog.portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.InAppCheckPopup;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import java.util.StringTokenizer;

public class OptionMainAlertDlg_High extends Activity {

   private boolean isTetheringEnabled;
   private TextView updateButton1TextView;   
   private TextView updateButton2TextView;   

   /**
    * Set to the running activity in onCreate and cleared in onDestroy. onCreate reaches the
    * handler through it, so it must be assigned before the message is sent.
    */
   public static OptionMainAlertDlg_High instance = null;

	private SlinkPreferences prefs = null;
	private Context context;
	private DebugLog logger;
   /**
    * Holds prefs.isPlayerExecute(). loadPreference reads it to pick the player-execute checkbox
    * icon.
    */
   private boolean isAutoUpdateEnabled;
   private boolean isAutoStartEnabled;

	private String language;

	/**
	 * initViews writes these static view fields and onDestroy nulls them. The listeners and
	 * loadPreference reach the views only through them.
	 */
	private static ImageButton backButton;
	private Drawable drawable;

	private static LinearLayout autoStartOptionLayout;
   private static LinearLayout autoStartLayout;
   private static ImageView autoStartButton;
	private TextView text20View;
	private TextView text21View;
	private TextView text22View;
	private TextView text29View;
	private TextView text30View;
	private TextView text31View;
	private TextView text32View;
	private TextView text33View;
	private TextView text34View;
	private TextView text35View;
	private TextView text36View;
	private TextView text37View;
	private TextView text1View;   

	private LinearLayout line10Layout;
	private LinearLayout line11Layout;
	private LinearLayout line18Layout;
	private LinearLayout line19Layout;
   private static LinearLayout inAppCheckLayout;
   
   private static LinearLayout playerExecuteLayout;
   private static ImageView playerExecuteButton;

	private static LinearLayout tetheringOptionLayout;
   private static LinearLayout tetheringLayout;
	private static ImageView tetheringButton;

	private  static LinearLayout updateLayout;
	private  static ImageView updateButton1;
	private  static ImageView updateButton2;
   private static TextView updateButton1Text;   
   private static TextView updateButton2Text;   
	/**
	 * Last value read from prefs.getNotWifi(). Only 1 selects the first look; every other value
	 * selects the second.
	 */
	private int mode;

	/**
	 * Runs on the main looper, so loadPreference can touch views. Every message triggers a full
	 * repaint from preferences, whatever its what value.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			loadPreference();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionmaindialog_high);
		instance = this;
		context = this;

		logger = new DebugLog();

		prefs = new SlinkPreferences(this);
		language = getResources().getConfiguration().locale.getLanguage();

		initViews();

		setupListeners();

		  // The check always passes here because instance was set above. The message is queued
		  // rather than run inline, so the repaint happens after onCreate returns, with views and
		  // listeners already in place.
		  if(OptionMainAlertDlg_High.instance != null )
		  {
		     Message msg;
		     msg = Message.obtain();
		     msg.what = 1;
		     OptionMainAlertDlg_High.instance.handler.sendMessage(msg);
		  }
	}

	/**
	 * Looks up every view this screen uses. It must run before setupListeners and loadPreference,
	 * which dereference the static fields filled here.
	 */
	private void initViews()
	{
	   inAppCheckLayout = (LinearLayout) findViewById(R.id.high_inappcheck);

	   playerExecuteLayout = (LinearLayout) findViewById(R.id.player_execute);
		playerExecuteButton = (ImageView) findViewById(R.id.player_execute_btn1);

		tetheringOptionLayout = (LinearLayout) findViewById(R.id.high_option_tethering_layout);
      tetheringLayout = (LinearLayout) findViewById(R.id.tethering_layout);
		tetheringButton = (ImageView) findViewById(R.id.tethering_btn1);

		updateLayout = (LinearLayout) findViewById(R.id.update_layout);

		updateButton1 = (ImageView) findViewById(R.id.update_btn1);
		updateButton2 = (ImageView) findViewById(R.id.update_btn2);
		updateButton1Text = (TextView) findViewById(R.id.update_btn1_txt);
		updateButton2Text = (TextView) findViewById(R.id.update_btn2_txt);

		backButton = (ImageButton) findViewById(R.id.page_back_high_portrait);

		autoStartOptionLayout = (LinearLayout) findViewById(R.id.high_option_auto_start);
      autoStartLayout = (LinearLayout) findViewById(R.id.auto_start_layout);
		autoStartButton = (ImageView) findViewById(R.id.auto_start_btn);
		
		text20View = (TextView)findViewById(R.id.text20);
		text21View = (TextView)findViewById(R.id.text21);
		text22View = (TextView)findViewById(R.id.text22);
		
		text29View= (TextView)findViewById(R.id.text29);
		text30View= (TextView)findViewById(R.id.text30);
		text31View= (TextView)findViewById(R.id.text31);
		text32View= (TextView)findViewById(R.id.text32);
		text33View= (TextView)findViewById(R.id.text33);
		text34View= (TextView)findViewById(R.id.text34);
		text35View= (TextView)findViewById(R.id.text35);
		text36View= (TextView)findViewById(R.id.text36);
		text37View= (TextView)findViewById(R.id.text37);
		text1View = (TextView)findViewById(R.id.text1); 
		updateButton1TextView = (TextView)findViewById(R.id.update_btn1_txt);   
		updateButton2TextView = (TextView)findViewById(R.id.update_btn2_txt);      

		line10Layout = (LinearLayout) findViewById(R.id.line10);
		line11Layout = (LinearLayout) findViewById(R.id.line11);
		LinearLayout line16Layout = (LinearLayout) findViewById(R.id.line16);
		line18Layout = (LinearLayout) findViewById(R.id.line18);
		line19Layout = (LinearLayout) findViewById(R.id.line19);
		
		// Both branches set the same string resources. Only the non-Korea branch also hides the
		// divider lines, several labels, the tethering row, the mode switch and the player-execute
		// row.
		if(SlinkFlags.country == SlinkFlags.KOREA)
      {
        text20View.setText(R.string.slink_option19);
        text21View.setText(R.string.slink_option20);
        text22View.setText(R.string.slink_option21);
         
        text29View.setText(R.string.slink_option28);
        text30View.setText(R.string.slink_option29);
        text31View.setText(R.string.slink_option30);
        text32View.setText(R.string.slink_option31);
        text33View.setText(R.string.slink_option32);
        text34View.setText(R.string.slink_option33);
        text35View.setText(R.string.slink_option38);
        text36View.setText(R.string.slink_option39);
        text37View.setText(R.string.slink_option40);
        text1View.setText(R.string.slink_option41);
        updateButton1TextView.setText(R.string.slink_option44);
        updateButton2TextView.setText(R.string.slink_option45);
      }
		else
      {
         text20View.setText(R.string.slink_option19);
         text21View.setText(R.string.slink_option20);
         text22View.setText(R.string.slink_option21);
          
         text29View.setText(R.string.slink_option28);
         text30View.setText(R.string.slink_option29);
         text31View.setText(R.string.slink_option30);
         text32View.setText(R.string.slink_option31);
         text33View.setText(R.string.slink_option32);
         text34View.setText(R.string.slink_option33);
         text35View.setText(R.string.slink_option38);
         text36View.setText(R.string.slink_option39);
         text37View.setText(R.string.slink_option40);
         text1View.setText(R.string.slink_option41);
         updateButton1TextView.setText(R.string.slink_option44);
         updateButton2TextView.setText(R.string.slink_option45);
        
			
			line10Layout.setVisibility(View.GONE);
			line11Layout.setVisibility(View.GONE);
			line18Layout.setVisibility(View.GONE);
			line19Layout.setVisibility(View.GONE);
			text20View.setVisibility(View.GONE);
			text32View.setVisibility(View.GONE);
			text33View.setVisibility(View.GONE);
			text34View.setVisibility(View.GONE);
			text35View.setVisibility(View.GONE);
			text36View.setVisibility(View.GONE);
			text37View.setVisibility(View.GONE);
			tetheringLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
			playerExecuteLayout.setVisibility(View.GONE);
      }
	
		// For any device language other than Korean, two labels drop to 11sp.
		if(!language.equals("ko"))
		{
			text34View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			text37View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		}

      // These outer containers are forced visible in every country. Outside Korea only the inner
      // tethering row is hidden, so the auto-start row stays reachable.
      tetheringOptionLayout.setVisibility(View.VISIBLE);
      autoStartOptionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads all stored options and repaints the rows. It only changes views and never writes
	 * preferences.
	 */
	private void loadPreference() {
		logger.print("loadPreference");

		mode = prefs.getNotWifi();

		isAutoUpdateEnabled = prefs.isPlayerExecute();
		isTetheringEnabled = prefs.isTethering();
		isAutoStartEnabled = prefs.isAutoStart();
		
		// The in-app check row appears only when the stored pass value is 0 or 1 and the media
		// service flag is set. For example, pass 2 hides the row even with the media service on.
		if( (prefs.getInAppPass() == 0 || prefs.getInAppPass() == 1) && prefs.isMediaService())
		{
		   inAppCheckLayout.setVisibility(View.VISIBLE);
		}
		else
		{
		   inAppCheckLayout.setVisibility(View.GONE);
		}

		// Mode 1 uses the variant-2 drawables, with white text on the first button and red text on
		// the second. Any other value, including 2 or 0, uses the plain drawables with the colors
		// swapped.
		if (mode == 1)
		{
		   this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_navi2);
         updateButton1.setBackgroundDrawable(this.drawable);
         
         this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_phon2);
         updateButton2.setBackgroundDrawable(this.drawable);
         
		   updateButton1Text.setTextColor(Color.WHITE);
		   updateButton2Text.setTextColor(Color.rgb(193, 39, 45));
		}
		else
		{
		   this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_navi);
         updateButton1.setBackgroundDrawable(this.drawable);
         
         this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_phon);
         updateButton2.setBackgroundDrawable(this.drawable);
         
		  updateButton1Text.setTextColor(Color.rgb(193, 39, 45));
		  updateButton2Text.setTextColor(Color.WHITE);
		}
		// Checkbox icons come from shared static drawables on SmartSearchMainActivity. Only the
		// selected/normal choice differs per row.
		if (isAutoUpdateEnabled) {
		   playerExecuteButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		} else {
		   playerExecuteButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}
		if (isTetheringEnabled) {
		   tetheringButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		} else {
		   tetheringButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}
		if(!isAutoStartEnabled)
		{
		   autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
		}
		else
		{
		   autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
		}
	}

	/**
	 * Flips the stored mode between 1 and 2 and paints the matching look in one step. It reads the
	 * preference, not the mode field. Trace: stored 2 is painted as mode 1 and 1 is stored; stored
	 * 1, or any other value such as 0, is painted as mode 2 and 2 is stored.
	 */
	private void switchMode() {
		if (prefs.getNotWifi() == 2) {
		   this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_navi2);
         updateButton1.setBackgroundDrawable(this.drawable);
         
         this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_phon2);
         updateButton2.setBackgroundDrawable(this.drawable);
         
		   updateButton1Text.setTextColor(Color.WHITE);
		   updateButton2Text.setTextColor(Color.rgb(193, 39, 45));
			prefs.setNotWifi(1);
		} else {
		   this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_navi);
         updateButton1.setBackgroundDrawable(this.drawable);
         
         this.drawable = this.context.getResources().getDrawable(R.drawable.search_slink_setup_tab_gps_m2_btn_phon);
         updateButton2.setBackgroundDrawable(this.drawable);
         
		  updateButton1Text.setTextColor(Color.rgb(193, 39, 45));
		  updateButton2Text.setTextColor(Color.WHITE);
			prefs.setNotWifi(2);
		}
	}

	/**
	 * Passing 0,0 suppresses the exit animation, so the screen closes without a transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	// Joins the dot-separated parts of a version string into one number, e.g. "1.2.3" -> 123
	public int parseVersion(String fullVersion) {
		// Each token is appended as text before a single parse, so "2.10" gives 210 and "10.1"
		// gives 101. A non-digit token makes parseInt throw NumberFormatException, while null
		// returns 0.
		if (fullVersion != null) {
			int value = 0;
			String token;
			String converted = "";
			StringTokenizer stk = new StringTokenizer(fullVersion, ".");
			while (stk.hasMoreTokens()) {
				token = stk.nextToken();
				converted = converted + token;
			}
			value = Integer.parseInt(converted);
			return value;
		} else
			return 0;
	}

	/**
	 * Must run after initViews, since every listener is attached to a static view found there.
	 */
	@SuppressLint("NewApi")
	public void setupListeners() {
		inAppCheckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, InAppCheckPopup.class));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Toggles from the stored value rather than the on-screen icon, so each tap realigns the
		// icon with the preference.
		playerExecuteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
			   if(!prefs.isPlayerExecute())
			   {
			      playerExecuteButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
			      prefs.setPlayerExecute(true);
			   }
			   else
			   {
			      playerExecuteButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
			      prefs.setPlayerExecute(false);
			   }
			}
		});
		
		tetheringLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// On API 26 and above the tethering row is locked: a toast shows and the
				// preference stays unchanged.
				if (Build.VERSION.SDK_INT >= 26)
            {
               Toast.makeText(OptionMainAlertDlg_High.this, "안드로이드 8.0(오레오)이상에서는 필수 항목입니다. ", Toast.LENGTH_SHORT).show();
               return;
            }
				
				logger.print("####### getIntVersion(m_Pref.getAVN_Version()) : "+parseVersion(prefs.getAvnVersion()));
				// Tethering can be toggled when the joined AVN version number exceeds
				// SocketRegistry.minTetheringAvnVersion, or when the AVN OS is reported as
				// "android". For example, "2.0.1" is compared as 201. Otherwise a toast shows and
				// nothing is stored.
				if (parseVersion(prefs.getAvnVersion()) > SocketRegistry.minTetheringAvnVersion || prefs.getAvnOs().equals("android")) 
				{
				   // 현재버전 업데이트 되어 있음.
				   if(!prefs.isTethering())
				   {
				      tetheringButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
				      prefs.setTethering(true);
				   }
				   else
				   {
				      tetheringButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
				      prefs.setTethering(false);
				   }
				} 
				else 
				{
					Toast.makeText(OptionMainAlertDlg_High.this, "지원하지 않는 AVN 버전입니다. 추후 지원될 예정입니다.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		// All three mode controls call switchMode, so a tap toggles the mode even on the button
		// already shown as selected.
		updateButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode();
			}
		});

		updateButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode();
			}
		});

		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode();
			}
		});

		// Same read-then-flip pattern as the other rows: the stored flag decides both the new icon
		// and the new value.
		autoStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.isAutoStart()) 
				{
				   autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekNormalIcon);
				   prefs.setAutoStart(false);
				} 
				else 
				{
				   autoStartButton.setBackgroundDrawable(SmartSearchMainActivity.cheekSelectedIcon);
				  prefs.setAutoStart(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued repaint message, so loadPreference cannot run on views being torn down.
		handler.removeCallbacksAndMessages(null);
		// Static views are cleared only if no newer instance has replaced this one. A late destroy
		// of an old screen therefore leaves the live screen's views intact.
		if (instance == this) {
			instance = null;
			backButton = null;
			autoStartOptionLayout = null;
			autoStartLayout = null;
			autoStartButton = null;
			inAppCheckLayout = null;
			playerExecuteLayout = null;
			playerExecuteButton = null;
			tetheringOptionLayout = null;
			tetheringLayout = null;
			tetheringButton = null;
			updateLayout = null;
			updateButton1 = null;
			updateButton2 = null;
			updateButton1Text = null;
			updateButton2Text = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.print("OptionMainAlertDlg_High onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
