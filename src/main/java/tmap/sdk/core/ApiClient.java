/*
 * Static HTTP helper for requests to endpoints under the base URLs set by setBaseUrl.
 * sendStatistics sends a category and result on a worker thread, blocks until that thread ends,
 * and reports whether the XML reply held a "result" element reading "success". requestAuth checks
 * the key in SdkConfig.tileUrl on a background thread, builds its URL from the isOpSdk or
 * isPickatSdk flag, and reports "OK" or an error text through AuthCallback. setBaseUrl must run
 * before either method, or String.valueOf turns the missing base into the text "null".
 */
package tmap.sdk.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.net.HttpClientUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApiClient {
    /**
     * Set only by setBaseUrl. opBaseUrl is the base plus "/tmap/", and pickatBaseUrl is the base
     * unchanged.
     */
    private static String opBaseUrl;
    private static String pickatBaseUrl;
    /**
     * Written by the statistics worker thread and read by the caller after join. The join makes
     * the write visible to the caller.
     */
    private static boolean statisticsOk = false;

    static {
        new LinkedHashMap<String, String>();
    }
    
    /**
     * Synchronized on the class, so two callers never share the statisticsOk flag mid-run. Returns
     * true only when the reply has status 200 and its first "result" element's text is exactly
     * "success".
     */
    public static synchronized boolean sendStatistics(final String category, final boolean success) {
        // Resets the flag so that a success from an earlier call cannot be returned for this one.
        statisticsOk = false;

        Thread statisticsThread = new Thread() {
            @Override
            public void run() {
                String res = success ? "su" : "fa";
                // With base B, the URL becomes
                // B/tmap/invokeStatistics?version=1&format=xml&invokeCate=A0&invokeResult=su.
                StringBuilder urlSb = new StringBuilder(String.valueOf(opBaseUrl)).append("invokeStatistics").append("?");
                urlSb.append("version=1");
                urlSb.append("&format=xml");
                urlSb.append("&");
                urlSb.append("invokeCate=").append(category);
                urlSb.append("&invokeResult=").append(res);

                HttpClient httpClient = HttpClientUtils.createHttpClient();
                try {
                    HttpGet httpGet = new HttpGet(urlSb.toString());
                    // The key that certify stores in SdkConfig.tileUrl travels as the appKey
                    // header.
                    httpGet.setHeader("appKey", SdkConfig.tileUrl);

                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        InputStream responseStream = response.getEntity().getContent();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // reject DOCTYPE declarations so external entities are not resolved
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // parser does not support the feature
                        }
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document document = builder.parse(responseStream);
                        NodeList nodeList = document.getElementsByTagName("result");
                        // If no "result" element exists, item(0) is null. The resulting exception
                        // is caught below and leaves the flag false.
                        Node child = nodeList.item(0).getFirstChild();
                        String value = child.getNodeValue();

                        if (value.equals("success")) {
                            statisticsOk = true;
                        }
                        if (responseStream != null) {
                            SdkConfig.closeQuietly(responseStream);
                        }
                    } else {
                        statisticsOk = false;
                    }
                } catch (Exception e) {
                    // Any failure, whether network, parse or a missing element, leaves the method
                    // returning false.
                    statisticsOk = false;
                } finally {
                    // Runs on every path, so the client's connections are released even after an
                    // exception.
                    httpClient.getConnectionManager().shutdown();
                }

            }
        };
        statisticsThread.start();
        boolean interrupted = false;
        while (true) {
            try {
                // Blocks the caller until the worker has finished. The join also publishes the
                // worker's write of statisticsOk to this thread.
                statisticsThread.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // An interrupt does not end the wait; it is restored on the caller once the worker ends.
        return statisticsOk;
    }
    
    /**
     * Receives "OK" on success, or otherwise an error text, which may come from the server, a
     * default message or an exception.
     */
    protected static interface AuthCallback {
        public void onResult(String msg);
    }
    
    /**
     * Returns at once and does the work on a new thread, so the callback runs on that thread and
     * not on the caller's. When neither isOpSdk nor isPickatSdk is set, the thread returns without
     * ever calling the callback.
     */
    protected static void requestAuth(final String authType, final AuthCallback callback) {
        new Thread() {
            @Override
            public void run() {
                StringBuilder urlSb = null;
                String url = null;
                HttpClient httpClient;
                
                HttpClientUtils clientUtils = null;
                
                if (SdkConfig.isOpSdk) {
                    // OP 버전.
                    urlSb = new StringBuilder(String.valueOf(opBaseUrl)).append("js").append("?");
                    // With base B, type anCertifi and version V, this builds
                    // B/tmap/js?version=1&format=xml&type=anCertifi&mobileVersion=V.
                    urlSb.append("version=1");
                    urlSb.append("&format=xml");
                    urlSb.append("&type=").append(authType);
                    urlSb.append("&mobileVersion=").append(SdkConfig.version);
                    url = urlSb.toString();
                } else if (SdkConfig.isPickatSdk) {
                    // Pickat 버전.
                    urlSb = new StringBuilder(String.valueOf(pickatBaseUrl)).append("/tlp/js?type=MOBILE");
                    // The key is sent both in the query as bizAppId and in the appKey header.
                    urlSb.append("&bizAppId=").append(SdkConfig.tileUrl);
                    url = urlSb.toString();
                } else {
                    return;
                }

                httpClient = clientUtils.createHttpClient();

                try {
                    HttpGet httpGet = new HttpGet(url);
                    httpGet.setHeader("appKey", SdkConfig.tileUrl);
                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        // Any 200 response counts as success, whatever the body says. Setting
                        // isOtherSdk here is what later lets navigate proceed and makes further
                        // certify calls do nothing.
                        SdkConfig.isOtherSdk = true;
                        callback.onResult("OK");
                        return;
                    } else {
                        InputStream responseStream = response.getEntity().getContent();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // reject DOCTYPE declarations so external entities are not resolved
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // parser does not support the feature
                        }
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document document = builder.parse(responseStream);
                        if (document != null) {
                            String errorMessage = null;
                            NodeList messageNodes = document.getElementsByTagName("error");
                            // Takes the "message" of each "error" element, so the last one wins.
                            // With no error elements, the fixed failure text below is used.
                            for (int i = 0; i < messageNodes.getLength(); i++) {
                                Element element = (Element) messageNodes.item(i);
                                errorMessage = clientUtils.getFirstTagValue(element, "message");
                            }
                            if (errorMessage == null) {
                                errorMessage = "ApiKey 인증에 실패 했습니다.";
                            }
                            callback.onResult(errorMessage);
                        }
                        responseStream.close();
                    }
                } catch (ParserConfigurationException e) {
                    // Each handled exception is reported through the callback with its message,
                    // instead of "OK".
                    callback.onResult(e.getMessage());
                } catch (SAXException e) {
                    callback.onResult(e.getMessage());
                } catch (ClientProtocolException e) {
                    callback.onResult(e.getMessage());
                } catch (IOException e) {
                    callback.onResult(e.getMessage());
                } finally {
                    // Releases connections on every path after the request, including the early
                    // success return.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }
    
    /**
     * For example, "B" gives pickatBaseUrl "B" and opBaseUrl "B/tmap/". A trailing slash in the
     * input is kept as is.
     */
    public static void setBaseUrl(String url) {
        pickatBaseUrl = url;
        opBaseUrl = url + "/tmap/";
    }
    
}
