/*
 * Holds a byte array with a type and a size. The size is set on its own and is not taken from the
 * array's length.
 */
package co.kr.eldalor.util.media;

public class PacketBuffer {
	public PacketBuffer() {
		
	}
	
	private byte[] data = null;
	private int type = 0;
	private int size = 0;
	
	public int getSize() {
		return size;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int getType() {
		return type;
	}
	
	public void setSize(int _val) {
		size = _val;
	}
	
	public void setData(byte[] _val) {
		// The allocated array is replaced at once by the caller's array, so the buffer shares that
		// array and later changes by the caller show through. A null argument throws here.
		data = new byte[_val.length];
		data = _val;
	}
	
	public void setType(int _val) {
		type = _val;
	}
}
