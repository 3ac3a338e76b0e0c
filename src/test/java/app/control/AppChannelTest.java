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

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	/** The phone's media library: one recorded video and no audio. */
	public static class MediaLibrary extends ContentProvider {
		static final String VIDEO = "/storage/emulated/0/DCIM/BlackBox/20261216_0900.mp4";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && args != null && VIDEO.equals(args[0])) {
				rows.addRow(new Object[] { 1 });
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void blackBoxPlayCommandStartsARecordedVideo() throws Exception {
		final BlockingQueue<Object[]> played = new LinkedBlockingQueue<>();
		Application app = RuntimeEnvironment.getApplication();
		// the phone's media library holds the recorded video
		Robolectric.buildContentProvider(MediaLibrary.class).create("media");
		ServerSocket server = new ServerSocket(32981, 1, InetAddress.getByName("127.0.0.1"));
		try {
			ActivityController controller = new ActivityController(null, app);
			PacketDispatcher.blackBoxApp = new ActivityController.Listener() {
				public void onMessage(String content, int messageId) { played.add(new Object[] { content, messageId }); }
				public void onReady() {}
				public void onConnected() {}
				public void onDisconnected() {}
				public void onClosed() {}
			};
			controller.forwardCommand((byte) 0x40, "com.example.blackbox");
			server.setSoTimeout(5000);
			Socket peer = server.accept();
			peer.setSoTimeout(5000);

			// 0x40 play: content id, then the video's path
			byte[] id = "rec-1".getBytes("UTF-8");
			byte[] path = MediaLibrary.VIDEO.getBytes("UTF-8");
			int length = 4 + id.length + 4 + path.length;
			ByteBuffer play = ByteBuffer.allocate(8 + length).put(new byte[] { 0x0A, (byte) 0xAC, 0x01, 0x40 }).putInt(length)
					.putInt(id.length).put(id).putInt(path.length).put(path);
			OutputStream out = peer.getOutputStream();
			out.write(play.array());
			out.flush();

			Object[] started = played.poll(5, TimeUnit.SECONDS);
			assertNotNull(started);
			assertEquals(MediaLibrary.VIDEO, started[0]);
			byte[] reply = new byte[4];
			new DataInputStream(peer.getInputStream()).readFully(reply);
			assertEquals(0x41, reply[3] & 0xff);
			peer.close();
		} finally {
			PacketDispatcher.blackBoxApp = null;
			server.close();
		}
	}
}
