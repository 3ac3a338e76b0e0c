/*
 * Shows the full text of one of two documents in a WebView, with two tab buttons and a back
 * button. The state extra from the launching intent picks the first document shown. Each tab tap
 * re-reads the network type and calls loadTerm. loadTerm retitles the screen, highlights the
 * chosen tab, and loads either a bundled asset page or, for the service terms when the type is not
 * 3, a remote page.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.NetworkChecker;

public class AccessTermsSubActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton = null;
	private ImageButton termAdsButton = null;
	private ImageButton termContactButton = null;
	private WebView termWebView = null;
	private WebSettings webSettings = null;
	private TextView titleText = null;
	private TextView textView2 = null;
	private TextView textView3 = null;
	private String state = null;
    private Context context = null;
	
	/**
	 * Tells loadTerm which document, title and highlighted tab to show.
	 */
	private enum TermType {
		TERM_OF_SERVICE_ID,
		TERM_OF_USE_ID,
		MAX_LOADING_PAGE_ID
	};

    public AccessTermsSubActivity(){
		
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		boolean isNetworkConnected = false;
		
        super.onCreate(bundle);
        setContentView(R.layout.accessterms_sub_popup);
        
        context = this;
        
		// The launching intent must carry extras with a state string, as AccessTermsActivity
		// supplies.
		state = getIntent().getExtras().getString("state");
		
		termAdsButton = (ImageButton)findViewById(R.id.access_btn1);
        termWebView = (WebView)findViewById(R.id.access_body_web);
		termContactButton = (ImageButton)findViewById(R.id.access_btn2);
		termAdsButton.setOnClickListener(this);
        termContactButton.setOnClickListener(this);
        backButton = (ImageButton)findViewById(R.id.page_back_accessterms);
        backButton.setOnClickListener(this);
        
        // The title set below is overwritten by loadTerm with the label of the chosen tab.
        titleText = (TextView)findViewById(R.id.textview1);
        textView2 = (TextView)findViewById(R.id.textview2);
        textView3 = (TextView)findViewById(R.id.textview3);
        if (SlinkFlags.country == SlinkFlags.KOREA) {
            titleText.setText(R.string.slink_access_terms_sub);
            textView2.setText(R.string.slink_access_terms_sub1);
            textView3.setText(R.string.slink_access_terms_sub2);
        } else {
        	titleText.setText(R.string.slink_access_terms_sub);
            textView2.setText(R.string.slink_access_terms_sub1);
            textView3.setText(R.string.slink_access_terms_sub2);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        termWebView.setWebViewClient(new WebViewClient());
        webSettings = termWebView.getSettings();
        // JavaScript and extra windows are off; LOAD_NO_CACHE skips the cache on every load, and
        // SINGLE_COLUMN with overview mode fits the text to the screen width.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        
        Log.d("tsarms", "networkstatus : " + NetworkChecker.getNetworkType(context));
        
        // Only network type 3 counts as online here; the flag chooses between bundled and remote
        // pages in loadTerm.
        isNetworkConnected = (NetworkChecker.getNetworkType(context) == 3)? true: false;

        // This first load always shows the service terms; the state branch then reloads them for
        // page1 or switches to the use terms for page2, and any other state keeps the service
        // terms.
        loadTerm(isNetworkConnected, TermType.TERM_OF_SERVICE_ID);

        if (state.equals("page1")) {
        	isNetworkConnected = (NetworkChecker.getNetworkType(context) == 3)? true: false;
        	loadTerm(isNetworkConnected, TermType.TERM_OF_SERVICE_ID);
        } else if (state.equals("page2")) {
        	isNetworkConnected = (NetworkChecker.getNetworkType(context) == 3)? true: false;
        	loadTerm(isNetworkConnected, TermType.TERM_OF_USE_ID);
        }
    }

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);		
	}

	/**
	 * Title and tab colours change before loadUrl is called, so the highlight follows the
	 * requested type even while the page is still loading.
	 */
	private void loadTerm(boolean online, TermType type) {
		if (type == TermType.TERM_OF_SERVICE_ID) {
			titleText.setText(R.string.slink_access_terms_sub1);
			
			termAdsButton.setBackgroundColor(getResources().getColor(R.color.access_sel));
			termContactButton.setBackgroundColor(getResources().getColor(R.color.access_nor));
		} else {
			titleText.setText(R.string.slink_access_terms_sub2);
            
			termAdsButton.setBackgroundColor(getResources().getColor(R.color.access_nor));
			termContactButton.setBackgroundColor(getResources().getColor(R.color.access_sel));
		}
    
		// network type 3 shows the bundled pages, any other type the remote terms of service
		if (online) {
			if (type == TermType.TERM_OF_SERVICE_ID) {
				termWebView.loadUrl("file:///android_asset/termofservice.html");
			} else if (type == TermType.TERM_OF_USE_ID) {
				termWebView.loadUrl("file:///android_asset/termofuse.html");
			}
		} else {
			if (type == TermType.TERM_OF_SERVICE_ID) {
				termWebView.loadUrl("https://docs.example/termofservice.html");
			} else if (type == TermType.TERM_OF_USE_ID) {
				termWebView.loadUrl("file:///android_asset/termofuse.html");
			}
		}
	}

	@Override
    public void onClick(View button) {
		boolean isNetworkConnected = false;
		
        switch (button.getId()) {
			// The network type is sampled again on each tap, so a change in connectivity can pick
			// a different source on the next tap.
			case R.id.access_btn1:
				isNetworkConnected = (NetworkChecker.getNetworkType(context) == 3)? true: false;
				loadTerm(isNetworkConnected, TermType.TERM_OF_SERVICE_ID);

				break;
	            
			case R.id.access_btn2:
				isNetworkConnected = (NetworkChecker.getNetworkType(context) == 3)? true: false;
				loadTerm(isNetworkConnected, TermType.TERM_OF_USE_ID);
            
				break;
        
			case R.id.page_back_accessterms:
				// Closes via the overridden finish(), so there is no exit animation.
				finish();
				break;
        }
    }
}
