/*
 * Creates the SQLite file behind SLinkDatabase, appending ".db" to the given name at schema
 * version 1; an upgrade drops slink_table and recreates it, discarding all stored rows.
 */
package co.kr.eldalor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SLinkOpenHelper extends SQLiteOpenHelper {

	public SLinkOpenHelper(Context context, String name) {
		super(context, name + ".db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// packagename is the primary key, so each package has at most one row.
		db.execSQL("create table if not exists slink_table(packagename text primary key ,servicename text ,version text,vercheck integer,servicecode integer,active integer,icon blob,uidownloadpath text )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists slink_table");
		onCreate(db);
	}

}
