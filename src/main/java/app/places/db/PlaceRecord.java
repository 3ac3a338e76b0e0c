/*
 * Mutable holder of one place's details; every field is a public String left null until set.
 */
package app.places.db;

public class PlaceRecord
{
    public String name;
    public String address;
    public String longitude;
    public String latitude;
    public String memo;
    public String tel = null;
    public String explore = null;
    public String bookmark = null;
    public String exploreDate = null;
    public String bookmarkDate = null;
}
