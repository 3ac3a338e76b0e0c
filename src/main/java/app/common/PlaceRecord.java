package app.common;

/**
 * One place as it travels on the app channel and to the AVN (bookmark and recent-destination
 * lists, 0xA6/0xAC records). oldName holds the old name of a renamed bookmark.
 */
public class PlaceRecord {
	private String oldName = null;
	private String name = null;
	private String address = null;
	private String phone = null;
	private String longitude = null;
	private String latitude = null;
	private String memo = null;
	private String explore = null;
	private String bookmark = null;
	private String exploreDate = null;
	private String bookmarkDate = null;
	private byte type = 0;

	/** Takes one row of the place table in its column order. */
	public void setAll(String name, String address, String tel, String longitude, String latitude,
			String explore, String bookmark, String memo, String exploreDate, String bookmarkDate) {
		this.name = name;
		this.address = address;
		this.phone = tel;
		this.longitude = longitude;
		this.latitude = latitude;
		this.explore = explore;
		this.bookmark = bookmark;
		this.memo = memo;
		this.exploreDate = exploreDate;
		this.bookmarkDate = bookmarkDate;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	/** Explore (recent destination) flag of an added place. */
	public void markSynced(String explore) {
		this.explore = explore;
	}

	/** Bookmark flag of an added place. */
	public void markUnsynced(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getExploreDate() {
		return exploreDate;
	}

	public String getBookmarkDate() {
		return bookmarkDate;
	}
}
