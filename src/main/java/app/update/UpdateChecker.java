/*
 * Runs update-check HTTP requests off the main thread and reports each outcome to a ResultCallback
 * as a pair of strings. downloadFromUrl and the three schedule methods each require an active,
 * connected network and then hand one URL to a fresh DownloadTask; with no network they report
 * ("-1", "-1") at once. The schedule methods post that work to the main looper with zero delay,
 * and scheduleUpdateCheck first stores the product fields its query is built from. DownloadTask
 * sends a bodyless POST, reads the first response line and maps it to callback codes. postJson is
 * separate: it runs on the calling thread and never calls the callback.
 */
package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import co.kr.eldalor.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

	/**
	 * Set by scheduleUpdateCheck and read later by its posted Runnable, so a second call made
	 * before that Runnable runs replaces the values it will use.
	 */
	String productName;
	String productVersion;
	String buildNumber;
	String languageCode;
	String extraInfo;

	Context context;

	private DebugLog logger;

	/**
	 * Receives every outcome; the codes are chosen in DownloadTask.onPostExecute and in the
	 * no-network branches.
	 */
	ResultCallback callback;
	
	public UpdateChecker(Context context, ResultCallback callback){
		this.context = context;
		this.callback = callback;
		logger = new DebugLog();
	}
	
	/**
	 * Checks the network on the calling thread, with no posting; an exception while reading
	 * network state is only printed, and the callback is not called.
	 */
	public void downloadFromUrl(String url){
		try {
			
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			
			// getActiveNetworkInfo returns null when there is no default network, so the null
			// check has to come before isConnected.
			if (networkInfo != null && networkInfo.isConnected()) {
				new DownloadTask().execute(url);
			} else {
				logger.print("DownloadURL +++ No network connection available. +++");
				callback.onResult("-1", "-1");
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks the calling thread for up to 3 s to connect and 6 s per read; the response text is
	 * gathered into sb and left unused, and any exception is printed and swallowed.
	 */
	public void postJson(String targetURL, String param){
		
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.d("ExampleCo", "+++ OK network connection available. +++");
			try {
				
				StringBuilder sb = new StringBuilder();
				
				URL url = new URL(targetURL);
				
				logger.print("###### url : " + targetURL);
				logger.print("###### param : " + param);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				BufferedReader br = null;
				try {

				// A null param sends the POST with no body.
				if (param != null) {
					OutputStream os = conn.getOutputStream();
					try {
					os.write(param.getBytes("utf-8"));
					os.flush();
					} finally {
					os.close();
					}
				}
				
				// On any status other than 200 the error stream is read instead of the input
				// stream.
				if (conn.getResponseCode() == 200) {
					br = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

				} else {
					br = new BufferedReader(new InputStreamReader((conn.getErrorStream()), "UTF-8"));
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				}
				
				} finally {
					conn.disconnect();
					if (br != null) {
						br.close();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("ExampleCo", "+++ No network connection available. +++");
		}
	}

	/**
	 * Stores the five fields before posting, because the Runnable reads them through
	 * UpdateChecker.this when it runs on the main looper.
	 */
	public void scheduleUpdateCheck(String productName, String productVersion,
			String buildNumber, String languageCode, String extraInfo) {

		this.productName = productName;
		this.productVersion = productVersion;
		this.buildNumber = buildNumber;
		this.languageCode = languageCode;
		this.extraInfo = extraInfo;
		
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Stays "0" when the line number is null or when the lookup throws, for example on
				// a permission failure.
				String phoneNumber = "0";
				
				String url = null;
				
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					
					String line1Number = tm.getLine1Number();
					
					// Example: "+821012345678" has 13 characters, substring(3, 13) gives
					// "1012345678", and the result is "01012345678". A number shorter than 10
					// characters makes substring throw, and the catch below then leaves "0".
					if(line1Number != null){
						// "0" followed by the last 10 digits of the line number
						phoneNumber = "0" + line1Number.substring(line1Number.length()-10, line1Number.length());
					}	
				} catch(Exception e){
					e.printStackTrace();
				}
				
				// Joins name, version, build, language, phone and extra with "@" in that order,
				// with no URL encoding; a null field appears as the text "null".
				url = "https://authentication.update-server.example/update/default.aspx?productInfo="
							+ UpdateChecker.this.productName + "@" + UpdateChecker.this.productVersion
							+ "@" + UpdateChecker.this.buildNumber + "@"
							+ UpdateChecker.this.languageCode + "@" + phoneNumber
							+ "@" + UpdateChecker.this.extraInfo;
				
				logger.print("url : " + url);

				ConnectivityManager connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				
				if (networkInfo != null && networkInfo.isConnected()) {
					new DownloadTask().execute(url);
				} else {
					logger.print("DownloadURL +++ No network connection available. +++");
					callback.onResult("-1", "-1");
				}

			}

		}, 0);

	}
	
	public void scheduleFetch(String url){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("JaneDoe", "url : " + url);
				
				ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				
				if (networkInfo != null && networkInfo.isConnected()) {
					new DownloadTask().execute(url);
				} else {
					Log.d("JaneDoe", "DownloadURL +++ No network connection available. +++");
					callback.onResult("-1", "-1");
				}
			}
		}, 0);
	}
	
	public void scheduleDownload(String url){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				logger.print("url : " + url);
				
				ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				
				if (networkInfo != null && networkInfo.isConnected()) {
					new DownloadTask().execute(url);
				} else {
					logger.print("DownloadURL +++ No network connection available. +++");
					callback.onResult("-1", "-1");
				}
			}
		}, 0);
	}
	

	/**
	 * On success, url is the server's first response line and fileName is its last path segment;
	 * in every other case both arguments carry the same code.
	 */
	public abstract static class ResultCallback {
		abstract public void onResult(String url, String fileName);
	}


	/**
	 * An AsyncTask instance can execute only once, so each request creates a new DownloadTask.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Returns the first response line, or null when the body is empty; any exception,
		 * including one thrown by getInputStream, is printed and the method returns "-1".
		 */
		private String requestLine(String urlString) throws IOException {
			
			try{
				URL url = new URL(urlString);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				try {
					String line = reader.readLine();
					return line;
				} finally {
					reader.close();
					conn.disconnect();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			return "-1";
		}
		
		@Override
		protected String doInBackground(String... urls) {

			try {
				return requestLine(urls[0]);
			} catch (IOException e) {
				callback.onResult("-2", "-2");
				logger.print("Unable to retrieve web page. URL may be invalid.");
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			
			// null (empty body) gives "-3", and "0" gives "-2". Any other non-empty value except
			// "-1" counts as a download URL. "-1" is passed on as is, and "" gives "0". The "0"
			// test runs first so that "0" is never treated as a URL.
			if(result == null){
				callback.onResult("-3", "-3");
			} else if (result.equals("0")) {
				callback.onResult("-2", "-2");
			} else if (result != null && !result.equals("") && !result.equals("-1")) {

				logger.print("result :11 " + result);
				
				// Example: "a/b/OS.zip" yields "OS.zip"; a result with no "/" makes lastIndexOf
				// return -1, so the start index is 0 and the whole string becomes the file name.
				String fileName = result.substring(result.lastIndexOf("/") + 1,
						result.length());

				callback.onResult(result, fileName);

				
			} else if (result.equals("-1")){
				callback.onResult("-1", "-1");
			} else if (result.equals("")){
				callback.onResult("0", "0");
			}

			cancel(true);
		}
	}
}
