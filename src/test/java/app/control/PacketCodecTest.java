package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bookmark edit frames built by PacketEncoder, read back by the app channel's parser. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	private static void assertFrame(byte[] frame, int sub) {
		assertEquals(0x0A, frame[0] & 0xff);
		assertEquals(0xAC, frame[1] & 0xff);
		assertEquals(0x01, frame[2] & 0xff);
		assertEquals(0xA8, frame[3] & 0xff);
		// the length field counts exactly the bytes after the 8-byte header
		assertEquals(frame.length - 8, ByteBuffer.wrap(frame, 4, 4).getInt());
		assertEquals(sub, frame[8]);
	}

	@Test
	public void addAndModifyFramesReadBack() {
		PacketEncoder encoder = new PacketEncoder();
		PacketParser parser = new PacketParser();

		byte[] add = encoder.buildBookmarkAddWithFlags("서울역", "서울 중구", "02-123", "126.97", "37.55", (byte) 1, (byte) 2);
		assertFrame(add, 1);
		parser.parseBookmarkChangeInfo(add, add.length);
		assertEquals(1, parser.getInfoCheck());
		assertEquals("서울역", parser.getName());
		assertEquals("서울 중구", parser.getAddress());
		assertEquals("02-123", parser.getTel());
		assertEquals("126.97", parser.getLongitude());
		assertEquals("37.55", parser.getLatitude());

		byte[] modify = encoder.buildBookmarkAdd("old", "new", "addr", "tel", "memo");
		assertFrame(modify, 2);
		parser.parseBookmarkChangeInfo(modify, modify.length);
		assertEquals("old", parser.getOldName());
		assertEquals("new", parser.getName());
		assertEquals("memo", parser.getMemo());

		byte[] delete = encoder.buildBookmarkRemove("new");
		assertFrame(delete, 3);
		parser.parseBookmarkChangeInfo(delete, delete.length);
		assertEquals("new", parser.getName());
	}

	@Test
	public void fieldRunningPastTheFrameIsNotRead() {
		byte[] add = new PacketEncoder().buildBookmarkAddWithFlags("n", "a", "t", "126.97", "37.55", (byte) 0, (byte) 0);
		// cut inside the latitude field: its length prefix now points past the end
		byte[] cut = Arrays.copyOf(add, add.length - 4);
		PacketParser parser = new PacketParser();
		parser.parseBookmarkChangeInfo(cut, cut.length);
		assertEquals("126.97", parser.getLongitude());
		assertNull(parser.getLatitude());
	}
}
