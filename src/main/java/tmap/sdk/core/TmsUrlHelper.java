package tmap.sdk.core;

public class TmsUrlHelper {
    /**
     * Appends "/tms/". A null tileUrl becomes the text "null/tms/".
     */
    public static void buildTmsUrl(String tileUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(tileUrl).append("/tms/");
    }
}
