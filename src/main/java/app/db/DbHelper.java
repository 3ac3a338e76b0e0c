/*
 * Opens one SQLite file per table and creates a four-column text table (code, si, gu, dong) in it,
 * dropping and recreating it on upgrade.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.kr.eldalor.util.DebugLog;

public class DbHelper extends SQLiteOpenHelper {
	// onCreate를 위해 테이블 이름을 멤버변수로 갖음.
	private String tableName = null;
	private DebugLog logger = new DebugLog();

	public DbHelper(Context context, String path, String table) {
		// The file name joins path, table and ".db", so path "/a/Data/" and table "seoul" give
		// "/a/Data/seoul.db" at version 1.
		super(context, path + table + ".db", null, 1);
		tableName = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger = new DebugLog();
		logger.print("onCreate DBName : " + tableName);
		db.execSQL("create table if not exists " + tableName + "(code text ,si text ,gu text ,dong text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + tableName);
		onCreate(db);
	}
}
