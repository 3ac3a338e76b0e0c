package co.kr.eldalor.slink;

/**
 * State and type of the phone call in progress, read by the head unit's call control (0xD0).
 */
public class SlinkStatus {
	public static int callState = 0;
	public static int callType = 0;
}
