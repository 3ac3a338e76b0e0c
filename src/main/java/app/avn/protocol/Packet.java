/*
 * Holds one protocol packet: its type, declared length, index and header and body bytes. The
 * fields are set and read only through plain setters and getters.
 */
package app.avn.protocol;

public class Packet {

	private int type;
	/**
	 * Set independently of body, so nothing here keeps it equal to the body's length.
	 */
	private int length;
	private int index;
	private byte[] header;
	private byte[] body;

	public byte[] getHeader() {
		return header;
	}

	public byte[] getBody() {
		return body;
	}

	public int getLength() {
		return length;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setType(int type) {
		this.type = type;
	}

}
