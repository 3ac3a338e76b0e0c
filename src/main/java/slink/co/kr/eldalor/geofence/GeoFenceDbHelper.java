package slink.co.kr.eldalor.geofence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GeoFenceDbHelper extends SQLiteOpenHelper {

	//	Tag Data를 저장하기 위한 Helper class
	public GeoFenceDbHelper(Context context) {
		super(context, "geofencedb", null, 6);
	}

	//	테이블 생성문 작성
	//	_id는 DB의 자동 인덱스 번호
	//	id는 지정 번호
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE data_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,id text,numb text,poi text,addr text,tel text,lon text,lat text,txt text,rad text,stm text,etm text,show INTEGER);");
	}

	// version 변경시 테이블을 다시 재설정함. 주의
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Geo-Fence$DBHelper", "Version mismatch :" + oldVersion + "to" + newVersion);

		try {
			db.execSQL("DROP TABLE data_table");
		} catch (Exception e) {
			e.printStackTrace();
		}

		onCreate(db);
	}
}
