/*
 * Watches incoming SMS for the location-alert marker followed by a link. It fetches one line of
 * alert data from that link on a background task, parses it into eleven fields and hands them to
 * ReceiverActivity for storage. onReceive joins the message parts, checks the marker and calls
 * requestAlertData, which starts UrlFetchTask only when a network is connected. onPostExecute
 * slices and splits the line, decodes the text field and launches the activity. The context field
 * set in onReceive is what requestAlertData and onPostExecute use, so it must be set first.
 */
package slink.co.kr.eldalor.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SMSGeoMsgReceiver extends BroadcastReceiver {

	/**
	 * Set on each onReceive and read later by requestAlertData and onPostExecute; it holds the
	 * context of the most recent broadcast.
	 */
	private Context context;

	private String decodeText(String txt) {
		//	서버에서 지정한 제어문을 local로 복귀하기 위한 method
		txt = txt.replace("@10", "'");
		// Uses the same escape table as ReceiverActivity.decodeText: "@10" turns into an
		// apostrophe, "@30" into a newline, and so on.
		txt = txt.replace("@20", "\"");
		txt = txt.replace("@30", "\n");
		txt = txt.replace("@40", "%");
		txt = txt.replace("@50", "+");
		txt = txt.replace("@60", "#");
		txt = txt.replace("@70", "&");
		txt = txt.replace("@80", "<");
		txt = txt.replace("@90", ">");
		//	특수문자는 치환 순서가 중요함
		txt = txt.replace("@11", ";");
		txt = txt.replace("@12", "^");
		txt = txt.replace("@13", "\\");
		txt = txt.replace("@14", "`");
		txt = txt.replace("@15", "|");
		txt = txt.replace("@16", "{");
		txt = txt.replace("@17", "}");

		return txt;
	}


	/**
	 * Runs the network read off the main thread; doInBackground takes the URL as its first
	 * argument, and onPostExecute receives the line that was read.
	 */
	private class UrlFetchTask extends AsyncTask<String, Void, String> {
		private String fetchContent(String url) throws IOException {
			HttpURLConnection conn = null;
			BufferedReader in = null;
			try {
				URL fetchURL = new URL(url);
				//	위치 알림 정보는 S-Link push 서버에서만 읽는다
				if (!"push.mobile-service.example".equals(fetchURL.getHost())) {
					// Any other host yields null, which onPostExecute ignores, so no request is
					// sent.
					return null;
				}

				conn = (HttpURLConnection) fetchURL.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(6000);
				// Sends a POST with no body written; the 3 s connect and 6 s read timeouts bound
				// how long the task can wait.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				// Only the first line of the response is read, so the whole alert record must be
				// on one line; an empty response gives null.
				String result = in.readLine();

				return result;
			} catch (Exception e) {
				Log.e("Geo-Fence$TagReceiver", "+++ Unable to fetch alert data +++", e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				return fetchContent(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty results, such as from a rejected host or a failed fetch, end here with
			// nothing launched.
			if (result != null && result.equals("") != true) {
				Log.i("Geo-Fence$TagReceiver", result);

				//	BODY에서 해당 data를 찾아서 개별로 substring하는 로직
				try {
					//	Intent를 생성해서 ReceiverActivity로 요청을 전달
					String data = result.substring(result.indexOf("geo-fence/#"), result.lastIndexOf(";end"));

					// data runs from the start of "geo-fence/#" up to, but not including, the last
					// ";end"; if either marker is missing, indexOf gives -1, substring throws and
					// the catch below drops the message.
					Log.d("Geo-Fence$TagReceiver", "+++ data : " + data + " +++");

					// Drops everything before the first "S.ID", e.g. "geo-fence/#S.ID=7;S.NUMB=2"
					// becomes "S.ID=7;S.NUMB=2".
					String c_data = data.substring(data.indexOf("S.ID"));

					Log.d("Geo-Fence$TagReceiver", "+++ c_data : " + c_data + " +++");

					String id = null, numb = null, poi = null, tel = null;
					String addr = null, lon = null, lat = null, txt = null;
					String c_txt = null, rad = null, stm = null, etm = null;

					//	';' 단위로 항목을 분리
					String[] arrArg1 = c_data.split(";");
					String strCut = "";
					// Fields are taken by position, not by name: index 0 is the id, 7 the text and
					// 10 the end time. Pieces past index 10 are ignored, and missing ones stay
					// null. A ';' inside the text would shift every later field, which is why it
					// arrives escaped as @11 and is decoded only after splitting.
					for (int i = 0; i < arrArg1.length; i++) {
						// Keeps what follows the first '=', so "S.RAD=500" gives "500"; a piece
						// with no '=' is kept whole, because indexOf returns -1 and the substring
						// starts at 0.
						strCut = arrArg1[i].substring(arrArg1[i].indexOf("=") + 1);
						switch (i) {
							case 0:	//	ID
								id = strCut;
								break;
							case 1:	//	번호
								numb = strCut;
								break;
							case 2:	//	POI
								poi = strCut;
								break;
							case 3:	//	전화 번호
								tel = strCut;
								break;
							case 4:	//	주소
								addr = strCut;
								break;
							case 5:	//	경도
								lon = strCut;
								break;
							case 6:	//	위도
								lat = strCut;
								break;
							case 7:	//	본문
								txt = strCut;
								break;
							case 8:	//	반경
								rad = strCut;
								break;
							case 9:	//	시작 일시
								stm = strCut;
								break;
							case 10:	//	종료 일시
								etm = strCut;
								break;
						}
					}

					Log.d("Geo-Fence$TagReceiver", "+++ ID : " + id + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ NUMB : " + numb + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ POI : " + poi + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ TEL : " + tel + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ ADDR : " + addr + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ LON : " + lon + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ LAT : " + lat + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ TXT : " + txt + " +++");

					// If fewer than eight pieces arrived, txt is null, replace throws, and the
					// catch skips starting the activity.
					c_txt = decodeText(txt);

					Log.d("Geo-Fence$TagReceiver", "+++ C_TXT : " + c_txt + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ RAD : " + rad + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ STM : " + stm + " +++");
					Log.d("Geo-Fence$TagReceiver", "+++ ETM : " + etm + " +++");

					Intent newIntent = new Intent(context, ReceiverActivity.class);

					newIntent.putExtra("ID", id);
					newIntent.putExtra("NUMB", numb);
					newIntent.putExtra("POI", poi);
					newIntent.putExtra("TEL", tel);
					newIntent.putExtra("ADDR", addr);
					newIntent.putExtra("LON", lon);
					newIntent.putExtra("LAT", lat);
					newIntent.putExtra("TXT", c_txt);
					newIntent.putExtra("RAD", rad);
					newIntent.putExtra("STM", stm);
					newIntent.putExtra("ETM", etm);

					// Needed because the context comes from a broadcast, not from an activity.
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(newIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void requestAlertData(String url) {
		ConnectivityManager cmm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNw = cmm.getActiveNetworkInfo();

		// When no connected network exists, the alert is dropped after logging, and nothing
		// retries it.
		if (activeNw != null && activeNw.isConnected()) {
			String urlString = url;    // URL to call
			//	단계 2. URL로부터 태그된 정보 file을 읽어서 분석
			new UrlFetchTask().execute(urlString);
		} else {
			Log.e("Geo-Fence$TagReceiver", "+++ No network connection available. +++");
		}
	}

	@Override
	public void onReceive(Context contxt, Intent intnt) {
		//	generate Context variable
		context = contxt;

		//	Read sms from incomming intent
		Bundle bundle = null;
		if (null != intnt) {
			bundle = intnt.getExtras();
		}
		SmsMessage[] message = null;

		if (intnt.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Log.d("Geo-Fence$TagReceiver", "+++ SMS received +++ : ");
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (null == pdus) {
				return;
			}

			message = new SmsMessage[pdus.length];
			StringBuilder body = new StringBuilder();

			// Multipart messages arrive as several PDUs; their bodies are appended in order, so a
			// link split across parts is still found whole.
			for (int i = 0; i < pdus.length; i++) {
				message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

				String part = message[i].getMessageBody();
				if (part != null) {
					body.append(part);
				}
			}

			//	검색 요청 URL은 SMS Push 문자에 삽입
			String msg = body.toString();

			// Both the marker text and "http" must appear. The link is everything from the first
			// "http" to the end of the message, trimmed, so any text after the link becomes part
			// of it.
			if (msg.contains("[SLink 위치알림]") && msg.indexOf("http") >= 0) {
				//	단계 1. SMS 본문에서 위치 알림 정보 URL을 추출
				String url = msg.substring(msg.indexOf("http")).trim();

				Log.d("Geo-Fence$TagReceiver", "+++ SLink 위치 알림 URL : " + url + " +++");

				//	단계 2. URL로부터 태그된 정보 file을 읽어서 분석
				requestAlertData(url);
			}
		}
	}
}
