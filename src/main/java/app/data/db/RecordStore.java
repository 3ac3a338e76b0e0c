/*
 * Binds one table name to RecordDao calls and makes sure the data directory exists before any call
 * is made. Insert, query and selectAll use the stored table name, while the update methods take a
 * table name from the caller and pass it on unchanged.
 */
package app.data.db;

import android.content.Context;
import android.database.Cursor;

import co.kr.eldalor.util.FileMigrator;

import java.io.File;
import java.util.ArrayList;

public class RecordStore  {

	private String tableName;
	private String directory;
	private RecordDao dao; // Declaring DAO

	public RecordStore(Context context,String tableName) {
		this.tableName = tableName;
		createDirectory(context);
		dao = new RecordDao(context); 
	}
	/**
	 * The DAO's return value, 0 on failure, is dropped here, so callers cannot tell whether the
	 * row was added.
	 */
	public void insert(String uri,String contentsName, String currentTime){
		dao.insert(this.tableName, uri, contentsName, currentTime);
	}
	public void createDirectory(Context context){
		directory = FileMigrator.getFilePath(context,"/files/Data");
		File file = new File(directory);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	public ArrayList<Record> query(String searchArgs){
		return dao.query(this.tableName,searchArgs);
	}
	/**
	 * Returns null when the table has no rows or the query throws.
	 */
	public Cursor selectAll(){
		return dao.selectAll(this.tableName);
	}
	public long updateRecord(String tableName, String uri, String contentsName, String currentTime){
		return dao.updateRecord(tableName, uri, contentsName, currentTime);
	}
	public long updateTime(String tableName, String uri, String currentTime){
		return dao.updateTime(tableName, uri, currentTime);
	}
	public long updateContents(String tableName, String uri, String contentName){
		return dao.updateContents(tableName, uri, contentName);
	}
	public long updateTimestamp(String tableName, String uri, String currentTime){
		return dao.updateTimestamp(tableName, uri, currentTime);
	}
}
