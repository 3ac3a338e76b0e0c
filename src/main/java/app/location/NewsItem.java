package app.location;

/**
 * One news entry parsed from the news list: its category, number, link and one extra field.
 */
public class NewsItem {
    private String category;
    private String no;
    private String url;
    private String extra;

    public void set(String category, String no, String url, String extra) {
        this.category = category;
        this.no = no;
        this.url = url;
        this.extra = extra;
    }
}
