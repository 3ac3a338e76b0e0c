package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PlaceRecord;

/**
 * The bookmark app's side of the app channel (127.0.0.1:32981): edits the service forwards from
 * the unit reach the listener as place records, and the app's own edits go back as frames.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {

	@Test
	public void unitEditsReachListenerAndAppEditsReachService() throws Exception {
		final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
		ServerSocket server = new ServerSocket(32981, 1, InetAddress.getByName("127.0.0.1"));
		try {
			ActivityController controller = new ActivityController(new ActivityController.PacketListener() {
				public void onOpen() {}
				public void onData(byte dataType, PlaceRecord record) { got.add(new Object[] { dataType, record }); }
				public void onCode(byte code) {}
				public void onBegin() {}
				public void onEnd() {}
				public void onPause() {}
				public void onResume() {}
				public void onStop() {}
				public void onCancel() {}
				public void onFinish() {}
			}, RuntimeEnvironment.getApplication());
			server.setSoTimeout(5000);
			Socket peer = server.accept();
			peer.setSoTimeout(5000);

			// two 0xA6 frames in one write: a bookmark add, then a delete
			PacketEncoder encoder = new PacketEncoder();
			byte[] add = encoder.buildBookmarkAddWithFlags("서울역", "서울 중구", "02-123", "126.97", "37.55", (byte) 0, (byte) 1);
			byte[] delete = encoder.buildBookmarkRemove("서울역");
			add[3] = (byte) 0xA6;
			delete[3] = (byte) 0xA6;
			OutputStream out = peer.getOutputStream();
			ByteBuffer both = ByteBuffer.allocate(add.length + delete.length).put(add).put(delete);
			out.write(both.array());
			out.flush();

			Object[] first = got.poll(5, TimeUnit.SECONDS);
			assertNotNull(first);
			assertEquals((byte) 0x01, first[0]);
			PlaceRecord place = (PlaceRecord) first[1];
			// the record as SmartSearchMainActivity reads it
			assertEquals("서울역", place.getName());
			assertEquals("서울 중구", place.getAddress());
			assertEquals("02-123", place.getPhone());
			assertEquals("126.97", place.getLongitude());
			assertEquals("37.55", place.getLatitude());
			Object[] second = got.poll(5, TimeUnit.SECONDS);
			assertNotNull(second);
			assertEquals((byte) 0x03, second[0]);
			assertEquals("서울역", ((PlaceRecord) second[1]).getName());

			controller.forwardString("남산");
			DataInputStream in = new DataInputStream(peer.getInputStream());
			byte[] header = new byte[8];
			in.readFully(header);
			assertEquals(0xA8, header[3] & 0xff);
			byte[] body = new byte[ByteBuffer.wrap(header, 4, 4).getInt()];
			in.readFully(body);
			assertEquals(0x03, body[0]);
			assertEquals("남산", new String(body, 5, body.length - 5, "UTF-8"));
			peer.close();
		} finally {
			server.close();
		}
	}
}
