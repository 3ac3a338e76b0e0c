package co.kr.eldalor.slink;

public class SlinkFlags
{
	/**
	 * Both flags start equal; SlinkSender compares them before showing toasts.
	 */
	public static int enabledFlag = 0x01;
	public static int visibleFlag = 0x01;
	public static int counter = 0;

	/**
	 * The help pages use their _china layouts for any country other than KOREA.
	 */
	public static final int KOREA = 0x01;
	public static int country = KOREA;
}
