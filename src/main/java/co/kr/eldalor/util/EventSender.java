/*
 * Declares a method for sending an event described by five strings.
 */
package co.kr.eldalor.util;

public class EventSender {
    public void sendEvent(String message, String categoryId, String action, String label, String value) {
    }
}
