package tmap.sdk.core;

public class TmsUrlHelper {
    /**
     * Returns tileUrl with "/tms/" appended. A null tileUrl becomes the text "null/tms/".
     */
    public static String buildTmsUrl(String tileUrl) {
        StringBuilder sb = new StringBuilder();
        return sb.append(tileUrl).append("/tms/").toString();
    }
}
