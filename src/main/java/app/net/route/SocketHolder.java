/*
 * Holds one Socket and, each time setSocket is called, records the time it was set; getConnectedAt
 * is package-private and returns -1 until then.
 */
package app.net.route;

import android.os.SystemClock;

import java.net.Socket;

public class SocketHolder {
	private Socket socket = null;
	
	private long connectedAt = -1;

	public static enum ConnectionState{
		NONE(0),
		CONNECTED(1),
		DISCONNECTED(2);

		ConnectionState(int value){}
	};
	
	public SocketHolder(){
		ConnectionState state = ConnectionState.NONE;
	}
	
	public void setSocket(Socket socket){
		this.socket = socket;
		// elapsedRealtime counts milliseconds since boot, including deep sleep, so changes to the
		// wall clock do not move this stamp.
		this.connectedAt = SystemClock.elapsedRealtime();
	}
	
	public Socket getSocket(){
		return this.socket;
	}
	
	long getConnectedAt(){
		return connectedAt;
	}
}
