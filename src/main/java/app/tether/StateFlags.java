/*
 * Process-wide static flags; HotspotMonitor sets apStarted, usbAllowed and hotspotActive when the
 * access point turns on.
 */
package app.tether;

public class StateFlags {
    public static boolean usbAllowed = true;
    public static boolean apStarted = false;
    public static boolean hotspotActive = false;
    public static boolean enabled = false;

    public static void setHotspotActive(boolean value) {
        StateFlags.hotspotActive = value;
    }
}
