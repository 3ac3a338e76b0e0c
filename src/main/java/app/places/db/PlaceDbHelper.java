/*
 * Opens a SQLite file whose single table shares the file's base name, creates that table with
 * longitude as its primary key, and on upgrade rebuilds the table while keeping its rows.
 * onUpgrade loads every row into the cursor field and sets IsMigration, then drops and recreates
 * the table. createAfterTable then walks that cursor and writes each row back through
 * PlaceDatabase.insertIfAbsent, with the scratch fields carrying one row at a time. addColumn
 * alters the same table on demand inside its own transaction.
 */
package app.places.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.kr.eldalor.util.DebugLog;

public class PlaceDbHelper extends SQLiteOpenHelper
{
    private String tableName;
    /**
     * These fields hold scratch copies of the current row's columns during migration and are
     * overwritten on every pass of the copy loop.
     */
    private String placeName;
    private String address;
    private String tel;
    private String latitude;
    private String longitude;
    private String explore;
    private String bookmark;
    private String memo;
    private String exploreDate;
    private String bookmarkDate;
    private String temp1;
    private String temp2;

    /**
     * Holds the rows read before the drop in onUpgrade until createAfterTable closes it.
     */
    private Cursor cursor;
    private Context context;
    /**
     * Set only by onUpgrade and cleared at the end of createAfterTable, so a call to
     * createAfterTable at any other time does nothing.
     */
    private boolean IsMigration;

    private DebugLog logger;
    
    public PlaceDbHelper(Context context, String path, String name)
    {        
        // The file name joins path and name directly, so path must end with a separator. For
        // example, path "/data/x/" and name "places" give "/data/x/places.db", which holds table
        // "places". Files stored at a version below 2 go through onUpgrade when opened.
        super(context, path + name + ".db", null, 2);
        tableName = name;
        this.context = context;
    }
    
    private Cursor selectAll(SQLiteDatabase db) 
    {
        PlaceDatabase objs = new PlaceDatabase(context);
        
        Cursor tabCursor = objs.selectAllWith(tableName, db);

        return tabCursor;
    }

    public void createAfterTable(SQLiteDatabase db) 
    {
        if(IsMigration)
        {
            PlaceDatabase objs = new PlaceDatabase(context);
            
            if(cursor != null) 
            {
                if(cursor.getCount() > 0) 
                {
                    while(cursor.moveToNext())
                    {
                        // Indexes are looked up by column name on each row, so the copy does not
                        // depend on the column order of the old table.
                        int pName = cursor.getColumnIndex("name");
                        int pAdress = cursor.getColumnIndex("address");
                        int pPhoneNum = cursor.getColumnIndex("tel");
                        int pLongitude = cursor.getColumnIndex("longitude");
                        int pLatitude = cursor.getColumnIndex("latitude");
                        int pExplore = cursor.getColumnIndex("explore");
                        int pBookmark = cursor.getColumnIndex("bookmark");
                        int pMemo = cursor.getColumnIndex("memo");
                        int pArriveTime = cursor.getColumnIndex("exploreDate");
                        int pMark = cursor.getColumnIndex("bookmarkDate");
                        int tmp1 = cursor.getColumnIndex("temp1");
                        int tmp2 = cursor.getColumnIndex("temp2");
                        int tmp3 =cursor.getColumnIndex("temp3");
    
                        placeName = cursor.getString(pName);
                        address = cursor.getString(pAdress);
                        tel = cursor.getString(pPhoneNum);
                        longitude = cursor.getString(pLongitude);
                        latitude = cursor.getString(pLatitude);
                        explore = cursor.getString(pExplore);
                        bookmark = cursor.getString(pBookmark);
                        memo = cursor.getString(pMemo);
                        exploreDate = cursor.getString(pArriveTime);
                        bookmarkDate = cursor.getString(pMark);
                        temp1 = cursor.getString(tmp1);
                        temp2 = cursor.getString(tmp2);
                        cursor.getString(tmp3);
    
                        // longitude가 비어 있으면 exploreDate를 키 값으로 사용
                        if(longitude == null || longitude.equals(""))
                        {
                            // Here exploreDate is passed in the slot where the other branch passes
                            // longitude, which is the primary-key column. For example, a row with
                            // longitude "" and exploreDate "D" is written with key "D", and two
                            // such rows with the same exploreDate share one key.
                            objs.insertIfAbsent(db, tableName, placeName, address, tel, exploreDate, latitude, explore, bookmark, memo, exploreDate, bookmarkDate, temp1, temp2);
                        }
                        else 
                        {
                            objs.insertIfAbsent(db, tableName, placeName, address, tel, longitude, latitude, explore, bookmark, memo, exploreDate, bookmarkDate, temp1, temp2);
                        }
                    }
                }
                // The cursor is closed whether or not it held rows, and the field keeps the closed
                // cursor until the next onUpgrade replaces it.
                cursor.close();
            }
    
            IsMigration = false;
        }
    }
    
    /**
     * colType is appended with no space, so it must start with one. For example, "memo2" and "
     * text" give "add column memo2 text". A column the table already has (the main screen adds
     * "count", which the table is created with) is left as it is.
     */
    public void addColumn(SQLiteDatabase db, String colName, String colType) 
    {
        logger = new DebugLog();
        
        try
        {
            // If the ALTER throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back. The exception is swallowed, so the caller gets no sign that the column was not
            // added.
            db.beginTransaction();
            String sql = "alter table " + tableName + " add column " + colName + colType;
            db.execSQL(sql);
            
            db.setTransactionSuccessful();
        }
        catch (IllegalStateException | android.database.SQLException e){
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        logger = new DebugLog();

        logger.print("onCreate DBName : " + tableName);
        
        // "if not exists" makes this a no-op when the table is already there. The longitude text
        // is the primary key that identifies rows, and count is the only integer column.
        String sql = "create table if not exists " + tableName +"(" +
                "name text ," +
                "address text ," +
                "tel text ," +
                "longitude text primary key ," +
                "latitude text ," +
                "explore text ," +
                "bookmark text ," +
                "memo text ," +
                "exploreDate text ," +
                "bookmarkDate text ," +
                "temp1 text ," +
                "temp2 text ," +
                "temp3 text , " +
                "count integer)";

        db.execSQL(sql);
    }

    /**
     * Any version change takes this path. Rows are read before the drop and held in the cursor
     * field, and createAfterTable writes them back into the recreated table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        logger = new DebugLog();
        IsMigration = true;
        
        logger.print("onUpgrade DBName : " + tableName);
        logger.print("onUpgrade oldVersion : " + oldVersion);
        logger.print("onUpgrade newVersion : " + newVersion);
        
        cursor = selectAll(db);

        logger.print("onUpgrade DBName cur : " + cursor.getCount());
        
        String sql = "drop table if exists " + tableName;
        db.execSQL(sql);

        try{
            // This pause runs on whatever thread opened the database, adding half a second to that
            // open.
            Thread.sleep(500);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        
        onCreate(db);
        // This must follow onCreate, since it writes into the recreated table. It relies on
        // IsMigration and cursor having been set above.
        createAfterTable(db);
    }
}
