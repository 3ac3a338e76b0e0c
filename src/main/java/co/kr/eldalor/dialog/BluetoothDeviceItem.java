package co.kr.eldalor.dialog;

/**
 * A paired Bluetooth device in the classic list: its name and address.
 */
public class BluetoothDeviceItem {
	private String name;
	private String address;

	public BluetoothDeviceItem(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
