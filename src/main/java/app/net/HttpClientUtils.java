package app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HTTP client and XML helpers for the map SDK's REST calls.
 */
public class HttpClientUtils {

    /**
     * A new client per call; the caller shuts its connection manager down when done.
     */
    public static HttpClient createHttpClient() {
        return HttpClientBuilder.create().useSystemProperties().build();
    }

    /**
     * Text of the first tag-named element under element, or null when there is none.
     */
    public static String getFirstTagValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }
}
