/*
 * Reads the HTTP responses that SearchManager prepares and turns them into lists of SearchResult
 * or NewsItem. parseNews and parseJson read a UTF-8 body from an HttpURLConnection and parse JSON,
 * while parseXml opens the URL stream itself and walks it with an XmlPullParser. A network failure
 * in parseJson or parseXml is reported by setting SearchManager.instance.status to 4 and returning
 * null. Each call replaces the list or scrapItems field, so one instance must not parse two
 * responses at once.
 */
package app.location;

import co.kr.eldalor.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchParser {

    private XmlPullParserFactory parserFactory;
    private XmlPullParser xmlParser;

    private SearchResult itembak;
    private ArrayList<SearchResult> list;
    private NewsItem scrapItemBak;
    private ArrayList<NewsItem> scrapItems;

    private DebugLog logger = new DebugLog();

    /**
     * Reads the body only on HTTP 200, then, when the top-level "code" equals the string "200",
     * reads one array per comma-separated category under "data" and makes a NewsItem from each
     * entry's "no" and "url". Any exception returns the items gathered so far.
     */
    public ArrayList<NewsItem> parseNews(HttpURLConnection urlco, String category) {

        StringBuilder sb = new StringBuilder();

        String[] categories = category.split(",");

        try {
            scrapItems = new ArrayList<NewsItem>();
            if (urlco.getResponseCode() == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlco.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    rd.close();
                }
            }
            // When the response is not 200 the body stays empty, and parsing "" throws, so an
            // empty list is returned.
            String json = sb.toString();
            JSONObject jobj = new JSONObject(json);
            // equals is called on the raw value, so a numeric code of 200 in the JSON does not
            // match the string and no items are read.
            if (jobj.get("code").equals("200")) {
                jobj = jobj.getJSONObject("data");
                for (int i = 0; i < categories.length; i++) {
                    // getJSONArray throws when a category key is missing, so the catch returns
                    // only the items from earlier categories.
                    JSONArray jarray = jobj.getJSONArray(categories[i]);
                    if (jarray == null) {
                        logger.print("#### 검색된 결과 없음 ####");
                        return scrapItems;
                    } else {
                        for (int j = 0; j < jarray.length(); j++) {
                            scrapItemBak = new NewsItem();
                            String no = jarray.getJSONObject(j).getString("no");
                            String c_code = jarray.getJSONObject(j).getString("c_code");
                            String bbc = jarray.getJSONObject(j).getString("url");

                            scrapItemBak.set(categories[i], no, bbc, "");
                            scrapItems.add(scrapItemBak);

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.print("#### 익셉션 ####");
            return scrapItems;
        }

        return scrapItems;

    }

    /**
     * Returns an empty list for a non-200 response or an empty body, null with no status change
     * for malformed JSON or a missing field, and null with status 4 when the connection itself
     * fails.
     */
    public ArrayList<SearchResult> parseJson(HttpURLConnection urlco) {
        StringBuilder sb = new StringBuilder();
        try {
            list = new ArrayList<SearchResult>();
            if (urlco.getResponseCode() == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlco.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    rd.close();
                }
                try {
                    if (!sb.toString().equals("")) {

                        JSONObject jobj = new JSONObject(sb.toString());
                        // The loop trusts "count" rather than the array length; for example count
                        // 3 reads items 0 to 2, and every result stores that count as its total. A
                        // count larger than the array throws, and the method returns null.
                        int count = Integer.parseInt(jobj.get("count").toString());
                        JSONArray jarray = (JSONArray) jobj.get("items");
                        for (int i = 0; i < count; i++) {
                            itembak = new SearchResult();
                            JSONObject itemObj = (JSONObject) jarray.get(i);
                            String title = itemObj.get("title").toString();
                            String telephone = itemObj.get("telephone").toString();
                            String address = itemObj.get("address").toString();
                            String longitude = itemObj.get("longitude").toString();
                            String latitude = itemObj.get("latitude").toString();
                            String memo = itemObj.get("memo").toString();

                            itembak.setDetails(jobj.get("count").toString(), title, telephone, address, longitude, latitude, memo);
                            list.add(itembak);
                        }
                    }
                } catch (Exception e) {
                    logger.print("Exception : " + e);
                    return null;
                }


            }
        } catch (Exception e) {
            SearchManager.instance.status = 4;
            logger.print("인터넷연결이 안되어있음");
            return null;
        }
        return list;
    }


    /**
     * Flags set on a start tag mark the next text event as the value of total, title, address, x
     * or y. Each closing item tag builds a result from the latest captured values, so a value
     * missing from one item carries over from the previous one. x is stored as the longitude and y
     * as the latitude.
     */
    public ArrayList<SearchResult> parseXml(URL url) {

        InputStream in = null;
        try {
            list = new ArrayList<SearchResult>();

            String tag;
            int eventType;
            try {
                parserFactory = XmlPullParserFactory.newInstance(); //PullParserFactory 찾기
                xmlParser = parserFactory.newPullParser(); //PullParser 찾기

                in = url.openStream();
                // A null encoding lets the parser work out the charset from the stream.
                xmlParser.setInput(in, null); //PullParser가 URL을 찾게 한다

                eventType = xmlParser.getEventType(); //파싱한 타입을 뽑아낸다 ex)START Tag, TEXT...
            } catch (XmlPullParserException e) {
                logger.print("XmlPullParserException");
                return null;
            } catch (IOException e) {
                SearchManager.instance.status = 4;
                logger.print("인터넷연결이 안되어있음");
                return null;
            }

            boolean inTotal = false;
            boolean inTitle = false;
            boolean inTelephone = false;
            boolean inAddress = false;
            String strTotel = null;
            String strTitle = null;
            String strAddress = null;
            String strX = null;
            String strY = null;
            boolean inX = false;
            boolean inY = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A fresh object is made on every event, but only the one present at a closing
                // item tag is filled and kept.
                itembak = new SearchResult();
                switch (eventType) { //문서의 타입을 뽑아내서 각각 맞는 명령을 실행한다.
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xmlParser.getName(); //TAG이름을 뽑아낸다

                        if (tag.equals("item")) {
                        }
                        if (tag.equals("total"))
                            inTotal = true;
                        if (tag.equals("title"))
                            inTitle = true;
                        if (tag.equals("telephone"))
                            inTelephone = true;
                        if (tag.equals("address"))
                            inAddress = true;
                        if (tag.equals("x"))
                            inX = true;
                        if (tag.equals("y"))
                            inY = true;
                        if (tag.equals("message"))
                            break;

                        break;

                    case XmlPullParser.TEXT:

                        if (inTotal) {
                            strTotel = xmlParser.getText();
                            inTotal = false;
                        }

                        if (inTitle) {

                            strTitle = xmlParser.getText();
                            // Only the last '&' is replaced; for example "A &amp; B" becomes "A &
                            // B".
                            if( strTitle.indexOf("&amp;") != -1 ) {	// &amp; -> & 로 변환
                                StringBuffer str = new StringBuffer( strTitle );
                                int idx = strTitle.lastIndexOf("&");
                                strTitle = str.replace( idx, idx+5, "&").toString();
                            }
                            inTitle = false;

                        }

                        if (inTelephone) {
                            String aa = xmlParser.getText();
                            inTelephone = false;
                        }

                        if (inAddress) {
                            strAddress = xmlParser.getText();
                            inAddress = false;
                        }

                        if (inX) {
                            strX = xmlParser.getText();
                            inX = false;
                        }
                        if (inY) {
                            strY = xmlParser.getText();
                            inY = false;
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlParser.getName();
                        if (tag.equals("item")) {

                            long now = System.currentTimeMillis();
                            Date date = new Date(now);
                            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                            String strNow = sdfNow.format(date);
                            strNow = strNow.substring(2, strNow.length());

                            // the title shows the address without its first word
                            String[] temp = strAddress.split(" ");
                            String shortAddress = "";
                            for (int i = 1; i < temp.length; i++) {
                                shortAddress += temp[i] + " ";
                            }
                            // The title captured from the XML is overwritten; for example the
                            // address "A B C" gives a title of the fixed prefix followed by "B C
                            // ".
                            strTitle = "주소검색 :: " + shortAddress;
                            // strTotel comes from a single total tag and is shared by every item
                            // that follows.
                            itembak.setDetails(strTotel, strTitle, "", strAddress, strX, strY, "");

                            list.add(itembak);
                        }
                        break;
                }

                try {
                    eventType = xmlParser.next();
                } catch (XmlPullParserException e) {
                    logger.print("XmlPullParserException");
                    return null;
                } catch (IOException e) {
                    SearchManager.instance.status = 4;
                    logger.print("인터넷연결이 안되어있음");
                    return null;
                }
            }

        } catch (Exception e) {
        } finally {
            // The stream opened above is closed on every exit path once it exists.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return list;

    }
}
