/*
 * Converts coordinates to an address and an address to coordinates with the platform Geocoder in
 * the Korean locale. Each lookup asks for up to five matches and uses only the first.
 * reverseGeocode returns its text directly. searchLocation stores latitude, longitude and address
 * in fields that getLatitude2, getLongitude2 and getAddressBody read, so those getters reflect the
 * last search.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import co.kr.eldalor.util.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoLocator {
	private Context context;
	private DebugLog logger = new DebugLog();
	private double latitude;
	private double longitude;
	private String address;
	public GeoLocator(Context context){
		this.context = context;
	}
	private void setLatitude(double latitude){
		this.latitude = latitude;
	}
	private void setLongitude(double longitude){
		this.longitude = longitude;
	}
	private void setAddress(String address){
		this.address = address;
	}
	/**
	 * Takes longitude first but passes latitude first to getFromLocation. The result is the first
	 * match's address lines, each followed by a newline, so lines "A" and "B" give "A\nB\n". An
	 * empty list or any exception gives null.
	 */
	public String reverseGeocode(double lon, double lat){
		
		String street_name = null;
		
		Geocoder addressGeoCoder = new Geocoder(this.context, Locale.KOREAN);
		List<Address> list = null;
	
		try 
		{
			list = addressGeoCoder.getFromLocation(lat, lon, 5);
			if(list.size()==0) return null;
			else street_name = list.get(0).getCountryName();
			
			
			if(list.size()>0)
			{
				Address ads=list.get(0);
				// a failure while reading the address lines yields null
				street_name = null;
				StringBuffer buf=new StringBuffer();
				for(int i = 0; ; i++) 
				{
					String line=ads.getAddressLine(i);
					if (line==null) break;
					buf.append(line+"\n");
				}
				street_name	= buf.toString();
			}	
		}
		catch (Exception e) 
		{	
			logger.print("addressGeoCoder IOException");
			e.printStackTrace();
		}
		return street_name;
	}
	
	public void searchLocation(String address){
		// Reset first, so an empty or failed lookup leaves coordinates 0.0 and an empty address
		// for the getters.
		latitude = 0.0;
		longitude = 0.0;
		this.address = "";
		Geocoder addressGeoCoder = new Geocoder(this.context, Locale.KOREAN);
		List<Address> list = null;
	
		// Only IOException is caught here; other exceptions from the lookup reach the caller.
		try 
		{
			list = addressGeoCoder.getFromLocationName(address, 5);
			if(list == null || list.size()==0) return;
			else {
				this.setLongitude(list.get(0).getLongitude());
				this.setLatitude(list.get(0).getLatitude());
			}
			
					
			if(list.size()>0)
			{
				Address ads=list.get(0);
				StringBuffer buf=new StringBuffer();
				for(int i = 0; ; i++) 
				{
					String line=ads.getAddressLine(i);
					if (line==null) break;
					buf.append(line+"\n");
				}
				
				this.setAddress(buf.toString());
			}	
		}
		catch (IOException e) 
		{	
			logger.print("addressToWGS84 IOException");
			e.printStackTrace();
		}
		
	}
	
	public double getLatitude2(){
		return this.latitude;
	}
	public double getLongitude2(){
		return this.longitude;
	}
	/**
	 * Returns the text after the first space through the end. For example, "Seoul Jung-gu\n" gives
	 * "Jung-gu\n". A null address, or one with no space such as the empty one left by a failed
	 * search, gives null.
	 */
	public String getAddressBody(){
		if (this.address == null) return null;
		int i = this.address.indexOf(" ");
		if(i==-1) return null;
		int j = this.address.length();
		String body = this.address.substring(i + 1, j);
		return body;
	}

}
