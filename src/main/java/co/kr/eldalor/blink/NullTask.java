/*
 * Runnable whose run does nothing; fail throws NullPointerException.
 */
package co.kr.eldalor.blink;

public class NullTask implements Runnable {

	@Override
	public void run() {
	}
	
	public void fail() {
		throw null;
	}

}
