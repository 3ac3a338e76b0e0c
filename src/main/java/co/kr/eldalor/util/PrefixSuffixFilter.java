/*
 * Accepts file names that start with prefix and end with a dot plus suffix, and a null value skips
 * that check; for example, prefix "log" with suffix "txt" accepts "log1.txt" but not "log1txt".
 */
package co.kr.eldalor.util;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixSuffixFilter implements FilenameFilter 
{
	private String prefix;
	private String suffix;
	
	public PrefixSuffixFilter(String prefix, String suffix)
	{
		this.prefix = prefix;
		this.suffix = suffix;
	}
	
	public boolean accept( File f, String name )
	{
		boolean match = true;
		if ( prefix != null )
		{
			match &= name.startsWith( prefix );
		}
		if ( suffix != null )
		{
			match &= name.endsWith( '.' + suffix );
		}
		return match;
	}
}
