package app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

import java.util.ArrayList;

/**
 * A Data Access Object that works with the record SQLite DBs
 */
public class RecordDao {

  private Context context=null;
  private DebugLog logger;
  public Record lastRecord = null; 

  public RecordDao(Context context) {
    this.context = context;
    logger=new DebugLog();
  }


  

  /**
   * 레코드 추가. 실패하면 0을 반환한다.
   * @param tableName
   * @param uri
   * @param contentsName
   * @param currentTime
   * @return
   */
  public long insert(String tableName,String uri,String contentsName, String currentTime) {
    long value = 0;
	// Each call opens the file for this table under the Data folder, so every table lives in its
	// own database file. The database is closed again before returning.
	String directory=FileMigrator.getFilePath(context,"/files/Data/");
	RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
    SQLiteDatabase db = helper.getWritableDatabase();
    // Create a new map of values, where column names are the keys
    ContentValues values = new ContentValues();
	values.put("packageName", uri);
	values.put("contentsName", contentsName);
	values.put("currentTime", currentTime);

    try {
      // endTransaction in the finally block commits only if setTransactionSuccessful was reached.
      // On an exception the insert is rolled back.
      db.beginTransaction();
      // insertOrThrow returns the new row id. value stays 0 when it throws, for example on a
      // second row with the same packageName, which is the primary key.
      value = db.insertOrThrow(tableName, null, values);
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      // insert failed; 0 is returned
    } finally{
      if (db!=null){
        db.endTransaction();
      }
    }

    if(db != null) {
	    db.close();
    }
    if(helper != null) {
	    helper.close();
    }
    
    return value;
  }

  /**
   * Returns the rows whose packageName equals uri, or null on a query error.
   * @param tableName
   * @param uri
   * @return
   */
  public ArrayList<Record> query(String tableName, String uri) {
    Cursor cursor = null;
    ArrayList<Record> returnList = new ArrayList<Record>();
    SQLiteDatabase db = null;
	  String directory=FileMigrator.getFilePath(context,"/files/Data/");
	  RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
	  db = helper.getWritableDatabase();

	  try {
		  db.beginTransaction();
		  // tableName is joined into the SQL text, so it must be a plain identifier. uri is bound
		  // as a parameter. String.valueOf turns a null uri into the text "null", which then
		  // matches only rows stored with that text.
		  String sql = "select * from "+tableName + " where packageName = ?";
		  cursor = db.rawQuery(sql, new String[] {String.valueOf(uri)});
		  db.setTransactionSuccessful();
	  } catch (SQLException e) {
		  return null;
	  } finally{
		  if (db!=null){
			  db.endTransaction();
		  }
	  }

    // lastRecord ends as the last row read, or null when nothing matched.
    if(cursor.getCount() != 0) {
      int packageNameIdx = cursor.getColumnIndex("packageName");
      int contentsNameIdx = cursor.getColumnIndex("contentsName");
	    int currentTimeIdx = cursor.getColumnIndex("currentTime");
      while(cursor.moveToNext()) {
	      // A new Record is made for each row, so the list entries are distinct objects.
	      lastRecord = new Record();
        if(!cursor.isNull(packageNameIdx)){
	        lastRecord.packageName = cursor.getString(packageNameIdx);
        }
        if(!cursor.isNull(contentsNameIdx)){
	        lastRecord.contentsName = cursor.getString(contentsNameIdx);
        }
	      if(!cursor.isNull(currentTimeIdx)){
		      lastRecord.currentTime = cursor.getString(currentTimeIdx);
	      }
        returnList.add(lastRecord);
      }
    }else lastRecord = null;
    if (cursor!=null){
      cursor.close();
    }
	  if(db != null) {
		  db.close();
	  }
	  if(helper != null) {
		  helper.close();
	  }
    return returnList;

  }

  /**
   * Returns all rows of the table, or null if there are none.
   * @param tableName
   * @return
   */
  public synchronized Cursor selectAll(String tableName) {
    Cursor cursor = null;
    SQLiteDatabase db = null;
	  String directory=FileMigrator.getFilePath(context,"/files/Data/");
	  RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
	  db = helper.getWritableDatabase();

    try {
      db.beginTransaction();
      cursor=db.rawQuery("select * from "+tableName, null);
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      logger.print("SQLite selectAll error : "+e.toString());
    } finally{
      if (db!=null){
        db.endTransaction();
      }
    }
    if (cursor==null){
      return null;
    }else{
      // Null is returned both for a query error and for an empty table.
      logger.print("selectAll count : "+cursor.getCount());
      if(cursor.getCount()==0){
        cursor.close();
        cursor=null;
      }
    }
    if (db!=null){
    	db.close();
    }
	  if(helper != null) {
		  helper.close();
	  }

    return cursor;
  }

	public long updateRecord(String tableName,String uri,String contentsName, String currentTime) {
		long value = 0;
		String directory=FileMigrator.getFilePath(context,"/files/Data/");
		RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// With a null contentsName, values stays empty and currentTime is not written either.
		if(contentsName != null) {
			values.put("contentsName", contentsName);
			values.put("currentTime", currentTime);
		}
		try {
			db.beginTransaction();
			// Returns the number of rows changed. This is at most 1, because packageName is the
			// primary key. It is 0 when no row matches, values is empty, or the update threw an SQLException.
			if(values.size() > 0) {
				value = db.update(tableName, values, "packageName = ? ", new String[] {uri});
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// update failed; 0 is returned
		} finally{
			if (db!=null){
				db.endTransaction();
			}
		}

		if(db != null) {
			db.close();
		}
		if(helper != null) {
			helper.close();
		}

		return value;
	}

	/**
	 * Writes only currentTime for the row whose packageName equals uri. A null currentTime leaves
	 * values empty.
	 */
	public long updateTime(String tableName,String uri, String currentTime) {
		long value = 0;
		String directory=FileMigrator.getFilePath(context,"/files/Data/");
		RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		if(currentTime != null) {
			values.put("currentTime", currentTime);
		}
		try {
			db.beginTransaction();
			if(values.size() > 0) {
				value = db.update(tableName, values, "packageName = ? ", new String[] {uri});
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// update failed; 0 is returned
		} finally{
			if (db!=null){
				db.endTransaction();
			}
		}
		if(db != null) {
			db.close();
		}
		if(helper != null) {
			helper.close();
		}

		return value;
	}

	/**
	 * Writes only contentsName for the matching row. A null contentsName leaves values empty.
	 */
	public long updateContents(String tableName,String uri, String contentsName) {
		long value = 0;
		String directory=FileMigrator.getFilePath(context,"/files/Data/");
		RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		if(contentsName != null) {
			values.put("contentsName", contentsName);
		}
		try {
			db.beginTransaction();
			value = db.update(tableName, values, "packageName = ? ", new String[] {uri});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// update failed; 0 is returned
		} finally{
			if (db!=null){
				db.endTransaction();
			}
		}
		if(db != null) {
			db.close();
		}
		if(helper != null) {
			helper.close();
		}

		return value;
	}

	/**
	 * Same steps as updateTime: currentTime is set on the row whose packageName equals uri.
	 */
	public long updateTimestamp(String tableName,String uri, String currentTime) {
		long value = 0;
		String directory=FileMigrator.getFilePath(context,"/files/Data/");
		RecordDbHelper helper = new RecordDbHelper(context,directory,tableName);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		if(currentTime != null) {
			values.put("currentTime", currentTime);
		}
		try {
			db.beginTransaction();
			value = db.update(tableName, values, "packageName = ? ", new String[] {uri});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// update failed; 0 is returned
		} finally{
			if (db!=null){
				db.endTransaction();
			}
		}
		if(db != null) {
			db.close();
		}
		if(helper != null) {
			helper.close();
		}

		return value;
	}
}
