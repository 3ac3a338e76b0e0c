/*
 * Keeps one string; setValue stores only its id argument and drops the rest.
 */
package co.kr.eldalor.util;

public class Value {
    private String value = null;

    public void setValue(String id, String contact_id, String mimetype, String raw_contact_id,
                                  String number, byte photo) {
        this.value = id;
    }

    public String getValue() {
        return value;
    }
}
