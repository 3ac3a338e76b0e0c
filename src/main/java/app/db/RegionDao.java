/*
 * Reads region rows from per-table SQLite files under the app's Data folder. Each call builds its
 * own DbHelper for the table, opens the database, runs the select inside a transaction and closes
 * the helper afterwards. queryRegions copies rows into RegionItem objects and also keeps the last
 * one in lastRegion, while queryAll hands back the open cursor.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import java.util.ArrayList;

public class RegionDao {
	private Context context = null;
	private DebugLog logger = new DebugLog();
	/**
	 * Last row read by queryRegions, or null after a query with no rows; it is shared across
	 * calls, so it reflects only the most recent one.
	 */
	public RegionItem lastRegion = null;

	// 생성자 (인자 : 안드로이드 Context)
	public RegionDao(Context context) {
		this.context = context;
	}

	// tableName 테이블에서 columnName = columnValue 인 행(code, si, gu, dong)을 조회
	public ArrayList<RegionItem> queryRegions(String tableName, String columnName, String columnValue) {
		ArrayList<RegionItem> list = new ArrayList<RegionItem>();
		// Opening the writable database runs DbHelper.onCreate when the file is new, so an unknown
		// table name yields an empty table rather than an error.
		DbHelper helper = new DbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"), tableName);
		SQLiteDatabase db = helper.getWritableDatabase();

		Cursor chatCursor = null;
		try {
			db.beginTransaction();
			// Only the value is bound as a parameter; the table and column names are joined into
			// the SQL text.
			String selectSql = "select * from " + tableName + " where " + columnName + " = ?";
			chatCursor = db.rawQuery(selectSql, new String[] { String.valueOf(columnValue) });
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			// A SQL error returns null, whereas a query that matches nothing returns an empty
			// list.
			return null;
		}
		finally {
			if (db != null)
				db.endTransaction();
			if (chatCursor == null) {
				db.close();
				helper.close();
			}
		}

		if (chatCursor.getCount() != 0) {
			int colIdx_code = chatCursor.getColumnIndex("code");
			int colIdx_si = chatCursor.getColumnIndex("si");
			int colIdx_gu = chatCursor.getColumnIndex("gu");
			int colIdx_dong = chatCursor.getColumnIndex("dong");

			while (chatCursor.moveToNext()) {
				lastRegion = new RegionItem();
				if (!chatCursor.isNull(colIdx_code)) {
					lastRegion.code = chatCursor.getString(colIdx_code);
				}
				if (!chatCursor.isNull(colIdx_si)) {
					lastRegion.si = chatCursor.getString(colIdx_si);
				}
				if (!chatCursor.isNull(colIdx_gu)) {
					lastRegion.gu = chatCursor.getString(colIdx_gu);
				}
				if (!chatCursor.isNull(colIdx_dong)) {
					lastRegion.dong = chatCursor.getString(colIdx_dong);
				}
				list.add(lastRegion);
			}
		}
		else {
			lastRegion = null;
		}

		if (chatCursor != null)
			chatCursor.close();
		if (db != null)
			db.close();
		helper.close();
		return list;
	}
	
	/**
	 * Synchronized on this DAO. Returns the cursor only when it has rows; an empty result or an
	 * error returns null, so callers must close any non-null result themselves.
	 */
	public Cursor queryAll(String tableName) {
		synchronized (this) {
			DbHelper helper = new DbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"), tableName);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor chatCursor = null;
			try {
				db.beginTransaction();
				String selectSql = "select * from " + tableName;
				chatCursor = db.rawQuery(selectSql, null);
				db.setTransactionSuccessful();
			}
			catch (SQLiteException e) {
				logger.print("SQLite selectAll error : " + e.toString());
			}
			finally {
				if (db != null)
					db.endTransaction();
			}

			if (chatCursor == null) {
				db.close();
				helper.close();
				return null;
			}
			
			logger.print("selectAll count : " + chatCursor.getCount());
			Cursor result = null;
			if (chatCursor.getCount() != 0) {
				result = chatCursor;
			}
			else {
				chatCursor.close();
			}
			
			if (db != null)
				db.close();
			helper.close();
			return result;
		}
	}
}
