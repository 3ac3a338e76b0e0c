/*
 * Holds six text fields of a point of interest, set together by update and read back by getters.
 */
package app.location;

public class PoiInfo {

	private String address;
	private String category;
	private String memo;
	private String name; 
	private String phone;
	private String url;
	
	public String getAddress(){
		return address;
	}
	
	public String getCategory(){
		return category;
	}
	public String getMemo(){
		return memo;
	}
	public String getName(){
		return name;
	}
	public String getUrl(){
		return url;
	}

	public String getPhone(){
		return phone;
	}
	
	/**
	 * Takes 21 strings by position but keeps only name, phone, address, category, memo and url.
	 * url sits between areaLEvel3 and areaLEvel4, so a shifted argument lands in the wrong field
	 * silently.
	 */
	public void update(String id,
			String name,
			String phone,
			String address,
			String category,
			String atitude,
			String longitude,
			String memo,
			String wgs84Lat,
			String wgs84Lng,
			String bascArea,
			String areaLEvel1,
			String areaLEvel2,
			String areaLEvel3,
			String url,
			String areaLEvel4,
			String adminDong,
			String legalDong,
			String zipCode,
			String wgsPosX,
			String wgsPosY
			){
		this.name = name; 
		this.phone = phone;
		this.address = address;
		this.category = category;
		this.memo = memo;
		this.url = url;
		
	}
}
