package co.kr.eldalor.bluetooth;

import java.util.HashMap;

/**
 * Names of GATT services and characteristics by UUID, for logging, plus the two standard UUIDs
 * the GATT service uses.
 */
public class GattUuids {
	private static HashMap<String, String> names = new HashMap<String, String>();

	public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	public static void register(String uuid, String name) {
		names.put(uuid, name);
	}

	/** The registered name of uuid, or defaultName when none is registered. */
	public static String lookup(String uuid, String defaultName) {
		String name = names.get(uuid);
		return name == null ? defaultName : name;
	}
}
