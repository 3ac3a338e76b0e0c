/*
 * Gives callers one table of region data. The constructor makes sure the Data folder exists, then
 * opens and closes the table's database once so its file and table are created; lookups then go
 * through a RegionDao.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.kr.eldalor.util.FileMigrator;

import java.io.File;
import java.util.ArrayList;

public class RegionDatabase {
	private SQLiteDatabase database;
	private DbHelper helper;
	private RegionDao dao;

	private String dbDir;
	private String tableName;

	public RegionDatabase(Context context, String tableName) {
		this.tableName = tableName;
		ensureDir(context);
		helper = new DbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"), this.tableName);
		database = helper.getWritableDatabase();
		database.close();
		helper.close();
		dao = new RegionDao(context);
	}

	// DB 생성 전에 데이터 경로가 있는지 먼저 확인하고, 없으면 만든다.
	public void ensureDir(Context context) {
		dbDir = FileMigrator.getFilePath(context, "/files/Data/");
		File file = new File(dbDir);
		if( !file.exists() ) {
			file.mkdirs();
		}
	}

	/**
	 * Filters this table by one column; returns null on a SQL error and an empty list when nothing
	 * matches.
	 */
	public ArrayList<RegionItem> findRegions(String columnName, String columnValue) {
		return dao.queryRegions(tableName, columnName, columnValue);
	}
	
	public Cursor selectAll(){
		return dao.queryAll(tableName);
	}
}
