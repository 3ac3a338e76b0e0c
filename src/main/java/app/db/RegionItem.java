/*
 * Holds one region row; any field stays null where the column was null.
 */
package app.db;

public class RegionItem {
	public String code = null;
	public String si = null;
	public String gu = null;
	public String dong = null;
}
