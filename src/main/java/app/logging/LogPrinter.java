/*
 * Formats messages with String.format and prints them to standard output after LogConfig.prefix,
 * doing nothing while LogConfig.enabled is false.
 */
package app.logging;

public class LogPrinter {
    public void log(String fmt, Object... args) {
        if (LogConfig.enabled) {
            logFormat(fmt, args);
        }
    }

    protected void logFormat(String fmt, Object... args) {
        // A format string that does not match its arguments makes String.format throw.
        String msg = String.format(fmt, args);
        print(msg);
    }

    protected void print(String message) {
        System.out.println(LogConfig.prefix + " >> " + message);
    }
}
