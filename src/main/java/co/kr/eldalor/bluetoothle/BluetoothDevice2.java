package co.kr.eldalor.bluetoothle;

/**
 * One scanned BLE device row: name, address and the last RSSI seen.
 */
public class BluetoothDevice2 {
	private String name;
	private String address;
	private int rssi;

	public BluetoothDevice2(String name, String address, int rssi) {
		update(name, address, rssi);
	}

	public void update(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getRssi() {
		return rssi;
	}
}
