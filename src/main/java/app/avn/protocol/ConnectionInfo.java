package app.avn.protocol;

import java.net.Socket;

/**
 * Holds a port and a sequence number; these are the only values this class stores.
 */
public class ConnectionInfo {

		
		private int port;
		private int sequence;
		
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
		
		
		
}
