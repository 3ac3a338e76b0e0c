/*
 * Holds mutable static logging settings; LogPrinter reads enabled and prefix on every call.
 */
package app.logging;

public class LogConfig {
    public static boolean enabled = true;
    public static String prefix = "HUS:Comm";

    public static String host = "127.0.0.1";
    public static int port = 32977;
    public static int timeout = 3000;
}
