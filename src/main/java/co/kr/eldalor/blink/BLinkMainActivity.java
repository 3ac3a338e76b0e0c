/*
 * Runs the entry screen, which sends taps to a settings screen, a blackbox media list, a
 * voice-command screen or a help web view, and reads aloud text that arrives by broadcast.
 * onCreate sets up the preferences wrapper, the TextToSpeech engine and the broadcast receiver,
 * then binds the views, and onDestroy unregisters the receiver and shuts the engine down. Two
 * inputs decide what the voice tile does and which icon it shows: the static connected flag,
 * written from outside through setConnected, and the "VoiceCMDSelector" default preference. Media
 * addresses are built from the host of SocketRegistry's sub socket, port 8008 and a path.
 */
package co.kr.eldalor.blink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.avn.protocol.SocketRegistry;
import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class BLinkMainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, TextToSpeech.OnInitListener {
    private static final String TAG = BLinkMainActivity.class.getSimpleName();

    /**
     * Public static flag that onCreate sets to true; nothing in this class sets it back.
     */
    public static boolean isRunning = false;

    private ImageButton backButton = null;
    private ImageButton helpButton = null;

    /**
     * Static, so it is shared by every instance and outlives the activity; it is written through
     * setConnected and read by getWebAddress and onVoiceLayoutClick.
     */
    private static boolean connected = false;
    private LinearLayout voiceLayout;

    private TextToSpeech tts;
    private Context context;
    private SlinkPreferences connector = null;
    Handler handler = new Handler();

    public static void setConnected(boolean state){
        connected = state;
    }

    //TTS Start
    @SuppressLint("NewApi")
    private void speakOut(String data) {
        // Speaks on the alarm stream, so alarm volume applies, and QUEUE_FLUSH drops anything
        // still queued; nothing happens when data is null or the engine was never created.
        Log.d(TAG, "+++ speakOut data : "+data+" +++");
        if(data!=null && tts!=null){
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SMS_MSG");
            // "..." is replaced before "..", so "a...b" becomes "a?b" and not "a?.b"; dashes also
            // become "?", and semicolons and slashes are removed.
            tts.speak(data.replace("...", "?")
                    .replace("-", "?")
                    .replace("..", "?")
                    .replace(";", "")
                    .replace("/", ""), TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    @Override
    public void onInit(int status) {
        // Only logs the failure; tts stays non-null, so later speakOut calls still reach it.
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * this activity exists.
     */
    private final BroadcastReceiver ttsReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Bundle bundle = intent != null ? intent.getExtras() : null;
                    Log.d(TAG, "+++ action : " + action + " +++");

                    // Only the speak action is handled, and its "val" string extra goes to
                    // speakOut, which skips null text.
                    if(action.equals("com.eldalor.blinkviewer.TTS_SPEAK_DATA")){
                        String data = bundle.getString("val");
                        Log.d(TAG, "+++ data : " + data + " +++");
                        speakOut(data);
                    }
                }
            };
    //TTS End

    private String fetchHelpUrl() {
        // Posts the body "{}" and returns the "url" field of "Result" only when both the HTTP
        // status and the body's "Code" string are 200; every other outcome returns null.
        String requestURL = "https://api.helpdesk.example/api/update/webpage2";
        String result = null;
        URL url;
        try {
            JSONObject jsonObject = new JSONObject();
            url = new URL(requestURL);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            // A 3 s connect and 5 s read limit bound how long the caller waits for this request.
            httpConn.setConnectTimeout(3000);
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream httpOS = httpConn.getOutputStream();
            httpOS.write(jsonObject.toString().getBytes("UTF-8"));
            httpOS.flush();
            int responseCode = httpConn.getResponseCode();

            // Any status other than 200 skips parsing and leaves result null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                // the response is expected on a single line
                String response = br.readLine();
                JSONObject responseObj = new JSONObject(response);
                String Code = responseObj.getString("Code");
                JSONObject Result = (JSONObject) responseObj.get("Result");
                if (Code.equals("200")) {
                    // optString with a null fallback keeps result null when "url" is absent.
                    result = Result.optString("url",null);
                }
                br.close();
            }

            httpOS.close();
        } catch (Exception e) {
            // Exceptions from networking, JSON parsing or a missing "Code" or "Result" key all end
            // here, and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"+++ ON CREATE +++");

        // Kept so the help button's click handler can build its Intent.
        context = this;
        isRunning = true;

        // The preferences wrapper supplies the connection state that openMediaList checks.
        if(connector==null)
            connector = new SlinkPreferences(this);

        setContentView(R.layout.blink_activity_main);

        // Engine set-up is asynchronous and its result arrives in onInit; speakOut can be called
        // before then.
        tts = new TextToSpeech(this, this);

        IntentFilter filter = new IntentFilter("com.eldalor.blinkviewer.TTS_SPEAK_DATA");
        // Priority 1000 places this receiver early in the order for ordered broadcasts of this
        // action.
        filter.setPriority(1000);
        // Paired with the unregister in onDestroy. Both must stay in these two callbacks or the
        // receiver leaks or unregistering throws. From API 33 the export flag can be passed;
        // RECEIVER_NOT_EXPORTED keeps delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ttsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ttsReceiver, filter);
        }

        bindViews();
    }

    private void bindViews() {
        // Each tile gets a touch listener for its pressed and normal artwork and a click listener
        // for its action.
        backButton = (ImageButton) findViewById(R.id.page_back_blackbox_main);
        backButton.setOnClickListener(this);
        helpButton = (ImageButton) findViewById(R.id.page_help_blackbox_main);
        helpButton.setOnClickListener(this);
        voiceLayout = (LinearLayout) findViewById(R.id.layout_voice);
        voiceLayout.setBackgroundResource(R.drawable.voice_n);
        voiceLayout.setOnTouchListener(this);
        voiceLayout.setOnClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_image);
        layout.setOnTouchListener(this);
        layout.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.layout_movie);
        layout.setOnTouchListener(this);
        layout.setOnClickListener(this);

        ImageView setting = (ImageView) findViewById(R.id.iv_setting);
        setting.setBackgroundResource(R.drawable.setup_n);
        setting.setOnTouchListener(this);
        setting.setOnClickListener(this);
        setting.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Runs on each resume, so a selector changed on the settings screen is reflected on
        // return.
        updateVoiceIcon();

        Log.e(TAG, "onResume >> ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG,"+++ ON DESTROY +++");
        unregisterReceiver(ttsReceiver);
        tts.shutdown();
        super.onDestroy();
    }

    private void updateVoiceIcon() {
        String sel = getVoiceCommandSelector();
        // Only a case-insensitive "blackbox" picks the blackbox icon; any other value, including
        // the default "smartphone", picks the speaker icon.
        if (sel.equalsIgnoreCase("blackbox")) {
            setBlackboxVoiceIcon();
        } else {
            setSpeakerVoiceIcon();
        }
    }

    private String getVoiceCommandSelector() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Falls back to "smartphone" when the preference has never been saved.
        return settings.getString("VoiceCMDSelector", "smartphone");
    }

    private String getWebAddress() {
        String webAddr = null;

        Log.d(TAG, "+++ mCallback is not null +++");
        webAddr = SocketRegistry.getSubSocket().getInetAddress().getHostAddress()+":8008";
        Log.d(TAG, "+++ webAddr : " + webAddr + " +++");

        if (webAddr == null) {
            webAddr = null;
        }

        // The toast shows only when there is no address and the connected flag is also false.
        if(webAddr==null && !connected) {
            showToast("블랙박스 연결이 없습니다.\n연결될 때가지 기다려 주시기 바랍니다.");
        }

        return webAddr;
    }

    private void openMediaList(String last_path) {
        // state 3: blackbox connected
        if(connector.getState()==3) {
            String addr = this.getWebAddress();
            Intent intent = new Intent(this, BLinkMediaListActivity.class);
            // For the event tile the extra becomes "host:8008/movie_event"; the media list treats
            // everything before the first slash as the host.
            intent.putExtra("addr", addr + last_path);
            startActivity(intent);
        } else {
            showToast("블랙박스 연결이 없습니다.\n연결될 때가지 기다려 주시기 바랍니다.");
        }
    }

    public void exit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting : {
                Intent intent = new Intent(this, BLinkSettingActivity.class);
                // NEW_TASK with SINGLE_TOP reuses a settings screen that is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                break;
            }
            case R.id.layout_image: {
                // The image tile opens the event list, and the movie tile below opens the front
                // list.
                openMediaList("/movie_event");
                break;
            }
            case R.id.layout_movie: {
                openMediaList("/movie_front");
                break;
            }
            case R.id.layout_voice:{
                onVoiceLayoutClick();
                break;
            }
            case R.id.page_back_blackbox_main: {
                this.exit();
                break;
            }
            case R.id.page_help_blackbox_main: {
                Intent intent = new Intent(context, BLinkHelpWebView.class);
                // The help URL is fetched here, before the help screen starts, and the extra is
                // null when fetchHelpUrl fails.
                intent.putExtra("webpage_url", fetchHelpUrl());
                startActivity(intent);
            }
        }
    }

    private void onVoiceLayoutClick() {
        // Needs both the static connected flag and a non-null address; otherwise it shows the
        // no-connection toast.
        if( !this.connected || this.getWebAddress() == null ) {
            showToast("블랙박스 연결이 없습니다.\n연결될 때가지 기다려 주시기 바랍니다.");
        } else {
            // In blackbox mode a tap starts nothing; only the smartphone mode opens the
            // voice-command screen.
            if( !getVoiceCommandSelector().equalsIgnoreCase("blackbox") ) {
                startActivityWithFlags(VoiceCommandActivity.class, true);
            }
        }
    }

    private void startActivityWithFlags(Class target_class, boolean startForResult) {
        Intent intent = new Intent(this, target_class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(startForResult) {
            // Request code 1212 identifies this launch to the result callback.
            startActivityForResult(intent, 1212);
        } else {
            startActivity(intent);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN sets the pressed artwork and ACTION_UP restores the normal artwork; every
        // path returns false, so the click listener still runs.
        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            switch( v.getId() ) {
                case R.id.iv_setting : {
                    v.setBackgroundResource(R.drawable.setup_s);
                    break;
                }
                case R.id.layout_image: {
                    v.setBackgroundResource(R.drawable.geo_balloon_btn_sel_bg);
                    break;
                }
                case R.id.layout_movie: {
                    v.setBackgroundResource(R.drawable.geo_balloon_btn_sel_bg);
                    break;
                }
                case R.id.layout_voice:{
                    // The pressed voice icon follows the same selector value as updateVoiceIcon,
                    // so the pressed and normal icons stay a matching pair.
                    if( getVoiceCommandSelector().equalsIgnoreCase("blackbox") ) {
                        v.setBackgroundResource(R.drawable.voice_bb_s);
                    } else {
                        v.setBackgroundResource(R.drawable.voice_sp_s);
                    }
                    break;
                }
                // Views that are not listed are left to their default handling.
                default: {
                    return false;
                }
            }
        } else if( event.getAction() == MotionEvent.ACTION_UP ) {
            switch( v.getId() ) {
                case R.id.iv_setting : {
                    v.setBackgroundResource(R.drawable.setup_n);
                    break;
                }
                case R.id.layout_image: {
                    v.setBackgroundResource(R.drawable.geo_balloon_btn_bg);
                    break;
                }
                case R.id.layout_movie: {
                    v.setBackgroundResource(R.drawable.geo_balloon_btn_bg);
                    break;
                }
                case R.id.layout_voice: {
                    if (getVoiceCommandSelector().equalsIgnoreCase("blackbox")) {
                        v.setBackgroundResource(R.drawable.voice_bb_n);
                    } else {
                        v.setBackgroundResource(R.drawable.voice_sp_n);
                    }
                    break;
                }
                default: {
                    return false;
                }
            }
        } else {
           return false;
        }

        return false;
    }

    private void setBlackboxVoiceIcon() {
        // Normal (not pressed) blackbox artwork; onResume applies it through updateVoiceIcon.
        voiceLayout.setBackgroundResource(R.drawable.voice_bb_n);
    }

    private void setSpeakerVoiceIcon() {
        voiceLayout.setBackgroundResource(R.drawable.voice_sp_n);
    }

}
