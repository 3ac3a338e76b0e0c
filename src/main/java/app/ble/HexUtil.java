package app.ble;

/**
 * Hex dump of a byte array for the BLE logs.
 */
public class HexUtil {
	/** Two upper-case hex digits per byte, separated by a space when spaced is true. */
	public static String toHex(byte[] data, boolean spaced) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (spaced && i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
