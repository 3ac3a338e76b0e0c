/*
 * Keeps per-connection settings, a port and a sequence number, plus fields the unit reports about
 * itself. These include device name, MAC address, product id, NID type and duration. Each setter
 * stores its value, and only port and sequence have getters here.
 */
package app.avn.protocol;

import java.net.Socket;

/**
 * Holds a port and a sequence number, and what the unit's init (0x10) tells of itself.
 */
public class ConnectionInfo {

		
		private int port;
		private int sequence;
		private byte[] deviceName;
		private byte[] macAddress;
		private byte productId;
		private byte reserved;
		private int nidType;
		private int duration;
		
		public int getPort() {
			return port;
		}
		
		public int getSequence() {
			return sequence;
		}
		
		public void attachSocket(Socket socket){
			
		}
		
		public void sendByte(byte b){
			
		}
		public void sendBytes(byte[] bytes){
			
		}
		
		public void receiveByte(byte b){
			
		}
		
		public void receiveBytes(byte[] bytes){
			
		}
		
		public void setPort(int port) {
			this.port = port;
		}
		
		public void setSequence(int sequence) {
			this.sequence = sequence;
		}
		
		public void setDeviceName(byte[] deviceName) {
			// The caller's array is stored as is, so later writes to it change this field too.
			this.deviceName = deviceName;
		}
		
		public void setMacAddress(byte[] macAddress) {
			this.macAddress = macAddress;
		}
		
		public void setProductId(byte productId) {
			this.productId = productId;
		}
		
		public void setReserved(byte reserved) {
			this.reserved = reserved;
		}
		
		public void setNidType(int nidType) {
			this.nidType = nidType;
		}
		
		public void setDuration(int duration) {
			this.duration = duration;
		}
		
		
		
}
