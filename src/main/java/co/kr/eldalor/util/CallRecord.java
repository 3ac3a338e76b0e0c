/*
 * Holds one call-log entry's title, phone, date and a counter, keeping only those of the
 * constructor's arguments.
 */
package co.kr.eldalor.util;

import java.util.Date;

public class CallRecord {
    private String phone;
    private Date date;
    private int count;
    private String title;

    public CallRecord(int callType, String title, String phone, Date date, String name, String type, int duration, String raw_contact_id) {
        this.title = title;
        this.phone = phone;
        this.date = date;
        // The counter starts from duration, and incrementCount adds one to it per call.
        this.count = duration;
    }

    public Date getDate() { return date; }

    public int getCount() { return count; }

    public String getTitle() {return title; }

    public String getPhone() { return phone; }

    public void incrementCount() {
        this.count++;
    }
}
