package co.kr.eldalor.appmanager.RecvBoadCastData;

/**
 * 소개
 * 	- 문자 발신인, 내용, 수신시간을 담아 둘 클래스
 */
public class ReceivedSmsData {
    /**
     * Fields start as empty strings. A getter returns null only after a setter has stored null.
     */
    private String sender, body, timestamp;

    public ReceivedSmsData(){
    	sender = "";
    	body = "";
    	timestamp = "";
    }
    
    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
