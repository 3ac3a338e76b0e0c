/*
 * Plain holder for one slink_table row, filled by SLinkDatabase.getServiceInfo; columns that are
 * NULL keep these defaults.
 */
package co.kr.eldalor.util;

public class ServiceInfo
{
	public String version;
	public byte[] icon;
	public String packageName = null;
	public String serviceName = null;
	public int verCheck = 0;
	public int serviceCode = 0;
	public int active = 0;
	public String uidownloadPath = null;

	public ServiceInfo()
	{
		
	}
}
