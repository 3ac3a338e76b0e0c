package app.bookmark.list;

/**
 * One row of the place lists: a place (name, address, tel, coordinates, memo), its row type for
 * BookmarkListAdapter, its two stored dates and how often it was explored. Placeholder rows ("no
 * result", "more results", "all delete") carry their text in name or address and leave the rest empty.
 */
public class SearchItem {

	private String name = "";
	private String address = "";
	private String tel = "";
	private String longitude = "";
	private String latitude = "";
	private String memo = "";
	private int type;
	private String date = "";
	private String bookmarkDate = "";
	private int exploreCount;

	public SearchItem() {
	}

	public SearchItem(String name, String address, String tel, String longitude, String latitude, String memo,
			int type, String date, String bookmarkDate) {
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.longitude = longitude;
		this.latitude = latitude;
		this.memo = memo;
		this.type = type;
		this.date = date;
		this.bookmarkDate = bookmarkDate;
	}

	public SearchItem(String name, String address, String tel, String longitude, String latitude, String memo,
			int type, String date, String bookmarkDate, int exploreCount) {
		this(name, address, tel, longitude, latitude, memo, type, date, bookmarkDate);
		this.exploreCount = exploreCount;
	}

	public SearchItem(String name, String address, String tel, String longitude, String latitude, String memo,
			String date, String bookmarkDate) {
		this(name, address, tel, longitude, latitude, memo, 0, date, bookmarkDate);
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getMemo() {
		return memo;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getBookmarkDate() {
		return bookmarkDate;
	}

	/** The first stored date (a time in ms), by which the keyword and shared lists sort. */
	public String getTimestamp() {
		return date;
	}

	public int getExploreCount() {
		return exploreCount;
	}

	/** The place's key in the DB, its longitude; "" on placeholder rows. */
	public String getId() {
		return longitude;
	}
}
