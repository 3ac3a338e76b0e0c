/*
 * Holds process-wide static settings. init reads properties/config.properties from the app assets,
 * passes restUrl to ApiClient.setBaseUrl, stores the version, and sets one SDK flavor flag from
 * sdkType. ApiClient.requestAuth chooses its URL from those flags, and TmapNavigator.navigate
 * requires isOtherSdk. tileUrl holds the key that TmapNavigator.certify stores, which ApiClient
 * sends as the appKey header.
 */
package tmap.sdk.core;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkConfig {
    
    public static String tileUrl;
    /**
     * Set either by init when sdkType is neither OP nor Pickat, or by a successful auth reply.
     */
    protected static boolean isOtherSdk = false;
    public static boolean isOpSdk = false;
    public static boolean isPickatSdk = false;
    private static boolean initialized = false;
    public static String version;

    /**
     * Does nothing for null, and drops any IOException from close.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened or read, which lets init undo its flag. Errors
     * on close are only logged and still return the loaded properties.
     */
    private static Properties loadProperties(Context context) {
        InputStream is = null;

        Properties prop = new Properties();
        try {
            is = context.getAssets().open("properties/config.properties");
            prop.load(is);
        } catch (IOException e) {
            Log.e("IOException occur", e.toString());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("IOException occur", e.toString());
                }
            }
        }
        return prop;
    }
    
    public static void init(Context context) {
        // This runs once per process. The flag is set before loading and cleared if the load
        // fails, so a failed load is retried on the next call.
        if (!initialized) {
            initialized = true;
        } else {
            return;
        }

        Properties prop = loadProperties(context);
        if (prop == null) {
            initialized = false;
            return;
        }
        // A missing key yields null. For example, a missing restUrl makes the base URLs "null" and
        // "null/tmap/".
        String tileUrl = prop.getProperty("tileUrl");
        String baseUrl = prop.getProperty("restUrl");
        String sdkType = prop.getProperty("sdkType");
        String version = prop.getProperty("version");

        TmsUrlHelper.buildTmsUrl(tileUrl);
        ApiClient.setBaseUrl(baseUrl);
        SdkConfig.version = version;

        // Matching ignores case, so "op" also sets isOpSdk. Each call sets at most one flag. A
        // null or unknown sdkType falls to isOtherSdk, because equalsIgnoreCase(null) is false.
        if ("OP".equalsIgnoreCase(sdkType)) {
            isOpSdk = true;
        } else if ("Pickat".equalsIgnoreCase(sdkType)) {
            isPickatSdk = true;
        } else {
            isOtherSdk = true;
        }
    }
}
