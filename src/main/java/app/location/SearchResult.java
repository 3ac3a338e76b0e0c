/*
 * Holds one search hit as plain strings: total, title, telephone, address, coordinates and memo.
 * SearchManager and SearchParser fill it through setDetails or setBasic, and callers parse the
 * numbers themselves.
 */
package app.location;

public class SearchResult {
    private String total;
    private String title;
    private String telephone;
    private String address;

    private String longitude;
    private String latitude;

    private String memo;

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMemo() {
        return memo;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Removes each "<b>" and "</b>" tag. For example, "<b>Cafe</b> Bar"
     * becomes "Cafe Bar". A null title throws.
     */
    public String getTitle() {
        String text = title.replace("<b>", "").replace("</b>", "");

        return text;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Leaves total untouched, so a fresh object keeps it null, and SearchManager.updateTotal
     * treats that as a total of 0.
     */
    public void setBasic(String title, String telephone, String address, String longitude, String latitude, String memo) {
        this.title = title;
        this.telephone = telephone;
        this.address = address;

        this.longitude = longitude;
        this.latitude = latitude;

        this.memo = memo;
    }

    public void setDetails(String total, String title, String telephone, String address, String longitude, String latitude, String memo) {
        this.total = total;
        this.title = title;
        this.telephone = telephone;
        this.address = address;

        this.longitude = longitude;
        this.latitude = latitude;

        this.memo = memo;
    }
}
