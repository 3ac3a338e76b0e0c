package app.data.db;

/**
 * Simple object wrapper for one row of a record table, set from the db
 * and returned in a List.
 */
public class Record {
	/**
	 * Each field stays null when its column in the row is null.
	 */
	public String packageName = null;
	public String contentsName = null;
	public String currentTime = null;
}
