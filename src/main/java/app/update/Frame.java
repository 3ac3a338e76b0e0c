/*
 * Mutable holder for one frame's timestamp, length, data and type byte; fill overwrites all four
 * together, so one instance can be refilled, and it stores the given array itself without copying
 * it.
 */
package app.update;

public class Frame {
	private long timestamp;
	private int length;
	private byte[] data;

	private byte type;

	public byte getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public void fill(long timestamp, int length, byte[] data, byte type) {
		this.timestamp = timestamp;
		this.length = length;
		this.data = data;
		this.type = type;
	}

}
