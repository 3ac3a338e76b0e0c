package co.kr.eldalor.blink;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.avn.protocol.SocketRegistry;

import co.kr.eldalor.slink.R;

/**
 * 소개
 * 	- 도움말 웹뷰
 */

public class BLinkHelpWebView extends Activity implements OnClickListener {
	private ImageButton closeButton;

	/**
	 * Returning true after loadUrl keeps followed links inside this WebView rather than handing
	 * them to another app.
	 */
	private class HelpWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        
	        return true;
	    }
	}
	
	@Override
	public void finish() {
		super.finish();
		// Zero animations remove the transition on close; back and destroy do the same.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View container) {
		switch (container.getId()) {
		case R.id.webview_close:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		Bundle bundle = this.getIntent().getExtras();
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Alpha 100 of 255 makes the black background about 39% opaque.
		paint.setAlpha(100);
				
		LinearLayout layout = (LinearLayout)findViewById(R.id.webview);
		layout.setBackgroundColor(paint.getColor());
		
		closeButton = (ImageButton)findViewById(R.id.webview_close);
		closeButton.setOnClickListener(this);
		
		WebView webView = (WebView)findViewById(R.id.webview_page);
		webView.setWebViewClient(new HelpWebViewClient());
		
		// The extras URL is loaded when one was passed; otherwise the stored page is loaded.
		// JavaScript is off for either load.
		if (bundle != null && bundle.getString("webpage_url") != null) {
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(false);
			webView.loadUrl(bundle.getString("webpage_url"));
		} else {
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(false);
			webView.loadUrl(SocketRegistry.cachedKey);
		}
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(0, 0);
	}

}
