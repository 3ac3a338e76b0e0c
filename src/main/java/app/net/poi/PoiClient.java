/*
 * Runs point-of-interest searches over HTTP by turning each set field of searchParams into a query
 * parameter, opening an HttpURLConnection and joining the response body lines into a
 * StringBuilder. Both search methods follow the same steps: a parameter is left out when page or
 * count is -1 or an object field is null, the body is read only on status 200, and searchParams is
 * reset afterwards, so parameters must be set again before each search. Any exception is printed,
 * logged and turned into a null return, which skips the reset.
 */
package app.net.poi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PoiClient {
	
    /**
     * Public so callers can fill it before a search; both search methods reset it after a call
     * that does not throw.
     */
    public PoiSearchParams searchParams = new PoiSearchParams();
	
	/**
	 * Overwritten by every search, so they hold only the most recent request's objects.
	 */
	private HttpURLConnection connection;
	private URL url;

	// To encode with utf-8
	private String encodeUtf8(String val) {
		String str = null;
		String str2 = null;
		try {
			str = val;
			str2 = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str2;
	}

	// POST process
	public StringBuilder searchPoisPost(final String host, final String path, final String key,
			final String code, final String word) {
		StringBuilder builder = new StringBuilder();
		String encodedWord = null;
		String string = null;

		try {
			encodedWord = encodeUtf8(word);

			url = new URL(host+"?avn_model="+key+
					(code == null ? "" : "&phone_number="+code)+
					(path == null ? "" : "&mac_addr="+path)+
					(searchParams.getPage() == -1 ? "" : "&page=" + searchParams.getPage())+
					(searchParams.getCount() == -1 ? "" : "&count=" + searchParams.getCount())+
					"&searchKeyword=" + encodedWord +
					(searchParams.getAreaLLCode() == null ? "" : "&areaLLCode=" + searchParams.getAreaLLCode())+
					(searchParams.getAreaLMCode() == null ? "" : "&areaLMCode=" + searchParams.getAreaLMCode())+
					(searchParams.getResCoordType() == null ? "" : "&resCoordType=" + searchParams.getResCoordType())+
					(searchParams.getSearchType() == null ? "" : "&searchType=" + searchParams.getSearchType())+
					(searchParams.getMultiPoint() == null ? "" : "&multiPoint=" + searchParams.getMultiPoint())+
					(searchParams.getSearchType() == null ? "" : "&searchtypCd=" + searchParams.getSearchType())+
					(searchParams.getRadius() == null ? "" : "&radius=" + searchParams.getRadius())+
					(searchParams.getReqCoordType() == null ? "" : "&reqCoordType=" + searchParams.getReqCoordType())+
					(searchParams.getCenterLon() == null ? "" : "&centerLon=" + searchParams.getCenterLon())+
					(searchParams.getCenterLat() == null ? "" : "&centerLat=" + searchParams.getCenterLat())+
					(searchParams.getCallback() == null ? "" : "&callback=" + searchParams.getCallback()));

			connection = (HttpURLConnection) url.openConnection();
			
			connection.setRequestMethod("POST");

			// getResponseCode makes the actual request; no body is written for this POST.
			int status = connection.getResponseCode();
			// Any other status skips reading, so the method returns an empty builder rather than
			// null, and the caller cannot tell it from an empty reply.
			if (status == 200) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream(),
								"UTF-8"));

				try {
					while ((string = in.readLine()) != null) {
						// Lines are appended without separators, so newlines in the response are
						// lost.
						builder.append(string);
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Acmelink-Tmap_POI", e.toString());
			return null;
		}
		searchParams.reset();
		return builder;
	}
	
	// GET process
	public StringBuilder searchPoisGet(final String format, final String word) {
		StringBuilder builder = new StringBuilder();		
		String header = "application/json";
		String encodedWord = null;
		String string = null;
		
		try {
			// Chooses the Accept header; an unrecognized format keeps application/json, and a null
			// format throws inside the try and returns null.
			if (format.equals("json")) {
				header = "application/json";
			}
			else if (format.equals("xml")) {
				header = "application/xml";
			}
			else if (format.equals("javascript")){
				header = "application/javascript";
			}
	    	
			encodedWord = encodeUtf8(word);
			
			// Fixed endpoint with version=1; unlike the POST variant it sends no model, phone or
			// MAC parameters and passes the key as an appKey header.
			url = new URL("https://apis.skplanetx.com/tmap/pois?version=1"+
					(searchParams.getPage() == -1 ? "" : "&page=" + searchParams.getPage())+
					(searchParams.getCount() == -1 ? "" : "&count=" + searchParams.getCount())+
					"&searchKeyword=" + encodedWord +
					(searchParams.getAreaLLCode() == null ? "" : "&areaLLCode=" + searchParams.getAreaLLCode())+
					(searchParams.getAreaLMCode() == null ? "" : "&areaLMCode=" + searchParams.getAreaLMCode())+
					(searchParams.getResCoordType() == null ? "" : "&resCoordType=" + searchParams.getResCoordType())+
					(searchParams.getSearchType() == null ? "" : "&searchType=" + searchParams.getSearchType())+
					(searchParams.getMultiPoint() == null ? "" : "&multiPoint=" + searchParams.getMultiPoint())+
					(searchParams.getSearchType() == null ? "" : "&searchtypCd=" + searchParams.getSearchType())+
					(searchParams.getRadius() == null ? "" : "&radius=" + searchParams.getRadius())+
					(searchParams.getReqCoordType() == null ? "" : "&reqCoordType=" + searchParams.getReqCoordType())+
					(searchParams.getCenterLon() == null ? "" : "&centerLon=" + searchParams.getCenterLon())+
					(searchParams.getCenterLat() == null ? "" : "&centerLat=" + searchParams.getCenterLat())+
					(searchParams.getCallback() == null ? "" : "&callback=" + searchParams.getCallback()));

			connection = (HttpURLConnection) url.openConnection();
			
			connection.setRequestMethod("GET");
			connection.setRequestProperty("appKey", "YOUR_TMAP_APP_KEY");
	        connection.setRequestProperty("Accept", header); 

			int status = connection.getResponseCode();
			if (status == 200) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream(),
								"UTF-8"));

				try {
					while ((string = in.readLine()) != null) {
						builder.append(string);
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Acmelink-Tmap_POI", e.toString());
			return null;
		}
		searchParams.reset();
		return builder;
	} 
}
