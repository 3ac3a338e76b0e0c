package app.avn.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Navigation video stream server (43900): a frame the navigation app queued in SocketRegistry
 * reaches the unit deflated, behind a 13-byte header.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServerTest {

	@Test
	public void queuedVideoFrameIsSentDeflated() throws Exception {
		SocketRegistry.initQueues();
		SocketRegistry.initCacheA(RuntimeEnvironment.getApplication(), "127.0.0.1", 43900);
		ServerAcceptThread server = SocketRegistry.getCacheA();
		server.start();
		Socket unit = new Socket("127.0.0.1", 43900);
		try {
			unit.setSoTimeout(5000);
			byte[] frame = new byte[20000];
			for (int i = 0; i < frame.length; i++) {
				frame[i] = (byte) (i % 251);
			}
			SocketRegistry.enqueueSend(frame);

			DataInputStream in = new DataInputStream(unit.getInputStream());
			byte[] header = new byte[13];
			in.readFully(header);
			ByteBuffer h = ByteBuffer.wrap(header);
			assertEquals(0x0ACC0B10, h.getInt());
			int outer = h.getInt();
			assertEquals((byte) 0xA0, h.get());
			int length = h.getInt();
			assertEquals(length + 5, outer);
			byte[] payload = new byte[length];
			in.readFully(payload);

			Inflater inflater = new Inflater();
			inflater.setInput(payload);
			byte[] back = new byte[frame.length];
			assertEquals(frame.length, inflater.inflate(back));
			assertArrayEquals(frame, back);
		} finally {
			unit.close();
			server.setStopped(true);
			server.serverSocket.close();
		}
	}

	/** A detailed frame that deflates to more than the 400 KB first buffer still goes out whole. */
	@Test
	public void largeVideoFrameIsSentWhole() throws Exception {
		TcpSendThread sender = new TcpSendThread(RuntimeEnvironment.getApplication(), null, 43900);
		java.lang.reflect.Field stream = TcpSendThread.class.getDeclaredField("videoStream");
		stream.setAccessible(true);
		java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
		stream.set(sender, new java.io.BufferedOutputStream(sent));
		byte[] frame = new byte[800 * 480 * 2];
		new java.util.Random(1).nextBytes(frame);

		assertEquals(0, sender.sendVideo(frame));
		ByteBuffer out = ByteBuffer.wrap(sent.toByteArray());
		out.position(9);
		byte[] payload = new byte[out.getInt()];
		out.get(payload);
		Inflater inflater = new Inflater();
		inflater.setInput(payload);
		byte[] back = new byte[frame.length];
		assertEquals(frame.length, inflater.inflate(back));
		assertArrayEquals(frame, back);
	}
}
