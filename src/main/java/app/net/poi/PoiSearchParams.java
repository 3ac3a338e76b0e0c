package app.net.poi;

/**
 * Optional POI search parameters. A page or count of -1, or a null field, means unset; PoiClient
 * leaves unset ones out of the query and calls reset after each response.
 */
public class PoiSearchParams {
	private int page = -1;
	private int count = -1;
	private String areaLLCode = null;
	private String areaLMCode = null;
	private String resCoordType = null;
	private String searchType = null;
	private String multiPoint = null;
	private String radius = null;
	private String reqCoordType = null;
	private String centerLon = null;
	private String centerLat = null;
	private String callback = null;

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public String getAreaLLCode() {
		return areaLLCode;
	}

	public String getAreaLMCode() {
		return areaLMCode;
	}

	public String getResCoordType() {
		return resCoordType;
	}

	public String getSearchType() {
		return searchType;
	}

	public String getMultiPoint() {
		return multiPoint;
	}

	public String getRadius() {
		return radius;
	}

	public String getReqCoordType() {
		return reqCoordType;
	}

	public String getCenterLon() {
		return centerLon;
	}

	public String getCenterLat() {
		return centerLat;
	}

	public String getCallback() {
		return callback;
	}

	public void reset() {
		page = -1;
		count = -1;
		areaLLCode = null;
		areaLMCode = null;
		resCoordType = null;
		searchType = null;
		multiPoint = null;
		radius = null;
		reqCoordType = null;
		centerLon = null;
		centerLat = null;
		callback = null;
	}
}
