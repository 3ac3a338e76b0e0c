/*
 * Shows the blackbox's media pages in a WebView, loaded over plain HTTP from the "addr" extra.
 * onCreate takes the part before the first slash as the host and sets the title; for movie
 * addresses it also shows a three-tab menu whose tabs load different paths on that host. While a
 * page loads, the web view stays hidden behind a cancelable progress dialog, and it reappears 100
 * ms after the page finishes. The last path segment of each page that starts decides whether zoom
 * and in-page back navigation are on. Fullscreen video from the page is placed in a black overlay
 * on the window's decor view.
 */
package co.kr.eldalor.blink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.kr.eldalor.slink.R;

public class BLinkMediaListActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = BLinkMediaListActivity.class.getSimpleName();

    /**
     * Static, so it is cleared in onDestroy to drop the view it refers to.
     */
    private static ImageButton backButton = null;

    private LinearLayout realtimeLayout;
    private TextView realtimeTitle;
    private LinearLayout eventLayout;
    private TextView eventTitle;
    private LinearLayout parkingLayout;
    private TextView parkingTitle;

    private ProgressDialog loadingDialog;

    private TextView titleText;

    private WebView webView;
    private String host;
    private boolean zoomable;

    /**
     * Points at the most recently created instance; onDestroy clears it only if it still points at
     * itself, so destroying an older instance does not clear a newer one.
     */
    public static BLinkMediaListActivity instance;

    public BLinkMediaListActivity() {
        new Handler();
    }

    @Override
    protected void onDestroy() {
        // Without this check, a finishing older instance would null out the reference that a newer
        // instance had just set.
        if (instance == this) {
            instance = null;
        }
        backButton = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.blink_activity_media);

        Intent intent = this.getIntent();
        String address = intent.getStringExtra("addr");

        // Keeps everything before the first "/", so "host:8008/movie_front" gives "host:8008"; an
        // address with no slash would make substring throw.
        host = address.substring(0, address.indexOf("/"));

        setupTitleAndMenu(address);
        loadWebPage(address);
    }

    private void setupTitleAndMenu(String address) {
        titleText = (TextView) findViewById(R.id.tv_titlebar_title);

        backButton = (ImageButton) findViewById(R.id.page_back_blackbox_media);
        backButton.setOnClickListener(this);

        LinearLayout videoMenuLv = (LinearLayout) findViewById(R.id.lv_video_menu);
        // "movie_event" is tested first because "movie" alone would also match it; event lists get
        // no tab menu.
        if (address.contains("movie_event")) {
            titleText.setText(R.string.slinl_blackbox_event);
            LinearLayout root = (LinearLayout) findViewById(R.id.lv_root);
            videoMenuLv.setVisibility(View.GONE);
        } else if (address.contains("movie")) {
            titleText.setText(R.string.slinl_blackbox_media);
            videoMenuLv.setVisibility(View.VISIBLE);

            realtimeLayout = (LinearLayout) findViewById(R.id.lv_realtime_video);
            realtimeLayout.setOnClickListener(this);
            realtimeLayout.setOnTouchListener(this);
            realtimeTitle = (TextView) findViewById(R.id.tv_realtime_video_title);
            eventLayout = (LinearLayout) findViewById(R.id.lv_event_video);
            eventLayout.setOnClickListener(this);
            eventLayout.setOnTouchListener(this);
            eventTitle = (TextView) findViewById(R.id.tv_event_video_title);
            parkingLayout = (LinearLayout) findViewById(R.id.lv_parking_video);
            parkingLayout.setOnClickListener(this);
            parkingLayout.setOnTouchListener(this);
            parkingTitle = (TextView) findViewById(R.id.tv_parking_video_title);

            // These goVideoMode calls run before loadWebPage assigns webView, so they only set tab
            // artwork and colours; the dialog and the sub-page load are skipped, and the first
            // page comes from loadWebPage.
            if (address.contains("/movie_event")) {
                goVideoMode(0);
                currentMode = 0;
            } else if (address.contains("/movie_front")) {
                goVideoMode(1);
                currentMode = 1;
            } else if (address.contains("parking")) {
                goVideoMode(2);
                currentMode = 2;
            }
        }
    }

    private void applyZoomForUrl(String url) {
        String lastPointSeparated = url.substring(url.lastIndexOf("/"));
        int last_flag_value = lastPointSeparated.indexOf("movie_event");
        int last_flag_value1 = lastPointSeparated.indexOf("movie");

        Log.d(TAG, "+++ last_flag : " + lastPointSeparated + " +++");
        // "movie_event" contains "movie", so the second index alone settles the outcome; zoomable
        // also controls what the back key does in onKeyDown.
        if ((last_flag_value < 0) && (last_flag_value1 < 0)) {
            zoomable = true;
            enableZoom();
        } else {
            zoomable = false;
            disableZoom();
        }
    }

    private void showLoading() {
        // Indeterminate and cancelable; cancelling closes the whole screen rather than just the
        // dialog.
        loadingDialog = ProgressDialog.show(this, "미디어 리스트", "잠시만 기다려 주세요.", true);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void loadWebPage(String address) {
        if (address == null) return;

        showLoading();

        String addr = address;
        Log.d(TAG, "+++ Gallery addr : " + addr + " +++");

        webView = (android.webkit.WebView) findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Stays hidden until showWebViewTask runs after onPageFinished.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript is off for every page loaded in this view.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("http://" + addr);
        webView.setWebViewClient(new MediaWebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Log.d(TAG, "+++ doUpdateVisitedHistory : " + url + " +++");
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Waits 100 ms after the page finishes before the view is made visible.
                handler.postDelayed(showWebViewTask, 100);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "+++ onPageStarted : " + url + " +++");

                // Runs for every page start, including link taps and redirects, so zoom follows
                // the page being shown.
                applyZoomForUrl(url);

                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d(TAG, "+++ onReceivedTitle : " + title + " +++");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BLinkMediaListActivity.this);
                builder.setTitle(":::BLinkViewer:::");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BLinkMediaListActivity.this);
                builder.setTitle(":::BLinkViewer:::");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view is hosted at a time; a second request is told at once that
                // it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // The current orientation is saved so that onHideCustomView can restore it.
                savedOrientation = BLinkMediaListActivity.this.getRequestedOrientation();
                FrameLayout decor = (FrameLayout) BLinkMediaListActivity.this.getWindow().getDecorView();
                fullscreenContainer = new FullscreenFrame(BLinkMediaListActivity.this);
                // An index of -1 appends the child to the end.
                fullscreenContainer.addView(view, -1);
                decor.addView(fullscreenContainer, -1);
                customView = view;
                customViewCallback = callback;
                BLinkMediaListActivity.this.setRequestedOrientation(savedOrientation);
            }

            @Override
            public void onHideCustomView() {
                if (customView == null)
                    return;

                FrameLayout decor = (FrameLayout) BLinkMediaListActivity.this.getWindow().getDecorView();
                // The overlay is removed from the decor before the callback is told the view is
                // hidden.
                decor.removeView(fullscreenContainer);
                fullscreenContainer = null;
                customView = null;
                customViewCallback.onCustomViewHidden();

                BLinkMediaListActivity.this.setRequestedOrientation(savedOrientation);

            }
        });
    }

    /**
     * Created when the activity is constructed, so it posts to that thread's looper;
     * onPageFinished uses it.
     */
    private Handler handler = new Handler();

    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FullscreenFrame fullscreenContainer;
    private int savedOrientation;
    /**
     * Black full-window container for fullscreen video; onTouchEvent returns true, so touches that
     * reach it are not passed to the views behind it.
     */
    static class FullscreenFrame extends FrameLayout {
        public FullscreenFrame(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Posted by onPageFinished; reveals the web view that loadWebPage and goVideoMode hide.
     */
    private Runnable showWebViewTask = new Runnable() {
        @Override
        public void run() {
            webView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only when the current page's last segment has no "movie"
        // in it; on list pages it falls through to the default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            Log.d(TAG, "+++ g_iscanGoBack : " + zoomable + " +++");

            if (zoomable) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Written only in setupTitleAndMenu; tab clicks do not change it, so reloadCurrentMode returns
     * to the opening tab.
     */
    private int currentMode;

    /**
     * Index 0 loads "/movie_back", 1 loads "/movie_front" and 2 loads "/movie_event"; the chosen
     * tab gets its selected artwork and text at grey 237, the others grey 193, and any other index
     * leaves the tabs and page unchanged.
     */
    private void goVideoMode(int idx) {
        Log.d(TAG, "+++ goVideoMode : " + idx + " +++");

        // The view is hidden and the dialog shown only once loadWebPage has created the web view.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            showLoading();
        }

        Log.d(TAG, "+++ goVideoMode 1 +++");

        switch (idx) {
            case 0: { //실시간
                realtimeLayout.setBackgroundResource(R.drawable.tap_always_s);
                eventLayout.setBackgroundResource(R.drawable.tap_event_n);
                parkingLayout.setBackgroundResource(R.drawable.tap_parking_n);
                realtimeTitle.setTextColor(Color.argb(255, 237, 237, 237));
                eventTitle.setTextColor(Color.argb(255, 193, 193, 193));
                parkingTitle.setTextColor(Color.argb(255, 193, 193, 193));
                loadSubPage("/movie_back");
                break;
            }
            case 1: { //이벤트
                realtimeLayout.setBackgroundResource(R.drawable.tap_always_n);
                eventLayout.setBackgroundResource(R.drawable.tap_event_s);
                parkingLayout.setBackgroundResource(R.drawable.tap_parking_n);
                realtimeTitle.setTextColor(Color.argb(255, 193, 193, 193));
                eventTitle.setTextColor(Color.argb(255, 237, 237, 237));
                parkingTitle.setTextColor(Color.argb(255, 193, 193, 193));
                loadSubPage("/movie_front");
                break;
            }
            case 2: { //주차
                realtimeLayout.setBackgroundResource(R.drawable.tap_always_n);
                eventLayout.setBackgroundResource(R.drawable.tap_event_n);
                parkingLayout.setBackgroundResource(R.drawable.tap_parking_s);
                realtimeTitle.setTextColor(Color.argb(255, 193, 193, 193));
                eventTitle.setTextColor(Color.argb(255, 193, 193, 193));
                parkingTitle.setTextColor(Color.argb(255, 237, 237, 237));
                loadSubPage("/movie_event");
                break;
            }
        }
    }

    private void loadSubPage(String subAddr) {
        if (webView != null) {
            // Needs both the web view and the host from onCreate; otherwise the request is dropped
            // without a message.
            if (host != null) {
                webView.loadUrl("http://" + host + subAddr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab clicks reload the page but leave currentMode as it was.
            case R.id.lv_realtime_video: {
                goVideoMode(0);
                break;
            }
            case R.id.lv_event_video: {
                goVideoMode(1);
                break;
            }
            case R.id.lv_parking_video: {
                goVideoMode(2);
                break;
            }
            case R.id.page_back_blackbox_media: {
                this.finish();
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false on every path, so after ACTION_UP resets the artwork, the click still runs
        // and goVideoMode sets the selected tab's artwork again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.lv_realtime_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_always_s);
                    break;
                }
                case R.id.lv_event_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_event_s);
                    break;
                }
                case R.id.lv_parking_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_parking_s);
                    break;
                }
                default: {
                    return false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.lv_realtime_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_always_n);
                    break;
                }
                case R.id.lv_event_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_event_n);
                    break;
                }
                case R.id.lv_parking_video: {
                    ((LinearLayout) v).setBackgroundResource(R.drawable.tap_parking_n);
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

    private void disableZoom() {
        // Also turns off the wide viewport and overview mode, so list pages are laid out at device
        // width.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
    }

    private void enableZoom() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works without the on-screen zoom buttons, because they are hidden in both
        // modes.
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Every navigation loads inside this same web view instead of leaving the app, and its
     * page-start callback applies the zoom rule.
     */
    private class MediaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Does nothing until the menu views are bound. If setupTitleAndMenu never set a mode,
     * currentMode keeps its default of 0.
     */
    public void reloadCurrentMode() {
        if (realtimeLayout == null) {
            return;
        }
        // goVideoMode hides the page and shows the loading dialog again before it reloads the
        // tab's path.
        goVideoMode(currentMode);
    }
}
