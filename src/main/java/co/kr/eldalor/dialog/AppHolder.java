package co.kr.eldalor.dialog;

/**
 * A paired Bluetooth device in the classic list: its name and address.
 */
public class AppHolder {
	private String name;
	private String address;

	public AppHolder(String name, String address) {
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
