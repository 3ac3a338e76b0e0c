/*
 * Reads and writes firmware-version rows and connection rows, each table kept in its own SQLite
 * file. Every public method builds a fresh ProductDbHelper for the file named after the table and
 * opens a writable database. It runs one statement inside a transaction, then closes the database
 * and helper before returning, so no connection lives between calls. Update methods change one
 * column of the row whose productID matches, and insert methods check for an existing key and
 * insert only when none is found. The two read methods return a FirmwareInfo or a Cursor, or null
 * when nothing matches or the query fails.
 */
package app.productdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.kr.eldalor.util.FileMigrator;

/**
 * No database state is kept in fields, so the methods need no particular call order.
 */
public class ProductDao {

    /**
     * Passed to every ProductDbHelper and to FileMigrator to locate the directory holding the
     * database files.
     */
    private Context context;

    public ProductDao(Context context) {
        super();
        this.context = context;
    }

    // 펌웨어 별 AGENT 값 UpdateDB
    public long updateAgent(String tabelName, String progId, String value) {

        // A new helper per call points at the path from FileMigrator plus tabelName plus ".db".
        // getWritableDatabase creates that file, and through onCreate its table, when missing.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"), tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        // Stays 0 unless update completes. update returns the number of rows whose productID
        // equals progId, which in updateDB, keyed on productID, is 0 or 1.
        long cnt = 0L;

        ContentValues values = new ContentValues();
        // With a null value nothing is put, so values stays empty and no column is assigned.
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_AGENT, value);

        // If update throws SQLException, setTransactionSuccessful is skipped, endTransaction in
        // finally rolls back, and cnt is returned as 0.
        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        // The database is closed only after endTransaction. helper.close then closes any database
        // object the helper still holds.
        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별 AGENT 상태 UpdateDB
    public long updateAgentState(String tabelName, String progId, String value) {

        // Same open, transactional update and close sequence as updateAgent, applied to the
        // AGENTstate column of the row with this productID.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        long cnt = 0L;

        ContentValues values = new ContentValues();
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_AGENT_STA, value);

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별  OS버전 UpdateDB
    public long updateOs(String tabelName, String progId, String value) {

        // Same sequence as updateAgent, writing the OS version column. It returns the count of
        // matching rows, or 0 on SQLException.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        long cnt = 0L;

        ContentValues values = new ContentValues();
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_OS, value);

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별 OS 상태 UpdateDB
    public long updateOsState(String tabelName, String progId, String value) {

        // Writes the Osstate column using the updateAgent sequence. A null value leaves values
        // empty.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        long cnt = 0L;

        ContentValues values = new ContentValues();
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_OS_STA, value);

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별 SYSAPP 값 UpdateDB
    public long updateSysApp(String tabelName, String progId, String value) {

        // Writes the SYSAPP version column using the updateAgent sequence.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        long cnt = 0L;

        ContentValues values = new ContentValues();
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP, value);

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별 SYSAPP 상태 UpdateDB
    public long updateSysAppState(String tabelName, String progId, String value) {

        // Writes the SYSAPPstate column using the updateAgent sequence.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        long cnt = 0L;

        ContentValues values = new ContentValues();
        if (value != null)
            values.put(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP_STA, value);

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();

            // DB update 및 결과 적용
            cnt = productDB.update(tabelName, values, ProductDbHelper.IOT_MM_PROGRAM_ID + " = ? ", new String[]{progId});


            // 트랜잭션 성공적 종료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 실패 시 0 반환
        } finally {
            // 트랜잭션 종료 및 DB접속 Close
            if (productDB != null) {
                productDB.endTransaction();
            }
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 신규 connection_list 입력
    public long insertConnect(String tabelName, String modelId, String androidId) {

        // When tabelName is Connect_List, onCreate gives the table a ModelID column and the
        // primary key AndroidID.
        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ProductDbHelper.IOT_MM_PROGRAM_CONNECTLIST_ModelID, modelId);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_CONNECTLIST_AndroidID, androidId);

        Cursor cursor = null;
        long cnt = 0L;

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();
            // The existence check and the insert share one transaction. String.valueOf turns a
            // null androidId into the text "null" for the lookup.
            cursor = productDB.rawQuery("select * from " + tabelName + " where AndroidID = ?",
                    new String[]{String.valueOf(androidId)});

            // 같은 AndroidID가 없을 때만 입력
            if (cursor.getCount() == 0) {
                // insert returns the new row id, or -1 if SQLite rejects the row, so callers can
                // see -1 as well as 0.
                cnt = productDB.insert(tabelName, null, values);
                productDB.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            // 실패 시 0 반환
        } finally {
            // Ends the transaction on every path. When no insert was made, there is nothing to
            // commit.
            if (productDB != null) {
                productDB.endTransaction();
            }

        }

        // The cursor is closed after the transaction ends and before the database closes.
        if (cursor != null) {
            cursor.close();
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }

    // 펌웨어 별 UpdateDB
    public long insertProduct(String tabelName, String vendorId, String progId, String os, String sysApp, String agent,
                              String osSta, String sysAppSta, String agentSta, String reserve1, String reserve2, String reserve3, String reserve4) {

        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        // Every column is put even when its argument is null, so a null argument becomes SQL NULL
        // in the new row.
        ContentValues values = new ContentValues();
        values.put(ProductDbHelper.IOT_MM_PROGRAM_VENDID, vendorId);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_ID, progId);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_OS, os);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP, sysApp);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_AGENT, agent);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_OS_STA, osSta);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP_STA, sysAppSta);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_AGENT_STA, agentSta);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_RESERVE1, reserve1);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_RESERVE2, reserve2);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_RESERVE3, reserve3);
        values.put(ProductDbHelper.IOT_MM_PROGRAM_RESERVE4, reserve4);

        Cursor cursor = null;
        long cnt = 0L;

        try {
            // 쓰기 트랜잭션으로 열기
            productDB.beginTransaction();
            // Looks up the primary key productID inside the same transaction. A match leaves the
            // existing row untouched and yields 0 instead of a key conflict.
            cursor = productDB.rawQuery("select * from " + tabelName + " where productID = ?",
                    new String[]{String.valueOf(progId)});

            // 같은 productID가 없을 때만 입력
            if (cursor.getCount() == 0) {
                // Returns the new row id, or -1 if the insert fails.
                cnt = productDB.insert(tabelName, null, values);
                productDB.setTransactionSuccessful();
            }
        } catch (SQLException ex) {
            // 실패 시 0 반환
        } finally {
            if (productDB != null) {
                productDB.endTransaction();
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        if (productDB != null) {
            productDB.close();
        }

        productDbHelper.close();

        return cnt;
    }



    // 실버전 FirmwareInfo 조회
    public FirmwareInfo selectProduct(String tabelName, String vendorId) {

        ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                tabelName);
        SQLiteDatabase productDB = productDbHelper.getWritableDatabase();

        Cursor cursor = null;

        try {
            // 트랜잭션 시작
            productDB.beginTransaction();

            // select 구문 및 Cursor 할당 (테이블은 항상 updateDB)
            String vendorWhere = null;

            // The argument named vendorId is compared against the productID column. The table read
            // is always updateDB, so tabelName only chooses which database file is opened.
            vendorWhere = " where " + ProductDbHelper.IOT_MM_PROGRAM_ID + " = ?";
            cursor = productDB.rawQuery("select * from updateDB" + vendorWhere, new String[]{String.valueOf(vendorId)});

            // 트랜잭션 적용 완료
            productDB.setTransactionSuccessful();
        } catch (SQLException e) {
            // 조회 실패 시 cursor는 null
        } finally {
            if (productDB != null) {
                // A failure in endTransaction only prints a stack trace, and the cursor is still
                // checked below.
                try {
                    productDB.endTransaction();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        FirmwareInfo mFirminfo = new FirmwareInfo();

        // A null cursor means rawQuery threw. The database and helper are released and null is
        // returned, the same result as finding no row.
        if (cursor == null) {
            if (productDB != null) {
                productDB.close();
            }
            productDbHelper.close();
            return null;
        }


        // Zero rows go to the else branch, which closes everything and returns null.
        if (cursor.getCount() != 0) {

            // Column indexes are looked up by name once, before the loop.
            int vendorID_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_VENDID);
            int productID_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_ID);
            int OS_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_OS);
            int SYSAPP_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP);
            int AGENT_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_AGENT);
            int OSState_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_OS_STA);
            int SYSAPPState_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_SYSAPP_STA);
            int AGENTState_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_AGENT_STA);
            int reserve1_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_RESERVE1);
            int reserve2_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_RESERVE2);
            int reserve3_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_RESERVE3);
            int reserve4_idx = cursor.getColumnIndex(ProductDbHelper.IOT_MM_PROGRAM_RESERVE4);

            // Each row writes into the same FirmwareInfo, so with several rows the last one wins.
            // Only the three version columns and three state columns are stored. A NULL column
            // leaves that field as FirmwareInfo sets it.
            while (cursor.moveToNext()) {

                if (!cursor.isNull(vendorID_idx)) {
                    String vendorID = cursor.getString(vendorID_idx);
                }
                if (!cursor.isNull(productID_idx)) {
                    String productID = cursor.getString(productID_idx);
                }
                if (!cursor.isNull(OS_idx)) {
                    mFirminfo.osVersion = cursor.getString(OS_idx);
                }
                if (!cursor.isNull(SYSAPP_idx)) {
                    mFirminfo.sysAppVersion = cursor.getString(SYSAPP_idx);
                }
                if (!cursor.isNull(AGENT_idx)) {
                    mFirminfo.agentVersion = cursor.getString(AGENT_idx);
                }
                if (!cursor.isNull(OSState_idx)) {
                    mFirminfo.osState = cursor.getString(OSState_idx);
                }
                if (!cursor.isNull(SYSAPPState_idx)) {
                    mFirminfo.sysAppState = cursor.getString(SYSAPPState_idx);
                }
                if (!cursor.isNull(AGENTState_idx)) {
                    mFirminfo.agentState = cursor.getString(AGENTState_idx);
                }
                if (!cursor.isNull(reserve1_idx)) {
                    String reserve1 = cursor.getString(reserve1_idx);
                }
                if (!cursor.isNull(reserve2_idx)) {
                    String reserve2 = cursor.getString(reserve2_idx);
                }
                if (!cursor.isNull(reserve3_idx)) {
                    String reserve3 = cursor.getString(reserve3_idx);
                }
                if (!cursor.isNull(reserve4_idx)) {
                    String reserve4 = cursor.getString(reserve4_idx);
                }
            }
            if (productDB != null) {
                productDB.close();
                productDbHelper.close();
            }

            cursor.close();

            return mFirminfo;

        } else {
            if (productDB != null) {
                productDB.close();
                productDbHelper.close();
            }

            cursor.close();

            return null;

        }
    }

    /**
     * Returns a Cursor over rows of tabelName whose androidid contains tokenInfo, or null when
     * nothing matches or the query fails.
     */
    public Cursor searchByAndroidId(String tabelName, String tokenInfo) {
        // Locks on this ProductDao, so concurrent searches through one instance run one at a time.
        // The other methods take no lock.
        synchronized (this) {
            ProductDbHelper productDbHelper = new ProductDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"),
                    tabelName);
            SQLiteDatabase searchproductDB = productDbHelper.getWritableDatabase();

            Cursor cursor = null;

            try {
                // 트랜잭션 시작
                searchproductDB.beginTransaction();

                // select 구문 및 Cursor 할당
                String searchWhere = null;

                // LIKE with % on both sides matches tokenInfo anywhere in the value, so "ab"
                // matches "xaby". A % or _ inside tokenInfo also acts as a wildcard, and SQLite's
                // LIKE ignores ASCII case. A null tokenInfo becomes the text "null".
                searchWhere = " where androidid like ?";
                cursor = searchproductDB.rawQuery("select * from " + tabelName + searchWhere,
                        new String[]{"%" + tokenInfo + "%"});

                // 트랜잭션 적용 완료
                searchproductDB.setTransactionSuccessful();

            } catch (SQLiteException sqle) {

                // Only SQLiteException is caught. It is logged with the search token, and cursor
                // stays null.
                Log.d("servicebox",
                        "SQLiteException : " + sqle +", " + tokenInfo);
            } finally {
                if (searchproductDB != null) {
                    searchproductDB.endTransaction();
                }

                // Logged on every path, after the transaction ends.
                Log.d("servicebox",
                    "SQLiteException 1: " + tokenInfo);
            }

            if (cursor != null) {
                // An empty result is closed and turned into null, so callers get null both for no
                // match and for a failed query.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    cursor = null;
                }

                if (searchproductDB != null) {
                    searchproductDB.close();
                }
                productDbHelper.close();

                return cursor;

            } else {

                if (searchproductDB != null) {
                    searchproductDB.close();
                }
                productDbHelper.close();

                return null;

            }
        }
    }

}
