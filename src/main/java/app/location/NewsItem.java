package app.location;

/**
 * One news entry from the news list server: its category key, number and link.
 */
public class NewsItem {
    public String category;
    public String no;
    public String url;
    public String extra;

    public void set(String category, String no, String url, String extra) {
        this.category = category;
        this.no = no;
        this.url = url;
        this.extra = extra;
    }
}
