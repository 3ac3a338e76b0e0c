package app.places.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.kr.eldalor.util.FileMigrator;

/**
 * Binds a PlaceDatabase to one table name ("BookmarkPlace"): each method hands its arguments to the
 * PlaceDatabase method of the same name, with this table.
 */
public class BookmarkDatabase {

	private String tableName;
	private Context context;
	private PlaceDatabase dao;

	public BookmarkDatabase(Context context, String tableName) {
		this.tableName = tableName;
		this.context = context;
		dao = new PlaceDatabase(context);
	}

	public long insertPlace(String name, String address, String tel, String longitude, String latitude, String explore,
			String bookmark, String exploreDate, String bookmarkDate) {
		return dao.insertPlace(tableName, name, address, tel, longitude, latitude, explore, bookmark, exploreDate,
				bookmarkDate);
	}

	public long insertPlaceWithTemp(String name, String address, String tel, String longitude, String latitude,
			String explore, String bookmark, String exploreDate, String bookmarkDate, String temp1, String temp2) {
		return dao.insertPlaceWithTemp(tableName, name, address, tel, longitude, latitude, explore, bookmark,
				exploreDate, bookmarkDate, temp1, temp2);
	}

	public PlaceRecord findPlace(String columnName, String columnValue) {
		return dao.findPlace(tableName, columnName, columnValue);
	}

	public Cursor selectAll() {
		return dao.selectAll(tableName);
	}

	public long markExplored(String name, String explorelevel, String longitude) {
		return dao.markExplored(tableName, name, explorelevel, longitude);
	}

	public long updateBookmark(String name, String bookmark, String longitude) {
		return dao.updateBookmark(tableName, name, bookmark, longitude);
	}

	public long updateBookmarkWithDate(String name, String bookmark, String bookmarkDate, String longitude) {
		return dao.updateBookmarkWithDate(tableName, name, bookmark, bookmarkDate, longitude);
	}

	public long updateAddressTelBookmark(String name, String address, String tel, String bookmark,
			String bookmarkDate, String longitude) {
		return dao.updateAddressTelBookmark(tableName, name, address, tel, bookmark, bookmarkDate, longitude);
	}

	public long updatePlaceDetails(String placeName, String address, String tel, String memo, String name,
			String bookmarkDate, String longitude) {
		return dao.updatePlaceDetails(tableName, placeName, address, tel, memo, name, bookmarkDate, longitude);
	}

	public long updateBookmarkDate(String name, String updatedDateStr) {
		return dao.updateBookmarkDate(tableName, name, updatedDateStr);
	}

	public long updateName(String oldName, String name, String longitude) {
		return dao.updateName(tableName, oldName, name, longitude);
	}

	public long updateAddress(String placeName, String address, String longitude) {
		return dao.updateAddress(tableName, placeName, address, longitude);
	}

	public long updateTel(String placeName, String tel, String longitude) {
		return dao.updateTel(tableName, placeName, tel, longitude);
	}

	public long updateMemo(String placeName, String memo, String longitude) {
		return dao.updateMemo(tableName, placeName, memo, longitude);
	}

	public long updateTemp(String name, String address, String tel, String temp1, String temp2, String longitude) {
		return dao.updateTemp(tableName, name, address, tel, temp1, temp2, longitude);
	}

	public long updateTemp1(String name, String temp1, String longitude) {
		return dao.updateTemp1(tableName, name, temp1, longitude);
	}

	public long updateBookmarkFlags() {
		return dao.updateBookmarkFlags(tableName);
	}

	public long updateTemp1Flags() {
		return dao.updateTemp1Flags(tableName);
	}

	public long resetExplore() {
		return dao.resetExplore(tableName);
	}

	public long deleteExplored() {
		return dao.deleteExplored(tableName);
	}

	public int deleteByLongitude(String longitude) {
		return dao.deleteByLongitude(tableName, longitude);
	}

	public int deleteByAddress(String address) {
		return dao.deleteByAddress(tableName, address);
	}

	/** colType starts with a space, e.g. " Integer DEFAULT 0". */
	public void addColumn(String colName, String colType) {
		PlaceDbHelper helper = new PlaceDbHelper(context, FileMigrator.getFilePath(context, "/files/Data/"), tableName);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.addColumn(db, colName, colType);
		db.close();
		helper.close();
	}
}
