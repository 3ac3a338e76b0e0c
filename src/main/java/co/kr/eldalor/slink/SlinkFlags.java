package co.kr.eldalor.slink;

public class SlinkFlags
{
	/**
	 * The country the app runs for; it starts as KOREA. SlinkSender compares it with KOREA before
	 * showing toasts; the help pages use their _china layouts for any country other than KOREA.
	 */
	public static final int KOREA = 0x01;
	public static final int CHINA = 0;
	public static int country = KOREA;
}
