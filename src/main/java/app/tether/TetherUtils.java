package app.tether;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * USB tethering state, read from the network interfaces the phone shares its link on.
 */
public class TetherUtils {
    // Interface names Android gives the USB tethering link (RNDIS, plain usb, NCM).
    private static final String[] TETHER_PREFIXES = {"rndis", "usb", "ncm"};

    public static boolean isTethered(Context context) {
        return !getTetherAddress(context).isEmpty();
    }

    /**
     * IPv4 address of the first tethering interface that is up, or "" when there is none.
     */
    public static String getTetherAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || !isTetherInterface(nif.getName())) continue;

                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static boolean isTetherInterface(String name) {
        for (String prefix : TETHER_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }

        return false;
    }
}
