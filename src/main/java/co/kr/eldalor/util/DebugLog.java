package co.kr.eldalor.util;

// Logging is disabled; all methods do nothing.
public class DebugLog {
	/**
	 * Callers still build their message strings before these calls.
	 */
	public void print( Object message )
	{
	}
	
	public void printInfo( Object message )
	{
	}
	
	public void printError( Object message )
	{
	}
	
}
