package app.net.route;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * File server on the tether address: the head unit reads the app's files (media lists, media files)
 * over HTTP GET/HEAD from the root folder. The port is picked by the system; getPort() gives it.
 */
public class FileServer implements Runnable {

	private static final String TAG = "FileServer";

	private final ServerSocket serverSocket;
	private final File rootDir;
	private final Thread acceptThread;
	private volatile boolean running = true;

	public FileServer(String ip, String rootDir, Context context) throws IOException {
		this.rootDir = new File(rootDir).getCanonicalFile();
		serverSocket = new ServerSocket(0, 10, InetAddress.getByName(ip));
		acceptThread = new Thread(this, TAG);
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				final Socket client = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				if (running) Log.e(TAG, "accept failed", e);
			}
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			OutputStream out = client.getOutputStream();
			String requestLine = in.readLine();
			long rangeStart = 0;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range: bytes=")) {
					String from = line.substring(13, line.indexOf('-') < 0 ? line.length() : line.indexOf('-'));
					try {
						rangeStart = Long.parseLong(from.trim());
					} catch (NumberFormatException e) {
						rangeStart = 0;
					}
				}
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
				writeStatus(out, "405 Method Not Allowed", 0, 0, -1);
				return;
			}
			String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
			File file = new File(rootDir, path).getCanonicalFile();
			// 루트 폴더 밖의 파일은 주지 않는다
			String rootPrefix = rootDir.getPath().endsWith(File.separator) ? rootDir.getPath() : rootDir.getPath() + File.separator;
			if (!file.getPath().startsWith(rootPrefix) || !file.isFile()) {
				writeStatus(out, "404 Not Found", 0, 0, -1);
				return;
			}
			long length = file.length();
			if (rangeStart >= length && length > 0) rangeStart = 0;
			writeStatus(out, rangeStart > 0 ? "206 Partial Content" : "200 OK", length - rangeStart, rangeStart, length);
			if (parts[0].equals("GET")) {
				InputStream fileIn = new FileInputStream(file);
				try {
					fileIn.skip(rangeStart);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = fileIn.read(buffer)) > 0) out.write(buffer, 0, n);
				} finally {
					fileIn.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "request failed", e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private void writeStatus(OutputStream out, String status, long contentLength, long start, long total) throws IOException {
		StringBuilder header = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		header.append("Content-Length: ").append(contentLength).append("\r\n");
		header.append("Accept-Ranges: bytes\r\n");
		if (start > 0) header.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
		header.append("Connection: close\r\n\r\n");
		out.write(header.toString().getBytes("UTF-8"));
		out.flush();
	}
}
