package app.control;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Client of the service's app channel. The thread connects, then reads one frame at a time
 * (0A AC 01 cmd, a big-endian body length, the body) and hands each whole frame to the handler
 * until the service closes the connection.
 */
public class SocketClient extends Thread {

	public interface DataHandler {
		void relay(BufferedOutputStream output, BufferedInputStream input, byte[] buffer, int length);
	}

	private String host;
	private int port;
	private DataHandler handler;
	public Socket socket = null;
	public BufferedOutputStream output = null;
	public BufferedInputStream input = null;

	public SocketClient(String host, int port, DataHandler handler) {
		this.host = host;
		this.port = port;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Socket s = new Socket(host, port);
			input = new BufferedInputStream(s.getInputStream());
			output = new BufferedOutputStream(s.getOutputStream());
			socket = s;
			DataInputStream in = new DataInputStream(input);
			while (true) {
				byte[] header = new byte[8];
				in.readFully(header);
				int bodyLength = ((header[4] & 0xFF) << 24) | ((header[5] & 0xFF) << 16)
						| ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
				byte[] frame = new byte[8 + bodyLength];
				System.arraycopy(header, 0, frame, 0, 8);
				in.readFully(frame, 8, bodyLength);
				handler.relay(output, input, frame, frame.length);
			}
		} catch (IOException e) {
			Log.d("홍길동", "SocketClient closed : " + e.getMessage());
		}
		close();
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
	}
}
