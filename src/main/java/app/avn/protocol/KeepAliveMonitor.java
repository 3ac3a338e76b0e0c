package app.avn.protocol;

/**
 * Counts keep-alive timeouts; the head unit's keep data (0x40) resets it.
 */
public class KeepAliveMonitor {
    public static int timeoutCount = 0;
}
