/*
 * Builds an authentication query from the package name, hash key and device and version details
 * joined by "@", then starts AuthTask only when a connected network is active. AuthTask POSTs the
 * query, reads one response line and turns it into an AuthCallback result in onPostExecute.
 * Failures arrive as paired codes: "-1" for no network or a failed request, "-3" when no line came
 * back, "-2" for a reply of "0", and "0" for an empty line. Any other line is passed on whole,
 * with the text after its last "/" as the version.
 */
package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import co.kr.eldalor.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AuthChecker
{
	Context context;
	private DebugLog logger;
	AuthCallback listener;

	public AuthChecker(Context context, AuthCallback listener)
	{
		this.context = context;
		this.listener = listener;

		logger = new DebugLog();
	}

	/**
	 * The values are appended as given, in argument order, and the version gets a "v" prefix, so
	 * "1.2" is sent as "v1.2".
	 */
	public void requestAuth(String packageNm, String hashKey, String mdn, String imsi,
			String imei, String phoneModel, String version, String androidVersion)
	{
		String urlStr = null;


		try
		{
			// authInfo=AUTH@Package@Mdn@IMSI@IMEI@PHONE_MODEL@APP_VERSION@ANDROID_VERSION

			urlStr = "https://auth.service.example/authentication/auth.aspx?authInfo=";
			urlStr += packageNm + "@";
			urlStr += hashKey + "@";
			urlStr += mdn + "@";
			urlStr += imsi + "@";
			urlStr += imei + "@";
			urlStr += phoneModel + "@";
			urlStr += "v" + version + "@";
			urlStr += androidVersion;

			logger.print("stringUrl : " + urlStr);


			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// Without a connected network the task never starts, and the listener gets "-1" right
			// away on the calling thread.
			if (networkInfo != null && networkInfo.isConnected())
			{
				new AuthTask().execute(urlStr);
			} else
			{
				// 네트워크에 접속할 수 없음
				logger.print("DownloadURL +++ No network connection available. +++");
				
				listener.onResult("-1", "-1");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class AuthTask extends AsyncTask<String, Void, String>
	{
		private String readResponse(String urlStr) throws IOException
		{
			String result = null;
			HttpURLConnection c = null;
			BufferedReader br = null;

			try
			{
				URL url = new URL(urlStr);

				c = (HttpURLConnection) url.openConnection();
				// Connect timeout is 3 s and read timeout is 6 s, so a slow server ends up in the
				// catch below as "-1".
				c.setConnectTimeout(3000);
				c.setReadTimeout(6000);
				c.setDoOutput(true);
				c.setRequestMethod("POST");

				br = new BufferedReader(new InputStreamReader(
						c.getInputStream(), "UTF-8"));
				// Only the first line of the body is kept; an empty body makes readLine return
				// null, which onPostExecute reports as "-3".
				result = br.readLine();
			} catch (Exception e)
			{
				e.printStackTrace();
				// Any failure while connecting or reading is replaced by "-1", so onPostExecute
				// reports it as "-1", "-1".
				result = "-1";
			} finally
			{
				if (br != null)
				{
					try
					{
						br.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (c != null)
					c.disconnect();
			}

			return result;
		}

		@Override
		protected String doInBackground(String... urls)
		{
			try
			{
				return readResponse(urls[0]);
			} catch (IOException e)
			{
				// This listener call runs on the worker thread, and the message returned below
				// also reaches onPostExecute as an ordinary result.
				listener.onResult("-2", "-2");
				
				logger.print("Unable to retrieve web page. URL may be invalid.");
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result)
		{
			logger.print("onPostExecute : " + result);
			
			if (result == null)
			{
				// 응답 없음
				listener.onResult("-3", "-3");
			} else if (result.equals("0"))
			{
				listener.onResult("-2", "-2");
			} else if (result == null || result.equals("") || result.equals("-1"))
			{
				if (result.equals("-1"))
					listener.onResult("-1", "-1");
				else if (result.equals(""))
					listener.onResult("0", "0");
			} else
			{
				logger.print("result : " + result);
				// Takes the text after the last "/", for example "files/app/3.4" gives "3.4"; with
				// no "/", lastIndexOf gives -1, so the whole line is used.
				String version = result.substring(result.lastIndexOf("/")
						+ 1, result.length());
				
				listener.onResult(result, version);
			}
			
			// Cancels the task after the result has been delivered.
			this.cancel(true);
		}
	}

	// ------------------------------------------------------------------------------------------------- 인증 결과 리스너
	public abstract static class AuthCallback
	{
		/**
		 * On success filePath holds the whole response line and version its part after the last
		 * "/"; on failure both hold the same code.
		 */
		public abstract void onResult(String filePath, String version);
	}



}
