/*
 * Runs place, address and news lookups over HTTP and keeps the latest search results and their
 * total count for callers. search resets the stored results, picks a backend from the engine and
 * mode bytes, and turns each outcome into an integer code. Each request is built here as an
 * HttpURLConnection in urlco and read either by SearchParser (parseJson, parseNews, parseXml) or
 * by parseMarkers. The public status field is shared with SearchParser, which sets it to 4 on a
 * connection failure so search can report that code, and it is reached through the static
 * instance. For that reason a SearchManager must be constructed before any parsing runs.
 */
package app.location;

import android.content.Context;

import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchManager {
    private URL searchUrl;
    private URL addressUrl;

    private URL mapUrl;

    /**
     * Shared connection slot that every request method overwrites and then reads straight back, so
     * two requests on one manager must not run at the same time.
     */
    private HttpURLConnection urlco;

    private SearchResult itembak;
    /**
     * Results of the last search; search and setResults replace it, while parseMarkers appends to
     * whatever list it currently holds.
     */
    private ArrayList<SearchResult> list = new ArrayList<SearchResult>();

    /**
     * Total hit count copied from the first result by updateTotal; search resets it to 0 before
     * each run.
     */
    private int ToTal = 0;

    /**
     * Limits searchAddress to a single recursive retry: 0 allows one, and the retry pass resets it
     * to 0 when it also finds no region match.
     */
    private int RetryCount;

    /**
     * Two-character region prefixes matched against the first two characters of the address
     * GeoLocator returns in searchAddress.
     */
    private String[] mArea = {"서울", "부산", "대구", "인천", "광주", "대전", "울산", "세종", "경기", "강원", "충청", "전라", "경상", "제주"};

    /**
     * Set to 4 by queryGoogle and SearchParser on a connection failure; search checks it right
     * after a backend call and puts it back to 0 before returning.
     */
    public int status;

    private DebugLog logger = new DebugLog();

    private SearchParser parser = new SearchParser();

    /**
     * Last constructed manager; SearchParser writes status through it, so it is null until the
     * constructor has run.
     */
    public static SearchManager instance;

    private GeoLocator gl;

    public SearchManager(Context context) {
        gl = new GeoLocator(context);
        instance = this;
    }

    /**
     * Fetches the first page of results (start=1) and updates ToTal from them; a count outside
     * 1..100 or a failure while building the request returns null.
     */
    private ArrayList<SearchResult> searchNearby(String s, int perPageItemCount) {
        String search_keyword;

        if (perPageItemCount <= 0 || perPageItemCount >= 101)
            return null;

        try {

            search_keyword = urlEncode(s);

            // Center parameters are added only when CENTER_X is non-zero, and centerLon takes
            // CENTER_Y while centerLat takes CENTER_X; for example CENTER_X 37.5 and CENTER_Y
            // 127.0 give "&centerLon=127.0&centerLat=37.5".
            String strsearch = (SlinkController.instance.CENTER_X == 0) ? "" : ("&centerLon=" + SlinkController.instance.CENTER_Y + "&centerLat=" + SlinkController.instance.CENTER_X);
            URL searchurl = new URL("https://lbs.search.example/place_search/search/phone?searchKeyword=" + search_keyword + "&count=" + perPageItemCount + "&start=" + "1" + strsearch);
            searchUrl = searchurl;

            // openConnection does not send anything yet; the request goes out when parseJson calls
            // getResponseCode.
            urlco = (HttpURLConnection) searchurl.openConnection();
            urlco.setConnectTimeout(3000);
            urlco.setReadTimeout(6000);
            urlco.setDoOutput(true);
            urlco.setRequestMethod("POST");
            urlco.setRequestProperty("Content-Type", "application/json");

            logger.printError(searchurl);

        } catch (Exception e) {
            e.printStackTrace();
            logger.print(e.toString());
            return null;
        }

        // parseJson returns null after a connection error (with status 4) or a malformed body, and
        // updateTotal then leaves ToTal at 0.
        ArrayList<SearchResult> item = parser.parseJson(urlco);
        updateTotal(item);

        return item;
    }

    /**
     * Returns the UTF-8 form-encoded word (a space becomes '+'), or null if the charset is
     * rejected.
     */
    private String urlEncode(String word) {
        String returnstr = null;
        try {
            returnstr = URLEncoder.encode(word, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnstr;
    }

    /**
     * Joins each encoded key=value pair with '&' in the map's key-set order; for example {q="a b",
     * num="5"} yields "q=a+b&num=5" or "num=5&q=a+b", since HashMap fixes no order.
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        ArrayList<String> keys = new ArrayList<String>(params.keySet());
        for (int i = 0; i < params.size(); i++) {
            try {
                result.append(URLEncoder.encode(keys.get(i), "utf-8"));
                result.append('=');
                result.append(URLEncoder.encode(params.get(keys.get(i)), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The separator goes only between pairs, so the query never ends with '&'.
            if (i + 1 < params.size())
                result.append('&');
        }
        return result.toString();
    }

    /**
     * Accepts counts from 0 to 10 and returns null otherwise, which search reports as 2; the other
     * parameters are fixed.
     */
    private ArrayList<SearchResult> searchGoogle(String s, int perPageItemCount) {
        if (perPageItemCount < 0)
            return null;

        if (perPageItemCount > 10)
            return null;

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("q", s);
        paramMap.put("output", "json");
        paramMap.put("mrt", "yp");
        paramMap.put("hl", "ko");
        paramMap.put("radius", "5000");
        paramMap.put("num", String.valueOf(perPageItemCount));

        return queryGoogle(paramMap);
    }

    /**
     * Fetches one later page starting at searchIndex; an index outside 1..1000 or a count outside
     * 1..100 returns null, which search maps to code 3. Unlike searchNearby it leaves ToTal
     * unchanged.
     */
    private ArrayList<SearchResult> searchPage(String s, int perPageItemCount, int searchIndex) {
        String search_keyword;

        logger.print("searchIndex : " + searchIndex + ", searchCount : " + perPageItemCount + ", m_ToTal : " + ToTal);

        try {

            if (searchIndex <= 0 || searchIndex >= 1001 ||
                    perPageItemCount <= 0 || perPageItemCount >= 101) {
                logger.print("searchIndex 범위는 0 < searchIndex < 1001");
                logger.print("searchCount 의 범위는 0 < searchCount < 101");
                logger.print("m_ToTal 갯수보다 큰 startIndex를 요청할경우에는 리턴값 null");
                return null;
            }

            search_keyword = urlEncode(s);
            URL searchurl = new URL("https://lbs.search.example/place_search/search/phone?searchKeyword=" + search_keyword + "&count=" + perPageItemCount + "&start=" + searchIndex);
            searchUrl = searchurl;

            urlco = (HttpURLConnection) searchurl.openConnection();
            urlco.setConnectTimeout(3000);
            urlco.setReadTimeout(6000);
            urlco.setDoOutput(true);
            urlco.setRequestMethod("POST");
            urlco.setRequestProperty("Content-Type", "application/json");

            logger.printError(searchurl);

        } catch (Exception e) {
            e.printStackTrace();
            logger.print(e.toString());
        }

        ArrayList<SearchResult> item = parser.parseJson(urlco);

        return item;
    }

    /**
     * Reads the whole response as EUC-KR, parses the JSON under overlays.markers and turns each
     * marker into a SearchResult appended to list. Any exception, including a missing key, returns
     * null.
     */
    private ArrayList<SearchResult> parseMarkers(HttpURLConnection urlco) {

        String result = "";
        StringBuilder sb = new StringBuilder();
        try {
            InputStream xmlStream = urlco.getInputStream();
            InputStreamReader ir = new InputStreamReader(xmlStream, "EUC-KR");
            BufferedReader rd = new BufferedReader(ir);
            try {
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } finally {
                rd.close();
            }

            result = sb.toString();
            // The first 9 characters of the body are skipped before JSON parsing; a shorter body
            // throws and the method returns null.
            String json = result.substring(9);
            logger.print(json);
            JSONObject jobj = new JSONObject(json);
            JSONObject jobj2 = jobj.getJSONObject("overlays");
            JSONArray jarray = jobj2.getJSONArray("markers");

            if (jarray != null) {
                for (int i = 0; i < jarray.length(); i++) {
                    itembak = new SearchResult();
                    String laddr = jarray.getJSONObject(i).getString("laddr");
                    String mlatitude = jarray.getJSONObject(i).getJSONObject("latlng").getString("lat");
                    String mlongitude = jarray.getJSONObject(i).getJSONObject("latlng").getString("lng");
                    String mphone = jarray.getJSONObject(i).getJSONObject("infoWindow").getString("phones");
                    // The phones value is itself a JSON array string, and only the first entry's
                    // number is kept.
                    JSONArray jfone = new JSONArray(mphone);
                    mphone = jfone.getJSONObject(0).getString("number");
                    String gubun = laddr.substring(laddr.indexOf(','));   //, 해당문자열 추출
                    String gubun2 = laddr.substring(laddr.lastIndexOf(','));
                    // Title is the text before the first comma, and address starts two characters
                    // after it, skipping the comma and one space; for example "Cafe, Main St 1"
                    // gives gubun1 4, title "Cafe" and address "Main St 1".
                    int gubun1 = laddr.indexOf(',');
                    int len = laddr.length();

                    String title = laddr.substring(0, gubun1);  //, 이전문자열 추출
                    String address = laddr.substring(gubun1 + 2, len);  // , 이후문자열 추출

                    itembak.setBasic(title, mphone, address, mlongitude, mlatitude, "");

                    list.add(itembak);
                }
            } else {
                logger.print("검색된 결과 없음");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.print("익셉션");
            return null;
        }
        return list;
    }

    /**
     * Sends a GET with 10-second timeouts and always passes urlco on to parseMarkers, even when
     * setup failed.
     */
    private ArrayList<SearchResult> queryGoogle(Map<String, String> params) {
        String strParams = buildQuery(params);
        try {
            URL searchurl = new URL("https://maps.google.co.kr?" + strParams);
            mapUrl = searchurl;
            urlco = (HttpURLConnection) searchurl.openConnection();
            urlco.setConnectTimeout(10 * 1000);
            urlco.setReadTimeout(10 * 1000);
            urlco.setRequestMethod("GET");
        } catch (ConnectTimeoutException e) {
            logger.print("ConnectTimeoutException");
            e.printStackTrace();
        } catch (Exception e) {
            logger.print("Exception");
            instance.status = 4;
            e.printStackTrace();
        }
        return parseMarkers(urlco);
    }

    private void setResults(ArrayList<SearchResult> result) {
        this.list = result;
    }

    /**
     * Copies the total of result 0 into ToTal; a null or empty list leaves ToTal as it was. For
     * example a first item with total "37" sets ToTal to 37, a null total sets 0, and a
     * non-numeric total throws NumberFormatException.
     */
    private void updateTotal(ArrayList<SearchResult> result) {
        if (result == null)
            return;

        if (result.size() == 0) {
            logger.print("result.size() == 0");
            return;
        }

        logger.print("result.size() 1= 0");

        SearchResult item = result.get(0); // 검색된 결과의 인덱스 0번째를 가져옴 0 번째에 검색결과가 있기 때문.

        if (item.getTotal() == null) // 검색결과의 토탈 수를 가져옴 값 없을때.
            this.ToTal = 0;
        else
            this.ToTal = Integer.parseInt(item.getTotal()); // 검색결과의 토탈 수를 가져옴 값 있을때.
    }

    /**
     * Posts to the news endpoint with the category string appended as given; a comma list such as
     * "a,b" makes parseNews read one array per name.
     */
    public ArrayList<NewsItem> fetchNews(String category) {
        String newsCategory = category;

        logger.print("#### NewsCategory : " + newsCategory);

        try {
            URL addrurl = new URL("http://auth.forum.example:8080/app/news/list?category=" + newsCategory);

            addressUrl = addrurl;

            urlco = (HttpURLConnection) addrurl.openConnection();
            urlco.setConnectTimeout(3000);
            urlco.setReadTimeout(6000);
            urlco.setDoOutput(true);
            urlco.setRequestMethod("POST");
            urlco.setRequestProperty("Content-Type", "application/json");

        } catch (Exception e) {
            e.printStackTrace();
            logger.print(e.toString());
        }

        ArrayList<NewsItem> scrapItems = parser.parseNews(urlco, newsCategory);

        return scrapItems;

    }

    /**
     * Builds the geocoding URL and lets parseXml open and read it; a URL error returns null, and
     * otherwise ToTal is taken from the first parsed item.
     */
    public ArrayList<SearchResult> geocodeNaver(String address) {
        String encodeAddr = "";
        try {
            encodeAddr = urlEncode(address);
            URL addrurl = new URL("https://openapi.map.naver.com/api/geocode.php?key=YOUR_NAVER_API_KEY&encoding=utf-8&coord=LatLng&query=" + encodeAddr);

            addressUrl = addrurl;
        } catch (Exception e) {
            e.printStackTrace();
            logger.print(e.toString());
            return null;
        }

        ArrayList<SearchResult> result = parser.parseXml(addressUrl);
        updateTotal(result);

        if (result == null) logger.print("result null");

        return result;
    }

    /**
     * Geocodes the text and, when fewer than 8 results come back, also resolves it with GeoLocator
     * and may append that address as one more result. Only with 8 or more results is list
     * replaced; a null geocode result yields a new empty list.
     */
    public ArrayList<SearchResult> searchAddress(String s) {
        ArrayList<SearchResult> rs = geocodeNaver(s);

        if (rs == null) {
            return new ArrayList<SearchResult>();
        }

        logger.print("getAddressNaver.size() : " + rs.size());

        if (rs.size() < 8) {
            logger.print("getAddressNaverSearch");
            gl.searchLocation(s);
            SearchResult item = new SearchResult();
            String aa = gl.getAddressBody();
            // ss starts as the stored "SI" preference and is replaced by the fragment's search
            // keyword when the selected area equals the fixed label; the located address is used
            // only if it contains ss.
            String ss = SmartSearchMainActivity.prefStore.getString2("SI");
            logger.print("getAddressNaverSearch2 : " + aa);
            logger.print("getAddressNaverSearch2 : " + SmartSearchMainActivity.prefStore.getString2("SI"));

            if (BookmarkSearchFragment2.selectedArea.equals("내주변")) {
                ss = BookmarkSearchFragment2.searchKeyword;
            }
            logger.print("getAddressNaverSearch3 siName : " + ss);

            if (aa != null && aa.contains(ss)) {
                if (aa == null) {
                    logger.print("getAddressNaverSearch1 : " + aa);
                    logger.print("getAddressNaverSearch1 : " + String.valueOf(gl.getLongitude2()));
                    logger.print("getAddressNaverSearch1 : " + String.valueOf(gl.getLatitude2()));
                } else {
                    logger.print("getAddressNaverSearch : " + aa);
                    logger.print("getAddressNaverSearch : " + String.valueOf(gl.getLongitude2()));
                    logger.print("getAddressNaverSearch : " + String.valueOf(gl.getLatitude2()));

                    boolean bMatch = false;

                    if (aa.length() > 1) {
                        // Only the first two characters are compared, so an address is accepted
                        // when it begins with one of the mArea entries.
                        String temp = aa.substring(0, 2);
                        logger.print("getAddressNaverSearch temp : " + temp);
                        for (int i = 0; i < mArea.length; i++) {
                            if (mArea[i].equals(temp)) {
                                bMatch = true;
                                logger.print("getAddressNaverSearch mArea equals : " + mArea[i]);
                                // The first word is dropped for the title; for example "A B C"
                                // becomes "B C " with a trailing space.
                                String[] strarray = aa.split(" ");
                                String strAddress = "";
                                for (int j = 1; j < strarray.length; j++) {
                                    strAddress += strarray[j] + " ";
                                }

                                // the located address is only added when no result has it yet
                                boolean bDuplication = false;
                                // The comparison ignores newlines, and any exception while reading
                                // an address counts as a duplicate, so nothing is added.
                                try {
                                    for (int j = 0; j < rs.size(); j++) {
                                        if (aa.replace("\n", "").equals(rs.get(j).getAddress().replace("\n", "")))
                                            bDuplication = true;
                                    }
                                } catch (Exception e) {
                                    bDuplication = true;
                                }

                                if (!bDuplication) {
                                    // The added item reports a total of "1", but updateTotal reads
                                    // result 0, so ToTal changes to 1 only when rs was empty.
                                    item.setDetails("1", "주소검색 :: " + strAddress, "", aa, String.valueOf(gl.getLongitude2()), String.valueOf(gl.getLatitude2()), "");
                                    rs.add(item);
                                    updateTotal(rs);
                                }
                                break;
                            }
                        }
                    }

                    // With no region match, the query is run once more with the stored SI, GU and
                    // DONG prepended. The nested call's return value is not used here, but it can
                    // still change ToTal, RetryCount and, with 8 or more results, list.
                    if (!bMatch) {
                        // retry once with the stored si, gu and dong in front of the query
                        if (RetryCount == 0) {
                            RetryCount++;

                            logger.print("getAddressNaverSearch si : " + SmartSearchMainActivity.prefStore.getString2("SI"));
                            logger.print("getAddressNaverSearch gu : " + SmartSearchMainActivity.prefStore.getString2("GU"));
                            logger.print("getAddressNaverSearch dong : " + SmartSearchMainActivity.prefStore.getString2("DONG"));

                            searchAddress(SmartSearchMainActivity.prefStore.getString2("SI") + " " + SmartSearchMainActivity.prefStore.getString2("GU") + " " + SmartSearchMainActivity.prefStore.getString2("DONG") + " " + s);

                        } else {
                            // A second unmatched pass resets the counter so that the next
                            // top-level call may retry again.
                            RetryCount = 0;
                        }
                    }
                }
            }
        } else {
            setResults(rs);
        }

        return rs;
    }

    /**
     * Returns the last stored total, which is 0 when no search has set one.
     */
    public int getTotal() {
        if (ToTal == 0) return 0;

        return ToTal;
    }

    /**
     * Returns the stored list itself, which can be null after a failed search.
     */
    public ArrayList<SearchResult> getResults() {
        return list;
    }

    // engine -96 searches Google and -80 Naver; mode 0 starts a new search and 1 loads more results.
    // Returns 1 on success, 2 when nothing was found, 3 when the search could not be made,
    // 4 when the connection failed and 0 for an unknown engine or mode.
    public int search(byte engine, String keyword, byte mode, int perPageItemCount, int searchIndex) {

        // Previous results and the total are cleared first, so list ends up as whatever the chosen
        // backend returned, including null.
        list = new ArrayList<SearchResult>();
        itembak = null;
        ToTal = 0;

        if (engine == -96) {
            switch (mode) {
                case 0:
                    logger.print("구글검색!!!!!!!");
                    list = searchGoogle(keyword, perPageItemCount);
                    // status is checked before the list, so a connection failure reports 4 even
                    // though the list is also null.
                    if (status == 4) {
                        status = 0;
                        return 4;
                    } else if (list == null || list.size() == 0) {
                        status = 2;
                        status = 0;
                        return 2;
                    }
                    break;
                case 1:
                    logger.print("구글은 더보기 검색이 없습니다");
                    status = 3;
                    status = 0;
                    return 3;
                default:
                    return 0;
            }
        } else if (engine == -80) {
            logger.print("네이버검색!!!!!!!");
            switch (mode) {
                case 0:
                    list = searchNearby(keyword, perPageItemCount);
                    if (status == 4) {
                        status = 0;
                        return 4;
                    } else if (list == null || list.size() == 0) {
                        status = 2;
                        status = 0;
                        return 2;
                    }
                    break;
                case 1:
                    logger.print("더보기 검색!!!!!!!");
                    // Here a null list means bad paging arguments or an unreadable response and
                    // gives 3, while an empty list gives 2.
                    list = searchPage(keyword, perPageItemCount, searchIndex);
                    if (status == 4) {
                        status = 0;
                        return 4;
                    }
                    if (list == null) {
                        status = 3;
                        status = 0;
                        return 3;
                    } else if (list.size() == 0) {
                        status = 2;
                        status = 0;
                        return 2;
                    }
                    break;
                default:
                    return 0;
            }
        } else {
            return 0;
        }

        status = 1;
        setResults(list);

        status = 0;
        return 1;
    }
}
