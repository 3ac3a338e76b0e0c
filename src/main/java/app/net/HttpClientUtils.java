package app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HTTP client and XML helpers for the map SDK's REST calls.
 */
public class HttpClientUtils {

    /**
     * A new client per call; the caller shuts its connection manager down when done. Plain HTTP only:
     * Android's runtime carries legacy org.apache.http.conn.ssl classes that hide httpclient's own.
     */
    public static HttpClient createHttpClient() {
        return HttpClientBuilder.create().useSystemProperties().setConnectionManager(new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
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
