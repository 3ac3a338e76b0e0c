/*
 * Holds a contact's name, number, address, email and memo as strings, filled through one of two
 * setters depending on how many fields the caller has.
 */
package co.kr.eldalor.util;

public class CallInfo {
    private String name = null;
    private String number = null;
    private String address = null;
    private String email = null;
    private String memo = null;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores name, number and address; id and img are accepted but not kept, and email and memo
     * keep their earlier values.
     */
    public void setContact3(String id, String name, String number, String addr, String img) {
        this.name = name;
        this.number = number;
        this.address = addr;
    }

    public void setContact7(String name, String number, String addr, String email, String memo, String type, byte sms) {
        this.name = name;
        this.number = number;
        this.address = addr;
        this.email = email;
        this.memo = memo;
    }

    public String getNumber() {
        return number;
    }

    public String getMemo() {
        return memo;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getAddress() { return address;}
}
