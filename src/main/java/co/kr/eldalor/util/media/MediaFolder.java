/*
 * Holds one set of values filled in by setFields and read back through getters. Until setFields is
 * called, the strings are empty and the numbers are zero.
 */
package co.kr.eldalor.util.media;

public class MediaFolder {
	
	public MediaFolder() {
	}
	
	public MediaFolder(int value) {
	}
	
	private int code = 0;
	private String label = "";
	private long timestamp = 0;
	private int statusCode = 0;
	private int level = 0;
	private int channel = 0;
	private String payload = "";

	/**
	 * Overwrites all the stored fields in one call. No value is checked, so null strings are
	 * stored as given.
	 */
	public void setFields(int code, String deviceId, String label,
			long timestamp, int statusCode, int level, int channel,
			String payload) {
		this.code = code;
		this.label = label;
		this.timestamp = timestamp;
		this.statusCode = statusCode;
		this.level = level;
		this.channel = channel;
		this.payload = payload;
	}
	
	public String getLabel() {
		return label;
	}
	
	public int getChannel() {
		return channel;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getFormattedCode() {
		// Gives the code as a decimal string, for example 42 becomes "42".
		return String.format("%d", code);
	}
	
	public String getPayload() {
		return this.payload;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
}
