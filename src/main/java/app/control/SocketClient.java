package app.control;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Client of the service's app channel. The thread connects, then reads one frame at a time
 * (0A AC 01 cmd, a big-endian body length and the body, or the header alone) and hands each
 * whole frame to the handler until the service closes the connection.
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
				in.readFully(header, 0, 4);
				// A frame written as its header alone (0x10 before the unit is known, 0x20, 0xAD, ...) is
				// followed by nothing yet, or by the next frame's header (0A ..., never a body length).
				input.mark(4);
				if (input.available() < 4 || input.read() == 0x0A) {
					input.reset();
					handler.relay(output, input, header, 4);
					continue;
				}
				input.reset();
				in.readFully(header, 4, 4);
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
