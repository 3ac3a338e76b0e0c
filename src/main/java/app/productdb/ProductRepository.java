/*
 * Wraps ProductDao for one table name fixed at construction. The constructor first makes sure the
 * data directory exists, then opens and closes a writable database once, so the file and table
 * exist before any DAO call. Most methods pass the stored table name through, but insertConnect
 * and searchByAndroidId take their own. The write methods discard the DAO's result counts.
 */
package app.productdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.kr.eldalor.util.FileMigrator;

import java.io.File;

public class ProductRepository {
    private ProductDbHelper helper;
    private SQLiteDatabase database;
    private String dataDir;
    private String tableName;
    private ProductDao dao;

    public ProductRepository(Context context, String tableName) {
        this.tableName = tableName;
        // Must run before the helper is built so the directory for the database file exists.
        initDataDir(context);
        helper = new ProductDbHelper(context, FileMigrator.getFilePath(context,"/files/Data/"), tableName);
        // Opening runs onCreate for a new file. The connection is closed at once because
        // ProductDao opens its own on every call.
        database = helper.getWritableDatabase();
        database.close();
        helper.close();
        dao = new ProductDao(context);

    }

    public void updateAgent(String progId, String agent){
        dao.updateAgent(tableName, progId, agent);
    }

    public void updateAgentState(String progId, String agent){
        dao.updateAgentState(tableName, progId, agent);
    }

    public void updateOs(String progId, String os){
        dao.updateOs(tableName, progId, os);
    }

    public void updateOsState(String progId, String os){
        dao.updateOsState(tableName, progId, os);
    }

    public void updateSysApp(String progId, String sysapp){
        dao.updateSysApp(tableName, progId, sysapp);
    }

    public void updateSysAppState(String progId, String sysapp){
        dao.updateSysAppState(tableName, progId, sysapp);
    }

    // 테이블 이름을 호출자가 직접 지정
    public void insertConnect(String tableName, String modelId, String androidId){
        // The tableName parameter hides the field, so the row goes into whatever table the caller
        // names.
        dao.insertConnect(tableName, modelId, androidId);
    }

    public void insertProduct(String vendorId, String progId, String os, String sysapp, String agent, String osState, String sysappState, String agentState, String reserve1, String reserve2, String reserve3, String reserve4){
        dao.insertProduct(tableName, vendorId, progId, os, sysapp, agent, osState, sysappState, agentState, reserve1, reserve2, reserve3, reserve4);
    }

    /**
     * 데이터 디렉터리가 없으면 생성
     *
     * @param context
     */
    public void initDataDir(Context context) {
        dataDir = FileMigrator.getFilePath(context,"/files/Data/");
        File dir = new File(dataDir);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
    }

    public FirmwareInfo getProduct(String progId){
        // Returns null when no row matches progId or the query fails.
        FirmwareInfo firminfo = dao.selectProduct(tableName, progId);

        return firminfo;
    }

    public Cursor searchByAndroidId(String tableName, String tokenInfo){
        return dao.searchByAndroidId(tableName, tokenInfo);
    }
}
