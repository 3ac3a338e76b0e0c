/*
 * Stores, changes, looks up and deletes place rows (name, address, phone, coordinates, explore and
 * bookmark state, dates, memo, two temp columns and a count) in a SQLite table whose name each
 * method takes as an argument. Most methods open their own connection: they build a PlaceDbHelper
 * from the context, a data directory resolved through FileMigrator and the table name, get a
 * writable database, run their statement inside a transaction, then close the database and the
 * helper, so calls share no open connection. insertIfAbsent and selectAllWith instead work on a
 * database the caller passes in and leave it open. Longitude text is the usual row key; inserts
 * skip a row whose longitude (or name, in insertPlaceByName) already exists, and markExplored
 * picks name or longitude from a flag on SmartSearchMainActivity. Failures are mostly caught and
 * reported through the result (0, -1 or null) rather than thrown.
 */
package app.places.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.FileMigrator;

public class PlaceDatabase {
	/**
	 * Debug logger used by markExplored and the select methods to print counts and errors.
	 */
	private DebugLog logger = new DebugLog();
    /**
     * Set by the constructor; every helper built here uses it both to open the database and to
     * resolve the data directory through FileMigrator.
     */
    private Context context = null;
    /**
     * Holds the record most recently built by findPlace, or an empty one from countWhere; each of
     * those calls replaces it.
     */
    private PlaceRecord place = null;

    /**
     * No database is opened here; each method opens and closes its own connection.
     */
    public PlaceDatabase(Context context) {
    	this.context = context; 
    }
    
    // current time in milliseconds, as text
    private String getCurrentDate() {
    	// getTime gives milliseconds since the epoch; markExplored stores this text in
    	// exploreDate.
    	Date rightNow = new Date( ); 
        return String.valueOf(rightNow.getTime());
    }    
    
	
    /**
     * Adds one place unless a row with the same longitude text already exists; the check and the
     * insert run in one transaction on a fresh connection. Returns the new row ID, -1 when
     * SQLiteDatabase.insert fails internally, or 0 when a matching row was found or a SQLException
     * was thrown. memo, temp1, temp2 and count are not written.
     */
    public long insertPlace(String tableName, String name, String address, String tel, String longitude, String latitude, String explore, String bookmark, String exploreDate, String bookmarkDate){
    	// Each call builds its own helper for this table in the resolved data directory; both it
    	// and the database are closed before returning.
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("address", address);
        contentValues.put("tel", tel);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("explore", explore);
        contentValues.put("bookmark", bookmark);
        contentValues.put("exploreDate", exploreDate);
        contentValues.put("bookmarkDate", bookmarkDate);  
        
        long insert = 0;
        Cursor cr = null;
        
		try{
			db.beginTransaction();	

			// Longitude is bound as a parameter, but tableName is concatenated, so it must be a
			// plain table identifier. Example: if a row already stores longitude "127.0276", a
			// second call with that text finds one row and skips the insert.
			cr = db.rawQuery("select * from " + tableName + " where longitude = ?", new String[]{String.valueOf(longitude)});
			if (cr.getCount()==0) {
				insert = db.insert(tableName, null, contentValues);
				// Only the insert path marks the transaction successful; on the duplicate path
				// endTransaction finishes without a commit, which changes nothing since nothing
				// was written.
				db.setTransactionSuccessful();
			}
		}catch (SQLException e){
		}finally {
			if(db != null){
				// endTransaction commits only if setTransactionSuccessful was reached, otherwise
				// it rolls back, so a SQLException from insert leaves the table unchanged.
				db.endTransaction();
			}
		}
		
		// The cursor is needed only for its row count, so it is closed once the transaction is
		// over; it is still null if rawQuery threw.
		if (cr!=null) cr.close();
		if (db != null) db.close();
		DbHelper.close();
		
        return insert;
    }
    
    /**
     * Same as insertPlace, but the duplicate check compares the name column, so a second place
     * with the same name and different coordinates is not added. Returns the row ID, -1, or 0 for
     * an existing name or a SQLException.
     */
    public long insertPlaceByName(String tableName, String name, String address, String tel, String longitude, String latitude, String explore, String bookmark, String exploreDate, String bookmarkDate){
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("address", address);
        contentValues.put("tel", tel);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("explore", explore);
        contentValues.put("bookmark", bookmark);
        contentValues.put("exploreDate", exploreDate);
        contentValues.put("bookmarkDate", bookmarkDate);  
        
        long insert = 0;
        Cursor cr = null;
        
		try{
			db.beginTransaction();	

			// String.valueOf turns a null name into the text "null", so a null argument matches
			// only rows whose name is that literal text.
			cr = db.rawQuery("select * from " + tableName + " where name = ?", new String[]{String.valueOf(name)});
			if (cr.getCount()==0) {
				insert = db.insert(tableName, null, contentValues);
				db.setTransactionSuccessful();
			}
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
		
		if (cr!=null) cr.close();
		if (db != null) db.close();
		DbHelper.close();
		
        return insert;
    }
    
    /**
     * Variant of insertPlace that runs on a database the caller has already opened and also writes
     * memo, temp1 and temp2. The database is not closed here, so the caller keeps ownership and
     * must close it. Returns the row ID, -1, or 0 for an existing longitude or a SQLException.
     */
    public long insertIfAbsent(SQLiteDatabase db, String tableName, String name, String address, String tel, String longitude, String latitude, String explore, String bookmark, String memo, String exploreDate, String bookmarkDate, String temp1, String temp2){        
    	ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("address", address);
        contentValues.put("tel", tel);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("explore", explore);
        contentValues.put("bookmark", bookmark);
        contentValues.put("memo", memo);
        contentValues.put("exploreDate", exploreDate);
        contentValues.put("bookmarkDate", bookmarkDate); 
        contentValues.put("temp1", temp1); 
        contentValues.put("temp2", temp2); 
        
        long insert = 0;
        
		try{
			db.beginTransaction();	

			Cursor cr = db.rawQuery("select * from " + tableName + " where longitude = ?", new String[]{String.valueOf(longitude)});			
			if ( (cr!=null) && (cr.getCount()==0) ) {
				insert = db.insert(tableName, null, contentValues);
				db.setTransactionSuccessful();
			}
			// Closed inside the try, before endTransaction, since only the count was needed.
			if (cr!=null) cr.close();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
				
        return insert;
    }   
    
    /**
     * Like insertPlace with temp1 and temp2 added; memo is not written. Duplicate check and return
     * values are the same: row ID, -1, or 0.
     */
    public long insertPlaceWithTemp(String tableName, String name, String address, String tel, String longitude, String latitude, String explore, String bookmark, String exploreDate, String bookmarkDate, String temp1, String temp2){
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("address", address);
        contentValues.put("tel", tel);
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("explore", explore);
        contentValues.put("bookmark", bookmark);
        contentValues.put("exploreDate", exploreDate);
        contentValues.put("bookmarkDate", bookmarkDate); 
        contentValues.put("temp1", temp1); 
        contentValues.put("temp2", temp2); 
            
        long insert = 0;
        Cursor cr = null;
        
		try{
			db.beginTransaction();	

			cr = db.rawQuery("select * from " + tableName + " where longitude = ?", new String[]{String.valueOf(longitude)});			
			if (cr.getCount()==0) {
				insert = db.insert(tableName, null, contentValues);
				db.setTransactionSuccessful();
			}
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
		
		if (cr!=null) cr.close();
		if (db != null) db.close();
		DbHelper.close();
        return insert;
    }    

    /**
     * Sets name on every row whose longitude equals the given text and returns how many rows
     * changed; oldName plays no part in the match. If name is null the values are empty, and
     * SQLiteDatabase.update rejects empty values with IllegalArgumentException, which the
     * SQLException handler does not catch.
     */
    public long updateName(String tableName, String oldName, String name, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( name != null )
    		contentValues.put("name", name);
    	     

    	try{
    		db.beginTransaction();	
    		// Example: two rows sharing longitude "127.0276" both get the new name and the method
    		// returns 2.
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		// Reached only when update did not throw; otherwise endTransaction rolls back and 0 is
    		// returned.
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

	/**
	 * Sets address on rows matched by longitude alone and returns the affected row count;
	 * placeName does not take part. A null address leaves the values empty, with the same outcome
	 * as in updateName.
	 */
	public long updateAddress(String tableName, String placeName, String address, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( address != null ) contentValues.put("address", address);


    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

	/**
	 * Sets tel on rows matched by longitude and returns the number changed; a null tel leaves the
	 * values empty, as in updateName.
	 */
	public long updateTel(String tableName, String placeName, String tel, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( tel != null ) contentValues.put("tel", tel);


    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

	/**
	 * Writes only the non-null ones among address, tel, bookmark and bookmarkDate, so a null keeps
	 * that column's stored value; e.g. (null, "555", "2", null) changes only tel and bookmark.
	 * Rows are matched by longitude; name does not take part.
	 */
	public long updateAddressTelBookmark(String tableName, String name, String address, String tel, String bookmark, String bookmarkDate, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( address != null ) contentValues.put("address", address);
    	if( tel != null ) contentValues.put("tel", tel);
    	if( bookmark != null ) contentValues.put("bookmark", bookmark);  
    	if( bookmarkDate != null ) contentValues.put("bookmarkDate", bookmarkDate);  
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

    /**
     * Partial update of address, tel, memo, name and bookmarkDate on rows matched by longitude;
     * null arguments are left out of the values, so those columns keep their stored text. name,
     * not placeName, is what gets written.
     */
    public long updatePlaceDetails(String tableName, String placeName, String address, String tel, String memo, String name, String bookmarkDate, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( address != null ) contentValues.put("address", address);
    	if( tel != null ) contentValues.put("tel", tel);
    	if( memo != null ) contentValues.put("memo", memo);     
    	if( name != null ) contentValues.put("name", name);  
    	if( bookmarkDate != null ) contentValues.put("bookmarkDate", bookmarkDate); 
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }
    
    /**
     * Replaces memo on rows with the given longitude and returns the number changed.
     */
    public long updateMemo(String tableName, String placeName, String memo, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( memo != null )
    		contentValues.put("memo", memo);
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    

    /**
     * Sets explore to explorelevel, stamps exploreDate and sets count: level "1" resets count to
     * 0, any other level stores the current count plus one. explorelevel must not be null, because
     * equals is called on it. Returns the number of rows updated.
     */
    public long markExplored(String tableName, String name, String explorelevel, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( explorelevel != null )
    		contentValues.put("explore", explorelevel);
    	     
    	// exploreDate is stamped on every call, whatever the level.
    	contentValues.put("exploreDate", getCurrentDate());  
    	if(explorelevel.equals("1"))
    	{
	    	contentValues.put("count", 0);  
    	}
    	else
    	{
	    	// countWhere opens its own connection and reads the stored count before this method's
	    	// transaction begins, always by longitude even when the update below matches by name.
	    	// E.g. a stored count of 2 with level "2" writes 3; a NULL count or no matching row
	    	// gives 0 + 1 = 1.
	    	int count = countWhere(tableName, "longitude", longitude)+1;
	    	contentValues.put("count", count);
    	}
    	// This second countWhere call also runs before the update, so the logged value is the old
    	// count.
    	logger.print("@@@@@@@ count_select : " + countWhere(tableName, "longitude", longitude));
    	
    	try{
    		db.beginTransaction();	
			logger.print("@@@@@@@@@ updateCheck : " + SmartSearchMainActivity.useLongitudeKey);
			// rows are matched by longitude when the flag is set, otherwise by name
			if (!SmartSearchMainActivity.useLongitudeKey) {
				// Every row with this name is updated, so same-named places at different
				// coordinates all get the new level and count.
				insert = db.update(tableName, contentValues, "name = ? ", new String[]{name});
			} else {
				insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
			}
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    
    
    /**
     * Sets bookmark on rows matched by longitude and returns how many changed; bookmarkDate keeps
     * its stored value, unlike in updateBookmarkWithDate.
     */
    public long updateBookmark(String tableName, String name, String bookmark, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( bookmark != null )
    		contentValues.put("bookmark", bookmark);
    	     
    	
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    

    /**
     * Sets bookmark and bookmarkDate together on rows at the given longitude; either may be null
     * to keep its stored value, but not both, since the values would then be empty.
     */
    public long updateBookmarkWithDate(String tableName, String name, String bookmark, String bookmarkDate, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( bookmark != null ) contentValues.put("bookmark", bookmark);
    	if( bookmarkDate != null ) contentValues.put("bookmarkDate", bookmarkDate);
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    

    /**
     * Keyed by name rather than longitude: every row with exactly this name gets the new
     * bookmarkDate, and the count of such rows is returned.
     */
    public long updateBookmarkDate(String tableName, String name, String updatedDateStr) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;
    	ContentValues contentValues = new ContentValues();

    	if( updatedDateStr != null )
    		contentValues.put("bookmarkDate", updatedDateStr);
    	     
    	
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "name = ? ", new String[]{name});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    
    
    /**
     * Partial update of address, tel, temp1 and temp2 for rows at the given longitude; null
     * arguments are skipped, and name does not affect the match.
     */
    public long updateTemp(String tableName, String name, String address, String tel, String temp1, String temp2, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( address != null ) contentValues.put("address", address);
    	if( tel != null ) contentValues.put("tel", tel);  
    	if( temp1 != null ) contentValues.put("temp1", temp1); 
    	if( temp2 != null ) contentValues.put("temp2", temp2); 
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

    /**
     * Sets temp1 alone for rows at the given longitude and returns the count changed.
     */
    public long updateTemp1(String tableName, String name, String temp1, String longitude) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();

    	if( temp1 != null ) contentValues.put("temp1", temp1); 
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "longitude = ? ", new String[]{longitude});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }

    /**
     * Turns every bookmark value "2" in the table into "1" in one statement and returns how many
     * rows changed; rows with other values are not touched.
     */
    public long updateBookmarkFlags(String tableName) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();
    	contentValues.put("bookmark", "1");   
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "bookmark = ? ", new String[]{"2"});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
			// The bulk methods print the stack trace of a failure, then return 0 unless an update
			// had already completed.
			e.printStackTrace();
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    
    
    /**
     * Rewrites temp1 values "2_2" and then "2_1" to "1" inside one transaction, so either both
     * updates commit or neither does.
     */
    public long updateTemp1Flags(String tableName) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();
    	contentValues.put("temp1", "1");   
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "temp1 = ? ", new String[]{"2_2"});
    		// The result is overwritten by this second update, so the return counts only "2_1"
    		// rows: with three "2_2" rows and one "2_1" row, four rows change and 1 is returned.
    		insert = db.update(tableName, contentValues, "temp1 = ? ", new String[]{"2_1"});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
			e.printStackTrace();
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    

    /**
     * Returns rows with explore "2" to explore "1" and count "0", the same state markExplored
     * writes for level "1"; returns the number of rows changed.
     */
    public long resetExplore(String tableName) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();
    	contentValues.put("explore", "1"); 
    	contentValues.put("count", "0"); 
    	     
    	try{
    		db.beginTransaction();	
    		insert = db.update(tableName, contentValues, "explore = ? ", new String[]{"2"});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
			e.printStackTrace();
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }    
    
    /**
     * Removes every row whose explore is 3. execSQL reports no row count and nothing assigns the
     * result, so the method returns 0 whether or not rows were deleted.
     */
    public long deleteExplored(String tableName) {
    	
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	long insert = 0;

    	ContentValues contentValues = new ContentValues();
    	     
    	try{
    		db.beginTransaction();	
    		String delete = "DELETE FROM " + tableName + " WHERE explore=3";
    		db.execSQL(delete);
    		db.setTransactionSuccessful();
		}catch (SQLException e){
			e.printStackTrace();
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return insert;
    }   
    
    
    /**
     * Deletes every row whose longitude equals the given text, whatever its explore or bookmark
     * state, and returns the number removed, or 0 on a SQLException.
     */
    public int deleteByLongitude(String tableName, String longitude) {
		PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
		SQLiteDatabase db = DbHelper.getWritableDatabase();
		
		int retVal = 0;
		
		try{
			db.beginTransaction();	
			String whereClause = "longitude= ?";

			retVal = db.delete(tableName, whereClause, new String[]{String.valueOf(longitude)});
			db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return retVal;
	}
    
	/**
	 * Deletes only rows that both have this address and have explore '3'; a row with the same
	 * address in any other explore state stays. Returns the count removed.
	 */
	public int deleteByAddress(String tableName, String address) {
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
    	SQLiteDatabase db = DbHelper.getWritableDatabase();
    	
    	int retVal = 0;
    	
    	try{
			db.beginTransaction();	
			String whereClause = "address= ? and explore= '3'";

			retVal = db.delete(tableName, whereClause, new String[]{String.valueOf(address)});
    		db.setTransactionSuccessful();
		}catch (SQLException e){
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}

		if (db != null) db.close();
		DbHelper.close();

		return retVal;
	}

    /**
     * Reads the count column of rows where columnName equals columnValue and returns it as an int,
     * or 0 when no row matches, the value is NULL, or a SQLException is thrown. tableName and
     * columnName are concatenated into the SQL, so both must be plain identifiers; only the value
     * is bound.
     */
    public int countWhere(String tableName, String columnName, String columnValue) {
    	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
		SQLiteDatabase db = DbHelper.getWritableDatabase();
		int count = 0;
		Cursor cr = null;
		
		try{
			db.beginTransaction();	
			cr = db.rawQuery("select count from " + tableName + " where " + columnName + " = ?", new String[]{String.valueOf(columnValue)});

			db.setTransactionSuccessful();

		}catch (SQLException e){
			// A return inside catch still runs the finally block, so the transaction is ended
			// before 0 is returned.
			return 0;
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
		
    	// Replaces the shared place field with an empty record; countWhere does not fill it.
    	place = new PlaceRecord();
    	if (cr.getCount() == 0)	{
    		if (cr!=null) cr.close();
    		if (db != null) db.close();
    		DbHelper.close();
    		return 0;
    	}
    	
		int countIdx = cr.getColumnIndex("count");
    	// When several rows match, each non-null count overwrites the last, so the final row in
    	// cursor order wins; e.g. counts 2 then 5 return 5, and 2 then NULL return 2.
    	while(cr.moveToNext()){
    		if(!cr.isNull(countIdx))
    			count = cr.getInt(countIdx);
    	}    	

		if (cr!=null) cr.close();
		if (db != null){
			db.close();
		}
		DbHelper.close();
		return count;
    }    
    
	/**
	 * Builds a PlaceRecord from the rows where columnName equals columnValue, or returns null when
	 * none match or a SQLException is thrown. As in countWhere, columnName is concatenated and
	 * must be a column name. temp1, temp2 and count are not read into the record.
	 */
	public PlaceRecord findPlace(String tableName, String columnName, String columnValue) {
		PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
		SQLiteDatabase db = DbHelper.getWritableDatabase();
		Cursor cr = null;
		
		try{
			db.beginTransaction();	
			cr = db.rawQuery("select * from " + tableName + " where " + columnName + " = ?", new String[]{String.valueOf(columnValue)});

			db.setTransactionSuccessful();

		}catch (SQLException e){
			return null;
		}finally {
			if(db != null){
				db.endTransaction();
			}
		}
		
    	// The new record is also stored in the place field, so the returned object and the field
    	// are the same until the next findPlace or countWhere call.
    	place = new PlaceRecord();
    	if (cr.getCount() == 0)	{
    		place = null;
    		if (cr!=null) cr.close();
    		if (db != null) db.close();
    		DbHelper.close();
            return place;
    	}
    	
		int nameIdx = cr.getColumnIndex("name");
		int addrIdx = cr.getColumnIndex("address");
		int telIdx = cr.getColumnIndex("tel");
		int lonIdx = cr.getColumnIndex("longitude");
		int latIdx = cr.getColumnIndex("latitude");
		int exploreIdx = cr.getColumnIndex("explore");
		int bookmarkIdx = cr.getColumnIndex("bookmark");
		int memoIdx = cr.getColumnIndex("memo");
		int exploreDateIdx = cr.getColumnIndex("exploreDate");
		int bookmarkDateIdx = cr.getColumnIndex("bookmarkDate");

    	// With several matching rows, each non-null column overwrites the previous one, so the
    	// record can mix rows: a last row with NULL tel keeps the tel of the row before it.
    	while(cr.moveToNext()){
    		if(!cr.isNull(nameIdx))
    			place.name = cr.getString(nameIdx);
    		if(!cr.isNull(addrIdx))
    			place.address = cr.getString(addrIdx);
    		if(!cr.isNull(telIdx))
    			place.tel = cr.getString(telIdx);
    		if(!cr.isNull(lonIdx))
    			place.longitude = cr.getString(lonIdx);
    		if(!cr.isNull(latIdx))
    			place.latitude = cr.getString(latIdx);
    		if(!cr.isNull(exploreIdx))
    			place.explore = cr.getString(exploreIdx);
    		if(!cr.isNull(bookmarkIdx))
    			place.bookmark = cr.getString(bookmarkIdx);
    		if(!cr.isNull(memoIdx))
    			place.memo = cr.getString(memoIdx);
    		if(!cr.isNull(exploreDateIdx))
    			place.exploreDate = cr.getString(exploreDateIdx);
    		if(!cr.isNull(bookmarkDateIdx))
    			place.bookmarkDate = cr.getString(bookmarkDateIdx);
    	}    	

		if (cr!=null) cr.close();
		if (db != null){
			db.close();
		}
		DbHelper.close();
		
        return place;
	}    
    
    // returns null when the table is empty or the query failed
    public Cursor selectAll(String tableName){
    	 
    	// Locks on this PlaceDatabase so selectAll and selectAllWith calls on one instance run one
    	// at a time; the other methods do not take this lock.
    	synchronized (this) {
        	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);
        	SQLiteDatabase db = DbHelper.getWritableDatabase();

			Cursor cr = null;

			try {

				db.beginTransaction();

				String query;
				query = "select * from " + tableName;
				// The whole table is queried with no ordering, so rows come back in SQLite's own
				// order.
				cr = db.rawQuery(query, null);
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				logger.print("SQLite selectAll error : " + e.toString());
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}

			// cr is null only when rawQuery threw the SQLiteException logged above.
			if (cr == null) {
				return null;
			}

			logger.print("selectAll count : " + cr.getCount());

			// An empty result is closed and reported as null, so callers see null for both an
			// empty table and a failed query and must check before reading.
			if (cr.getCount() == 0) {
				cr.close();
				cr = null;
			}

			if (db != null) {
				db.close();
			}
			DbHelper.close();

			// The caller owns the returned cursor and must close it.
			return cr;        		
    	}
    }

    /**
     * Runs the same full-table query as selectAll on a database the caller supplies and leaves
     * that database open. Unlike selectAll, an empty table yields an empty cursor rather than
     * null; null means the query threw a SQLiteException.
     */
    public Cursor selectAllWith(String tableName, SQLiteDatabase db){
   	 
    	synchronized (this) {
        	PlaceDbHelper DbHelper = new PlaceDbHelper(context,FileMigrator.getFilePath(context, "/files/Data/"), tableName);

			Cursor cr = null;

			try {

				db.beginTransaction();

				String query;
				query = "select * from " + tableName;
				cr = db.rawQuery(query, null);
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				logger.print("SQLite selectAll error : " + e.toString());
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			// The returned cursor belongs to the caller, who must close it and, separately, the
			// database.
			return cr;        		
    	}
    }
 
}
