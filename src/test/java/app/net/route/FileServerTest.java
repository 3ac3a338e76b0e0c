package app.net.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The head unit reads the app's files from the tether-address file server whose port SlinkMainService hands to TcpServer. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesFilesUnderRootWithResumeAndRefusesOthers() throws Exception {
		File root = folder.newFolder("files");
		new File(root, "Download").mkdirs();
		write(new File(root, "Download/movielist.html"), "<html>movies</html>");
		write(folder.newFile("secret.txt"), "outside");

		FileServer server = new FileServer("127.0.0.1", root.getPath(), RuntimeEnvironment.getApplication());
		try {
			String whole = request(server.getPort(), "GET /Download/movielist.html HTTP/1.1\r\nHost: x\r\n\r\n");
			assertTrue(whole, whole.startsWith("HTTP/1.1 200 OK"));
			assertTrue(whole.endsWith("\r\n\r\n<html>movies</html>"));

			String resumed = request(server.getPort(), "GET /Download/movielist.html HTTP/1.1\r\nRange: bytes=6-\r\n\r\n");
			assertTrue(resumed, resumed.startsWith("HTTP/1.1 206"));
			assertTrue(resumed.contains("Content-Range: bytes 6-18/19"));
			assertTrue(resumed.endsWith("\r\n\r\nmovies</html>"));

			assertTrue(request(server.getPort(), "GET /../secret.txt HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"));
			assertTrue(request(server.getPort(), "GET /Download/none.html HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void rangeWithoutStartGetsTheWholeFile() throws Exception {
		File root = folder.newFolder("files");
		write(new File(root, "movielist.html"), "<html>movies</html>");

		FileServer server = new FileServer("127.0.0.1", root.getPath(), RuntimeEnvironment.getApplication());
		try {
			String whole = request(server.getPort(), "GET /movielist.html HTTP/1.1\r\nRange: bytes=-7\r\n\r\n");
			assertTrue(whole, whole.startsWith("HTTP/1.1 200 OK"));
			assertTrue(whole.endsWith("\r\n\r\n<html>movies</html>"));
		} finally {
			server.stop();
		}
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String request(int port, String request) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
			return buffer.toString("UTF-8");
		} finally {
			socket.close();
		}
	}
}
