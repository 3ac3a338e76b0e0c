/*
 * Takes alert fields passed as intent extras, decodes the message text, and stores them as one row
 * in the geofence SQLite table unless a row with the same id already exists. onCreate creates the
 * database helper, reads the extras and calls saveAlert, which first asks isDuplicate and then
 * inserts. A toast reports a duplicate or a successful save. The activity has no interaction of
 * its own: it finishes at the end of onCreate whether or not extras were present.
 */
package slink.co.kr.eldalor.geofence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import co.kr.eldalor.slink.R;

public class ReceiverActivity extends Activity {

	/**
	 * Reassigned by each database method and closed at its end, so no connection stays open
	 * between calls.
	 */
	private SQLiteDatabase db;
	private GeoFenceDbHelper dbHelper;
	private Handler handler = new Handler();

	private void showToast(final String msg) {
		Toast.makeText(ReceiverActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	//	서버에서 지정한 제어문을 local로 복귀하기 위한 method
	private String decodeText(String txt) {
		// Maps each server escape code back to its character, e.g. "@20Hi@20@30" becomes Hi in
		// double quotes followed by a newline. txt must be non-null, since replace is called on it
		// directly.
		txt = txt.replace("@10", "'");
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

	//	전달받은 위치 알림 정보를 SQLite DB에 저장한다.
	private void saveAlert(String id, String numb, String poi, String tel, String addr, String lon, String lat, String txt, String rad, String stm, String etm) {
		//	동일한 id가 이미 저장되어 있는지 확인
		if (isDuplicate(id)) {
			// A repeated id stores nothing; only this toast is shown.
			showToast("동일한 위치 알림 정보가 이미 저장되었습니다.");
		} else {
			try {
				db = dbHelper.getWritableDatabase();

				ContentValues values = new ContentValues();

				// Keys are upper-case while the table declares lower-case columns; SQLite matches
				// column names case-insensitively, so these land in id, numb and the rest.
				values.put("ID", id);
				values.put("NUMB", numb);
				values.put("POI", poi);
				values.put("TEL", tel);
				values.put("ADDR", addr);
				values.put("LON", lon);
				values.put("LAT", lat);
				values.put("TXT", txt);
				values.put("RAD", rad);
				values.put("STM", stm);
				values.put("ETM", etm);
				// Every new alert starts with show set to 0.
				values.put("SHOW", 0);

				db.insert("data_table", null, values);

				db.close();

				Log.d("Geo-Fence$ReceiverActivity", "+++ Insert db finished +++");
				showToast("위치 알림 정보가 저장되었습니다.");
			} catch (Exception e) {
				// A failed insert is only logged; the user sees no toast.
				Log.e("Geo-Fence$ReceiverActivity", "+++ db insert error ++");
				e.printStackTrace();
			}
		}
	}

	//	이미 저장된 id인지 확인
	private boolean isDuplicate(String id) {
		boolean bExist = false;
		Cursor cursor = null;
		String[] inWhere = {  id	};

		try {
			db = dbHelper.getReadableDatabase();

			// Matches on the text id column, not on the _id autoincrement key.
			cursor = db.query("data_table", null, "id = ?", inWhere, null, null, null);

			Log.d("Geo-Fence$ReceiverActivity", "+++ cursor.getCount() : " + cursor.getCount() + " +++");
			//	데이터가 존재하면 중복으로 판단
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				bExist = true;
				// Column indexes follow the CREATE TABLE order, where index 0 is _id, so 1 is id
				// and 12 is show.
				Log.d("Geo-Fence$ReceiverActivity", "+++ ID : " + cursor.getString(1) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ NUMB : " + cursor.getString(2) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ POI : " + cursor.getString(3) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ TEL : " + cursor.getString(4) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ ADDR : " + cursor.getString(5) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ LON : " + cursor.getString(6) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ LAT : " + cursor.getString(7) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ TXT : " + cursor.getString(8) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ RAD : " + cursor.getString(9) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ STM : " + cursor.getString(10) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ ETM : " + cursor.getString(11) + " +++");
				Log.d("Geo-Fence$ReceiverActivity", "+++ SHOW : " + cursor.getInt(12) + " +++");
				Log.w("Geo-Fence$ReceiverActivity", "+++ There is a duplicated data already : " + id + " +++");
			} else {
				bExist = false;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// A read failure is logged and leaves bExist false, so saveAlert goes on to insert.
			Log.e("Geo-Fence$ReceiverActivity", "+++ db read error ++");
			e.printStackTrace();
		}

		return bExist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		Log.d("Geo-Fence$ReceiverActivity", "+++ ON CREATE +++");
		Bundle getBundle = this.getIntent().getExtras();

		//	Database Helper instance 생성
		dbHelper = new GeoFenceDbHelper(this);

		// The bundle is null when the activity is started without extras; then nothing is stored
		// and the activity just finishes.
		if (getBundle != null) {
			String id = getBundle.getString("ID");
			String numb = getBundle.getString("NUMB");
			String poi = getBundle.getString("POI");
			String tel = getBundle.getString("TEL");
			String addr = getBundle.getString("ADDR");
			String lon = getBundle.getString("LON");
			String lat = getBundle.getString("LAT");
			String txt = getBundle.getString("TXT");
			// Decoding happens before logging and saving, so the stored text holds the restored
			// characters.
			String c_txt = decodeText(txt);
			String rad = getBundle.getString("RAD");
			String stm = getBundle.getString("STM");
			String etm = getBundle.getString("ETM");

			Log.d("Geo-Fence$ReceiverActivity", "+++ ID : " + id + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ NUMB : " + numb + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ POI : " + poi + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ TEL : " + tel + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ ADDR : " + addr + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ LON : " + lon + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ LAT : " + lat + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ TXT : " + txt + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ C_TXT : " + c_txt + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ RAD : " + rad + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ STM : " + stm + " +++");
			Log.d("Geo-Fence$ReceiverActivity", "+++ ETM : " + etm + " +++");

			saveAlert(id, numb, poi, tel, addr, lon, lat, c_txt, rad, stm, etm);
		}

		// Reached on every path, so the activity closes right after saving or skipping.
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.d("Geo-Fence$ReceiverActivity", "+++ ON DESTROY +++");

		super.onDestroy();
	}
}
