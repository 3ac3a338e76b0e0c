/*
 * Opens one SQLite file per table, named directory plus table name plus ".db", and creates that
 * table keyed by packageName with contentsName and currentTime text columns.
 */
package app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * A helper class to manage database creation and version management.
 */
public class RecordDbHelper extends SQLiteOpenHelper {
	private String tableName;
	public RecordDbHelper(Context context,String directory, String tableName) {
		// The version is fixed at 1; raising it makes onUpgrade drop the table, losing its rows,
		// and recreate it empty.
		super(context, directory+tableName+".db", null, 1);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("devlog ",tableName);
		db.execSQL("create table if not exists "+tableName
				+"(packageName text primary key "
				+",contentsName text "
				+",currentTime text)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + tableName);
		onCreate(db);
	}
}
