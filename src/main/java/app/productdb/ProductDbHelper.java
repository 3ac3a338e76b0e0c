/*
 * Maps each table name to its own SQLite file and defines the columns of the two tables it knows:
 * the firmware table updateDB and the connection table Connect_List. ProductDao and
 * ProductRepository create a helper for each operation. SQLiteOpenHelper calls onCreate when the
 * file is new and onUpgrade when the stored version is older than 1.
 */
package app.productdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProductDbHelper extends SQLiteOpenHelper {

    // 컬럼명
    // Connect_List 테이블 컬럼
    static final String IOT_MM_PROGRAM_CONNECTLIST_ModelID = "ModelID";
    static final String IOT_MM_PROGRAM_CONNECTLIST_AndroidID = "AndroidID";

    static final String IOT_MM_PROGRAM_VENDID = "vendorID"; // 제조사 명
    static final String IOT_MM_PROGRAM_ID = "productID"; // 모델 명
    static final String IOT_MM_PROGRAM_OS = "OS"; //OS 버전
    static final String IOT_MM_PROGRAM_SYSAPP = "SYSAPP"; //SYSAPP 버전
    static final String IOT_MM_PROGRAM_AGENT = "AGENT"; //AGENT 버전
    static final String IOT_MM_PROGRAM_OS_STA = "Osstate"; //OS 상태
    static final String IOT_MM_PROGRAM_SYSAPP_STA = "SYSAPPstate"; //SYSAPP 상태
    static final String IOT_MM_PROGRAM_AGENT_STA = "AGENTstate"; //AGENT 상태
    static final String IOT_MM_PROGRAM_RESERVE1 = "reserve1";
    static final String IOT_MM_PROGRAM_RESERVE2 = "reserve2";
    static final String IOT_MM_PROGRAM_RESERVE3 = "reserve3";
    static final String IOT_MM_PROGRAM_RESERVE4 = "reserve4";

    private String tableName;

    public ProductDbHelper(Context context, String datadir, String tableName) {
        // datadir and tableName are joined directly, so datadir must end with a separator. For
        // example, "D/" with "updateDB" gives "D/updateDB.db".
        super(context, datadir + tableName + ".db", null, 1);

        this.tableName = tableName;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table names are matched ignoring case. Any other name creates no table, so the file
        // opens with no schema.
        if(tableName.equalsIgnoreCase("updateDB")) {
            db.execSQL("create table if not exists " + tableName + "("
                    + IOT_MM_PROGRAM_VENDID + " text  ," + IOT_MM_PROGRAM_ID
                    + " text primary key ," + IOT_MM_PROGRAM_OS + " text ,"
                    + IOT_MM_PROGRAM_SYSAPP + " text ," + IOT_MM_PROGRAM_AGENT
                    + " text ," + IOT_MM_PROGRAM_OS_STA + " text ,"
                    + IOT_MM_PROGRAM_SYSAPP_STA + " text ,"
                    + IOT_MM_PROGRAM_AGENT_STA + " text ,"
                    + IOT_MM_PROGRAM_RESERVE1 + " text ,"
                    + IOT_MM_PROGRAM_RESERVE2 + " text ,"
                    + IOT_MM_PROGRAM_RESERVE3 + " text ,"
                    + IOT_MM_PROGRAM_RESERVE4 + " text)"
            );
        }else if(tableName.equalsIgnoreCase("Connect_List")) {
            // Connect_List db 생성
            db.execSQL("create table if not exists " + tableName + "("
                    + IOT_MM_PROGRAM_CONNECTLIST_ModelID + " text  ," + IOT_MM_PROGRAM_CONNECTLIST_AndroidID
                    + " text primary key )"
            );
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table, discarding every stored row.
        db.execSQL("drop table if exists " + tableName);

        onCreate(db);
    }
}
