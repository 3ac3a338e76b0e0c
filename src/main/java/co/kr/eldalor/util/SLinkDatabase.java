/*
 * Keeps one row per package in slink_table (service name, version, check and active flags, a PNG
 * icon and a download path) in an SQLite file opened through SLinkOpenHelper. Each data method
 * opens the database, runs its statement inside a transaction and finishes with close(), so no
 * connection outlives a call. Every data method except insertService keeps the helper and database
 * in the dbHelper and db fields so that close() can release them. getServiceInfo also leaves its
 * result in the public serviceInfo field.
 */
package co.kr.eldalor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class SLinkDatabase {
	
	private Context context = null;
	private SQLiteDatabase db = null;
	private SLinkOpenHelper dbHelper;
	public ServiceInfo serviceInfo = null;
	
	private DebugLog logger = new DebugLog();
	
	public SLinkDatabase(Context context) {
		this.context = context;
	}
	
	/**
	 * The helper is closed only when db was non-null; both are nulled, so a repeated call does
	 * nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;

			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}
	}
	
	/**
	 * Inserts only when no row has this package name; otherwise the transaction ends without being
	 * marked successful and 0 is returned. Returns the new row id, or -1 on SQLException. dRawable
	 * must be a BitmapDrawable, as it is cast directly.
	 */
	public long insertService(String packagename, String servicename, String version,
			int servicecode, Drawable dRawable, String uidownloadpath) {
		
		Cursor c = null;
		long rowId = 0;
		String fileName = "/files/Data/";
		
		fileName = FileMigrator.getFilePath(context, fileName);
		// These locals shadow the fields, so this method closes them itself in finally, and the
		// trailing close() only releases what the fields hold.
		SLinkOpenHelper dbHelper = new SLinkOpenHelper(context, fileName + "SLink");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		Bitmap bitmap = ((BitmapDrawable) dRawable).getBitmap();
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument 0 has no effect.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0 , stream);
	    byte[] byteArray = stream.toByteArray();
		
		values.put("packagename", packagename);
		values.put("servicename", servicename);
		values.put("version", version);
		// New services start with vercheck 0 and active 0.
		values.put("vercheck", 0);
		values.put("servicecode", servicecode);
		values.put("active", 0);
		values.put("icon", byteArray);
		values.put("uidownloadpath", uidownloadpath);
		
		try {
			db.beginTransaction();
			
			String query = "select * from slink_table where packagename = ?";
			c = db.rawQuery(query, new String[]{String.valueOf(packagename)});
			if (c != null && (c.getCount() == 0)) {
				rowId = db.insert("slink_table", null, values);
				db.setTransactionSuccessful();
			}
		} catch(SQLException e) {
			rowId = -1;
			
		} finally {
			if (c != null) {
				c.close();
			}
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				dbHelper.close();
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}
		
		close();
		
		return rowId;
	}
	
	/**
	 * Decodes the icon blob of the first row for the package into a Bitmap; it expects such a row
	 * to exist.
	 */
	public Bitmap getIcon(String packagename) {
		
		Cursor c = null;
		Bitmap icon = null;
		String fileName = "/files/Data/";
		
		fileName = FileMigrator.getFilePath(context, fileName);
		dbHelper = new SLinkOpenHelper(context, fileName + "SLink");
		db = dbHelper.getWritableDatabase();
		

		try {
			db.beginTransaction();
			
			String query = "select * from slink_table where packagename = ?";
			c = db.rawQuery(query, new String[]{String.valueOf(packagename)});
			// The query only reads, and the transaction is ended before the cursor's rows are
			// touched.
			db.setTransactionSuccessful();

		} catch (SQLException e) {

		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}
		
		// c is null only when rawQuery threw an SQLException.
		if (c == null) {
			close();
			return null;
		}
		
		c.moveToFirst();
		
		while( !c.isAfterLast() ) {
			c.moveToNext();
		}
		
		c.moveToFirst();
		
		byte[] data = c.getBlob(c.getColumnIndex("icon"));
		
		icon = BitmapFactory.decodeByteArray(data, 0, data.length); 
		c.close();

		close();
		
		return icon;
		
	}

	/**
	 * Returns the row for the package as a ServiceInfo, or null when there is none; columns that
	 * are SQL NULL keep the object's defaults.
	 */
	public ServiceInfo getServiceInfo(String packagename) {
		Cursor c = null;
		String fileName = "/files/Data/";
		
		fileName = FileMigrator.getFilePath(context, fileName);
		dbHelper = new SLinkOpenHelper(context, fileName + "SLink");
		db = dbHelper.getWritableDatabase();

		try {
			db.beginTransaction();
			
			String query = "select * from slink_table where packagename = ?";
			c = db.rawQuery(query, new String[]{String.valueOf(packagename)});
			
			db.setTransactionSuccessful();
			
		} catch (SQLException e) {
			
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}

		serviceInfo = new ServiceInfo();
		
		if( c == null || c.getCount() == 0 ) {
			serviceInfo = null;
		}
		else {
			int packagenameIdx = c.getColumnIndex("packagename");
			int servicenameIdx = c.getColumnIndex("servicename");
			int versionIdx = c.getColumnIndex("version");
			int vercheckIdx = c.getColumnIndex("vercheck");
			int codeIdx = c.getColumnIndex("servicecode");
			int activeIdx = c.getColumnIndex("active");
			int iconIdx = c.getColumnIndex("icon");
			int downPathIdx = c.getColumnIndex("uidownloadpath");
			
			// Starting before the first row, moveToNext visits every row; because packagename is
			// the primary key, at most one row fills the object.
			while( c.moveToNext() ) {
				if( !c.isNull(packagenameIdx) ) 
					serviceInfo.packageName = c.getString(packagenameIdx);
				
				if(!c.isNull(servicenameIdx))
					serviceInfo.serviceName = c.getString(servicenameIdx);
				
				if(!c.isNull(versionIdx))
					serviceInfo.version = c.getString(versionIdx);
				
				if(!c.isNull(vercheckIdx))
					serviceInfo.verCheck = c.getInt(vercheckIdx);
				
				if(!c.isNull(codeIdx))
					serviceInfo.serviceCode = c.getInt(codeIdx);
				
				if(!c.isNull(activeIdx))
					serviceInfo.active = c.getInt(activeIdx);
				
				if( !c.isNull(iconIdx) ) 
					serviceInfo.icon = c.getBlob(iconIdx);
				
				if(!c.isNull(downPathIdx))
					serviceInfo.uidownloadPath = c.getString(downPathIdx);
			}
		}

		close();
		if (c != null) {
			c.close();
		}
		
		return serviceInfo;
	}

	/**
	 * Returns a cursor over every row, or null when the table is empty or the query failed; the
	 * caller must close a returned cursor.
	 */
	public Cursor selectAll() {
		Cursor c = null;
		String fileName = "/files/Data/";
		try {
			fileName = FileMigrator.getFilePath(context, fileName);
			dbHelper = new SLinkOpenHelper(context, fileName + "SLink");
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			if( db != null ) {
				c = db.rawQuery("select * from slink_table", null);
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException e) {
			logger.print("SQLite selectAll error - " + e.toString());
		} finally {
			try {
				if( db != null ) {
					db.endTransaction();
				}
			} catch(SQLiteException e) {
				logger.print("db.endTransaction - " + e.toString());
			}
		}

		if( c != null && c.getCount() == 0) {
			c.close();
			c = null;
		}
		
		close();
		return c;
	}
	
	/**
	 * A null string or -1 int leaves that column as it is; a non-null updatename renames the key.
	 * At least one value must be given, as update rejects empty values. Returns the number of rows
	 * changed (0 or 1), or 0 on SQLException. Example: active 1 with all other arguments null or
	 * -1 sets only active.
	 */
	public long updateService(String packagename, String updatename, String servicename, String version,
			int vercheck, int servicecode, int active, byte[] stream, String uidownloadpath) {
		
		long rowId = 0;
		String fileName = "/files/Data/";
		
		fileName = FileMigrator.getFilePath(context, fileName);
		dbHelper = new SLinkOpenHelper(context, fileName + "SLink");
		db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		if(updatename != null)
			values.put("packagename", updatename);

		if(servicename != null)
			values.put("servicename", servicename);
		
		if(version != null)
			values.put("version", version);
		
		if(vercheck != -1)
			values.put("vercheck", vercheck);
		
		if(servicecode != -1)
			values.put("servicecode", servicecode);
		
		if(active != -1) {
			logger.print("DB UPDATE : " + active);
			values.put("active", active);
		}
    
		if(stream != null)
			values.put("icon", stream);

		if(uidownloadpath != null)
			values.put("uidownloadpath", uidownloadpath);
    
		try {
			db.beginTransaction();
			
			// The WHERE clause matches the current key, before any rename by updatename.
			rowId = db.update("slink_table", values, "packagename = ? ", new String[]{packagename});
			
			db.setTransactionSuccessful();
		} catch(SQLException e) {
			
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
		}
		
		close();
		
		return rowId;
	}
}
