/*
 * Parses length-prefixed packets that an app sends over a TCP socket, turning each one into state
 * updates and outgoing packets. handlePacket receives a 4-byte header that the caller has already
 * read, checks its three signature bytes and dispatches on the fourth byte. It then reads the rest
 * of that packet's body from the same DataInputStream through readFully, readField and skipField,
 * which share the m_streamEnded flag. Results go to three places: the app stream given to the
 * latest handlePacket call (sendToApp), the socket SocketRegistry reports as the sub socket
 * (sendToAvn), and a static bookmark stream captured during an initialize packet (sendToSocket).
 * The build methods assemble outgoing byte arrays with ByteBuffer, so their integer fields are
 * big-endian.
 */
package app.avn.protocol;

import android.content.Context;

import co.kr.eldalor.service.SlinkMainService;
import co.kr.eldalor.util.CallInfo;
import co.kr.eldalor.util.DebugLog;
import co.kr.eldalor.util.EventSender;
import co.kr.eldalor.util.SLinkDatabase;
import co.kr.eldalor.util.Value;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One instance keeps its lists, buffers and the last packet's context between handlePacket calls.
 * The static fields (instance, m_socketOutput, imageBufferFlag, imageBufferFlag2, m_InitInfo,
 * m_TerminationPackname) are shared by all instances.
 */
public class AvnPacketHandler {

	private Context _context = null;
	/**
	 * These three bytes must open every incoming header for isValidHeader to accept it.
	 * buildAvnUiRequest, buildUiDataPacket and buildScreenChangeAck reuse them as the prefix of
	 * their replies to the app.
	 */
	private byte signature1 = (byte) 0x0a;
	private byte signature2 = (byte) 0xac;
	private byte signature3 = (byte) 0x01;
	/**
	 * Mode byte from the most recent initialize (0x11) packet; it decides which socket roles that
	 * packet sets up.
	 */
	private byte m_Mode = 0;
	/**
	 * handlePacket sets this to the instance that is handling the packet.
	 */
	public static AvnPacketHandler instance = null;
	/**
	 * Output stream of the socket whose initialize packet carried mode 0x60; sendToSocket writes
	 * to it. It is set to null after a failed write, so later calls skip writing until it is set
	 * again, as a mode 0x60 initialize does.
	 */
	public static DataOutputStream m_socketOutput;
	/**
	 * Stream passed to the most recent handlePacket call; sendToApp replies on it.
	 */
	private DataOutputStream m_appOutput = null;
	/**
	 * Rebuilt from the sub socket on every sendToAvn call rather than kept between calls.
	 */
	private DataOutputStream m_socketAVNOutput = null;

	private DebugLog m_log = new DebugLog();

	private SLinkDatabase m_db = null;

	/**
	 * Last UI payloads received with types 0x20 and 0x21 in a 0x81 packet, before they are queued
	 * in SocketRegistry.
	 */
	private byte[] m_UiBuffer  = null;
	private byte[] m_UiBuffer2 = null;
	/**
	 * Accept threads fetched from SocketRegistry caches C, A and B when navigation is closed; they
	 * are nulled again once their server sockets close.
	 */
	private ServerAcceptThread naviThread = null;
	private ServerAcceptThread naviAuxThread = null;
	private ServerAcceptThread naviVoiceThread = null;
	/**
	 * Fixed receive buffer for type-0x10 frames of 0x81 packets. Frames longer than its 1536000
	 * bytes are skipped instead of read into it.
	 */
	private byte[] imageBuffer = new byte[1536000];
	/**
	 * Toggled on every type-0x10 frame of a 0x81 packet so that only every second frame is
	 * appended. It is public and static, so all instances share one alternation.
	 */
	public static boolean imageBufferFlag = false;
	/**
	 * Accept thread fetched from SocketRegistry cache D when a 0x93 packet closes it.
	 */
	private ServerAcceptThread obdThread = null;
	/**
	 * Counterpart of imageBuffer for 0x91 packets, with its own static alternation flag
	 * imageBufferFlag2 below.
	 */
	private byte[] imageBuffer2 = new byte[1536000];
	private static boolean imageBufferFlag2 = false;

	/**
	 * 0xa8 target types 1 and 2 add entries here and type 3 removes them, while a 0xa1 packet
	 * replaces the whole list. It is created lazily in handlePacket.
	 */
	private ArrayList<CallInfo> m_callInfoList = null;
	private ArrayList<String> m_strSearchList = new ArrayList<String>(); //최근검색
	private ArrayList<Value> m_valueList = null; //최근목적지

	/**
	 * Hold the entry most recently built before it is added to its list; each new entry gets a
	 * fresh object.
	 */
	private CallInfo m_CurrentCallInfo = null;
	private Value m_CurrentValue = null;
	/**
	 * Tokens from the latest 0xab voice search packet; each such packet replaces the list.
	 */
	private ArrayList<String> voiceTokenList = null;
	/**
	 * Packet object most recently created for a 0x51 play list entry.
	 */
	private Packet m_Content;
	/**
	 * UTF-8 string carried by the latest initialize packet; being static, it holds the last value
	 * set by any instance.
	 */
	public static String m_InitInfo;
	/**
	 * Package name from the latest 0x62 packet.
	 */
	public static String m_TerminationPackname;
	/**
	 * Set when a read hits end of stream or an IOException, and reset at the start of each
	 * handlePacket call. readField, skipField and the list loops stop once it is set.
	 */
	private boolean m_streamEnded = false;

	// 스트림이 끝나거나 오류가 날 때까지 len 바이트를 읽는다
	private void readFully(DataInputStream in, int len, byte[] buf) {
		// Loops because one read may return fewer bytes than asked; each pass requests only the
		// part still missing, at offset total. End of stream (read returning -1) or an IOException
		// sets m_streamEnded and stops the loop, leaving buf only partly filled while the rest
		// keeps older bytes. buf must hold at least len bytes. Callers that care about a short
		// read check m_streamEnded afterwards.
		int total = 0;
		int retLen = 0;

		while(total < len) {
			if(retLen == -1) {
				m_streamEnded = true;
				break;
			}
			try {
				retLen = in.read(buf, total, (len-total));
			} catch (IOException e) {
				m_log.print("TCPAppParserge : " + e.toString() + " ," + "Total : " + total + "len: " + retLen);
				m_streamEnded = true;
				break;
			}

			total+=retLen;
		}
	}

	// 길이 필드만큼의 데이터를 실제로 받은 만큼 나누어 읽어 돌려준다
	private byte[] readField(DataInputStream in, int len) {
		// A zero or negative length gives an empty array and reads nothing. Otherwise data arrives
		// in chunks of at most 8192 bytes; for example, len 20000 is read as 8192, 8192 and 3616.
		// If the stream ends mid-field the loop stops, and the returned array can be shorter than
		// len.
		if(len <= 0) return new byte[0];
		int chunkSize = Math.min(len, 8192);
		// Initial capacity is only the first chunk's size, so a large declared length does not
		// allocate its full size up front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while(remaining > 0 && !m_streamEnded) {
			int n = Math.min(remaining, chunk.length);
			readFully(in, n, chunk);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	// 길이 필드만큼의 데이터를 나누어 읽고 버린다
	private void skipField(DataInputStream in, int len) {
		// Consumes len bytes into a reused scratch chunk of at most 8192 bytes, so an unwanted
		// body leaves the stream positioned at the next packet. A non-positive length skips
		// nothing, and end of stream stops the loop early.
		if(len <= 0) return;
		byte[] chunk = new byte[Math.min(len, 8192)];
		int remaining = len;
		while(remaining > 0 && !m_streamEnded) {
			int n = Math.min(remaining, chunk.length);
			readFully(in, n, chunk);
			remaining -= n;
		}
	}

	/**
	 * Stops the navigation accept threads held in SocketRegistry caches C, A and B and tells the
	 * AVN, following the same steps as the 0x83 branch of handlePacket. Nothing happens unless the
	 * cache C thread exists and is alive. Each thread is flagged stopped and its workerThread
	 * interrupted before the server sockets are closed.
	 */
	public void closeNavigation() {
		m_log.print("APP_RES_NAVIGATION_CLOSE");
		naviThread = SocketRegistry.getCacheC();
		naviAuxThread = SocketRegistry.getCacheA();
		naviVoiceThread = SocketRegistry.getCacheB();

		if(naviThread != null && naviThread.isAlive())  {
			naviThread.setStopped(true);
			if(naviAuxThread != null) naviAuxThread.setStopped(true);
			if(naviVoiceThread != null) naviVoiceThread.setStopped(true);

			if (naviThread.isAlive()) {
				if(naviThread.workerThread != null)
					naviThread.workerThread.interrupt();
			}
			if (naviAuxThread != null && naviAuxThread.isAlive()) {
				if(naviAuxThread.workerThread != null)
					naviAuxThread.workerThread.interrupt();
			}
			if (naviVoiceThread != null && naviVoiceThread.isAlive()) {
				if(naviVoiceThread.workerThread != null)
					naviVoiceThread.workerThread.interrupt();
			}

			// Everything after the first close sits inside the try. An IOException from any close
			// therefore skips clearing the caches, the close packet to the AVN and the database
			// update.
			try {
				naviThread.serverSocket.close();
				if(naviAuxThread != null) naviAuxThread.serverSocket.close();
				if(naviVoiceThread != null) naviVoiceThread.serverSocket.close();

				naviThread = null;
				naviAuxThread = null;
				naviVoiceThread = null;

				// naviAuxThread and naviVoiceThread were nulled just above, so caches A and B are
				// also set to null here.
				SocketRegistry.setCacheC(null);
				SocketRegistry.setCacheA(naviAuxThread);
				SocketRegistry.setCacheB(naviVoiceThread);
				SocketRegistry.setInputSocket(null);

				sendToAvn(buildNavigationClosePacket());

				// A fresh SLinkDatabase is made for each update. The seventh argument is 0 here,
				// whereas an initialize packet passes 1, and the row is the package SocketRegistry
				// reports as on top.
				m_db = new SLinkDatabase(_context);
				m_db.updateService(SocketRegistry.getTopPackageName(_context), null,null, null, -1, -1, 0, null,null);

			} catch (IOException e) {
				m_log.print("APP_RES_NAVIGATION_CLOSE Exception");
			}
		}
	}

	/**
	 * Header-only 4-byte packet for the AVN, with no length field. Its 0a cc 0a prefix, used by
	 * most packets sent to the AVN, differs from the 0a ac 01 signature the app uses. It is sent
	 * when a 0x93 packet closes the OBD server.
	 */
	public byte[] buildObdClosePacket() {

		m_log.print("APP_RES_OBD_CLOSE - AVN_OBD_CLOSE");
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.clear();
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xa2);
		// array() returns the whole backing array regardless of position, so the flip does not
		// change the result.
		buffer.flip();
		return buffer.array();
	}

	/**
	 * Same 4-byte shape as buildObdClosePacket, differing only in the last byte; it is sent after
	 * the navigation servers close.
	 */
	public byte[] buildNavigationClosePacket() {

		m_log.print("APP_RES_NAVIGATION_CLOSE - AVN_NAVI_CLOSE");
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.clear();
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0x9b);
		buffer.flip();

		return buffer.array();
	}

	/**
	 * Builds 9 bytes: the app signature prefix, a 4-byte body length of 1, then the code. The 0xa5
	 * branch sends it over the bookmark socket, either with code 0x10 or 0x11 copied from
	 * SocketRegistry or with the fixed 0x01 or 0x02.
	 */
	public byte[] buildFirstScreenSetAck(byte code) {

		ByteBuffer buffer = ByteBuffer.allocate(9);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xac);
		buffer.put((byte)0x01);
		buffer.put((byte)0xb2);
		buffer.putInt(1);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Builds 10 bytes: signature, body length 2, a fixed 0x07 byte, then the code. The 0xa5 branch
	 * uses it with code 0x00 or 0x01.
	 */
	private byte[] buildSetFirstScreenPacket(byte code) {

		ByteBuffer buffer = ByteBuffer.allocate(10);
		buffer.clear();
		buffer.put((byte)0x0a);
		buffer.put((byte)0xac);
		buffer.put((byte)0x01);
		buffer.put((byte)0xa6);
		buffer.putInt(2);
		buffer.put((byte)0x07);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * 9-byte AVN packet with body length 1 that forwards the request byte from a 0xb0 packet.
	 */
	public byte[] buildBookmarkScreenChange(byte code) {

		ByteBuffer buffer = ByteBuffer.allocate(9);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xc6);
		buffer.putInt(1);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Encodes one voice token as a 4-byte byte count followed by its UTF-8 bytes, with no packet
	 * prefix, so it only makes sense right after buildVoiceSearchHeader. For example, "ab" gives
	 * 00 00 00 02 followed by two bytes, while each Hangul syllable counts three bytes. index must
	 * lie within the list.
	 */
	public byte[] buildVoiceSearchItem(ArrayList<String> arr1, int index) {

		String arr = arr1.get(index);
		byte[] strBuf = null;

		try {
			strBuf = arr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		int strLen = strBuf.length;

		ByteBuffer buffer = ByteBuffer.allocate(4+strLen);
		buffer.putInt(strLen);
		buffer.put(strBuf);

		return buffer.array();
	}

	/**
	 * Builds only the 12-byte head of a voice search message: prefix, body length, then item
	 * count. The tokens themselves follow as separate packets from buildVoiceSearchItem. itemCount
	 * must not exceed the list size.
	 */
	public byte[] buildVoiceSearchHeader(int itemCount, ArrayList<String> arr) {

		String str;

		int len = 0;

		for(int i=0; i<itemCount; i++) {

			str = arr.get(i);
			try {
				byte[] strBuf = str.getBytes("UTF-8");
				len += strBuf.length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The body length covers the count plus, per item, a 4-byte length and its UTF-8 bytes.
		// For example, tokens "ab" and "c" give 4 + 2 * 4 + 3 = 15.
		int nBodyLen = 4 + itemCount * 4 + len;

		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xc1);
		buffer.putInt(nBodyLen);

		buffer.putInt(itemCount);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * 12-byte AVN packet carrying one command int; its body length of 4 matches the short remote
	 * form handled in the 0x70 branch.
	 */
	public byte[] buildRemoteCommandPacket(int nCode) {

		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.clear();
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0x80);
		buffer.putInt(4);
		buffer.putInt(nCode);
		buffer.flip();

		return buffer.array();
	}

	/**
	 * 20-byte AVN packet whose body length of 12 covers the command, x and y ints, mirroring the
	 * long remote form of the 0x70 branch.
	 */
	public byte[] buildRemotePositionPacket(int nCode, int pointX, int pointY) {

		ByteBuffer buffer1 = ByteBuffer.allocate(20);
		buffer1.clear();

		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xcc);
		buffer1.put((byte)0x0a);
		buffer1.put((byte)0x80);
		buffer1.putInt(12);
		buffer1.putInt(nCode);
		buffer1.putInt(pointX);
		buffer1.putInt(pointY);
		buffer1.flip();

		return buffer1.array();
	}

	/**
	 * 4-byte request sent to the app after an initialize packet with mode 0x10, 0x11, 0x12 or
	 * 0x40.
	 */
	public byte[] buildAvnUiRequest() {

		ByteBuffer buffer2 = ByteBuffer.allocate(4);
		buffer2.clear();

		buffer2.put(signature1);
		buffer2.put(signature2);
		buffer2.put(signature3);
		buffer2.put((byte)0x20);

		buffer2.flip();

		return buffer2.array();
	}

	/**
	 * Writes to whatever socket SocketRegistry currently reports as the sub socket, and does
	 * nothing when there is none. A failed write is printed and swallowed, so callers are not told
	 * that the packet was lost.
	 */
	public void sendToAvn(byte[] databuf) {

		try {
			if(SocketRegistry.getSubSocket() != null) {
				Socket socket = SocketRegistry.getSubSocket();
				m_socketAVNOutput = new DataOutputStream(socket.getOutputStream());

				m_log.print("Add data send to AVN ~~~~~~~");
				m_socketAVNOutput.write(databuf, 0, databuf.length);
				m_socketAVNOutput.flush();		
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only if a bookmark stream was captured. After an IOException the stream is set to
	 * null, so later calls write nothing until it is set again.
	 */
	public void sendToSocket(byte[] databuf) {

		try {
			if(m_socketOutput != null) {
				m_socketOutput.write(databuf, 0, databuf.length);
				m_socketOutput.flush();				 
			}			
		} catch (IOException e) {
			m_socketOutput = null;
			e.printStackTrace();
		} 
	}

	/**
	 * Replies on the stream handed to the latest handlePacket call; IOExceptions are printed and
	 * swallowed.
	 */
	public void sendToApp(byte[] databuf) {

		try {
			m_appOutput.write(databuf, 0, databuf.length);
			m_appOutput.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 4-byte acknowledgement sent back to the app after a 0xac place command.
	 */
	public byte[] buildBookmarkCommandAck() {

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.clear();
		buffer.put((byte)0x0a);
		buffer.put((byte)0xac);
		buffer.put((byte)0x01);
		buffer.put((byte)0xad);

		buffer.flip();
		return buffer.array();
	}

	/**
	 * 4-byte reply to the app for a 0x21 packet.
	 */
	public byte[] buildUiDataPacket() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.clear();
		buffer.put(signature1);
		buffer.put(signature2);
		buffer.put(signature3);
		buffer.put((byte)0x50);
		buffer.flip();
		return buffer.array();
	}

	/**
	 * 4-byte acknowledgement to the app for a 0xb0 screen change request.
	 */
	public byte[] buildScreenChangeAck() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.clear();
		buffer.put(signature1);
		buffer.put(signature2);
		buffer.put(signature3);
		buffer.put((byte)0xb1);

		buffer.flip();
		return buffer.array();
	}

	/**
	 * The body is a code byte followed by five length-prefixed UTF-8 strings, so its length is the
	 * strings' byte total plus 21 (1 + 5 * 4). For example, five empty strings give a body of 21
	 * and a 29-byte packet. It is used for the 0xac place command.
	 */
	public byte[] buildBookmarkPlacePacket(byte code, String targetType, String name, String arg,
			String address, String phoneNumber ) {

		byte[] targetTypeBuf = null;
		byte[] nameBuf = null;
		byte[] argBuf = null;
		byte[] addressBuf = null;
		byte[] phoneNumberBuf = null;

		int total  = 0;
		int total2 = 0;

		try {
			targetTypeBuf = targetType.getBytes("UTF-8");
			total += targetTypeBuf.length;
			nameBuf = name.getBytes("UTF-8");
			total += nameBuf.length;
			argBuf = arg.getBytes("UTF-8");
			total += argBuf.length;
			addressBuf = address.getBytes("UTF-8");
			total += addressBuf.length;
			phoneNumberBuf = phoneNumber.getBytes("UTF-8");
			total += phoneNumberBuf.length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		total2  = total + 21;

		ByteBuffer buffer = ByteBuffer.allocate(8+total2);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xc2);
		buffer.putInt(total2);
		buffer.put(code);

		buffer.putInt(targetTypeBuf.length);
		buffer.put(targetTypeBuf);

		buffer.putInt(nameBuf.length);
		buffer.put(nameBuf);
		buffer.putInt(argBuf.length);
		buffer.put(argBuf);
		buffer.putInt(addressBuf.length);
		buffer.put(addressBuf);
		buffer.putInt(phoneNumberBuf.length);
		buffer.put(phoneNumberBuf);

		buffer.flip();
		return buffer.array();
	}	

	/**
	 * Body layout is a code byte, a 4-byte UTF-8 length, then the name bytes, so nBodyLen = 5 +
	 * byte count. For example, "ab" gives 7 and a 15-byte packet. Lengths count UTF-8 bytes, not
	 * characters. It is used for 0xa8 target type 3.
	 */
	private byte[] buildDeletePacket(byte code, String name) {

		int total = 0;

		try {
			total = name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int nBodyLen = 1 + 4 + total;
		ByteBuffer buffer1 = ByteBuffer.allocate(8+nBodyLen);
		buffer1.clear();

		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xcc);
		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xbd);
		buffer1.putInt(nBodyLen);
		buffer1.put(code);

		try {
			buffer1.putInt(total);
			buffer1.put(name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		buffer1.flip();

		return buffer1.array();
	}

	/**
	 * 9-byte packet with body length 1 holding only the target type. The three delete-all builders
	 * produce identical layouts and differ only in the code passed in; this one is used for type
	 * 6.
	 */
	private byte[] buildDeleteAllLatelyPacket(byte code) {
		ByteBuffer buffer = ByteBuffer.allocate(9);
		buffer.clear();

		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xbd);
		buffer.putInt(1);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Used for 0xa8 target type 7.
	 */
	private byte[] buildDeleteAllSearchPacket(byte code) {
		ByteBuffer buffer = ByteBuffer.allocate(9);
		buffer.clear();

		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xbd);
		buffer.putInt(1);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Used for 0xa8 target type 4.
	 */
	private byte[] buildDeleteAllBookmarkPacket(byte code) {
		ByteBuffer buffer = ByteBuffer.allocate(9);
		buffer.clear();

		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xbd);
		buffer.putInt(1);
		buffer.put(code);

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Same layout as buildDeletePacket; it forwards a search string added by 0xa8 target type 8.
	 */
	private byte[] buildRecentAddPacket(byte code, String name) {

		int total = 0;

		try {
			total = name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		int nBodyLen = 1 + 4 + total;
		ByteBuffer buffer1 = ByteBuffer.allocate(8+nBodyLen);
		buffer1.clear();

		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xcc);
		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xbd);
		buffer1.putInt(nBodyLen);
		buffer1.put(code);
		try {
			buffer1.putInt(total);
			buffer1.put(name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		buffer1.flip();

		return buffer1.array();
	}

	/**
	 * Same layout again, used when 0xa8 target type 9 removes a search string.
	 */
	private byte[] buildRecentDeletePacket(byte code, String name) {
		int total = 0;

		try {
			total = name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int nBodyLen = 1 + 4 + total;
		ByteBuffer buffer1 = ByteBuffer.allocate(8+nBodyLen);
		buffer1.clear();

		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xcc);
		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xbd);
		buffer1.putInt(nBodyLen);
		buffer1.put(code);
		try {
			buffer1.putInt(total);
			buffer1.put(name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer1.flip();

		return buffer1.array();
	}

	/**
	 * Like buildPlacePacket but with two trailing bytes, changescreen and mark, after the five
	 * strings, which is why the fixed part is 23 (1 + 5 * 4 + 2). Each string is encoded twice,
	 * once to size the buffer and once to fill it. It is used for 0xa8 target types 1 and 5.
	 */
	private byte[] buildFullPlacePacket(byte sendCode, String targetType, String name, String arg,
			String address, String phoneNumber, byte changescreen, byte mark ) {

		int targetTypeLen = 0;
		int nameLen = 0;
		int argLen = 0;
		int addressLen = 0;
		int phoneNumberLen = 0;

		int total2 = 0;

		try {
			targetTypeLen = targetType.getBytes("UTF-8").length;
			nameLen = name.getBytes("UTF-8").length;
			argLen = arg.getBytes("UTF-8").length;
			addressLen = address.getBytes("UTF-8").length;
			phoneNumberLen = phoneNumber.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// For example, strings of 3, 4, 0, 2 and 1 bytes give 23 + 10 = 33, so the packet is 41
		// bytes.
		total2  = 23 + (targetTypeLen + nameLen + argLen + addressLen + phoneNumberLen);

		ByteBuffer buffer = ByteBuffer.allocate(8+total2);
		buffer.clear();

		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xbd);
		buffer.putInt(total2);
		buffer.put(sendCode);

		try {
			buffer.putInt(targetTypeLen);
			buffer.put(targetType.getBytes("UTF-8"));

			buffer.putInt(nameLen);
			buffer.put(name.getBytes("UTF-8"));
			buffer.putInt(argLen);
			buffer.put(arg.getBytes("UTF-8"));
			buffer.putInt(addressLen);
			buffer.put(address.getBytes("UTF-8"));
			buffer.putInt(phoneNumberLen);
			buffer.put(phoneNumber.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer.put(changescreen);
		buffer.put(mark);

		buffer.flip();
		return buffer.array();
	}

	/**
	 * Same layout as buildDeletePacket; used for 0xa8 target type 16.
	 */
	private byte[] buildPlaceDeletePacket(byte code, String arg) {

		int total = 0;

		try {
			total = arg.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int nBodyLen = 1 + 4 + total;
		ByteBuffer buffer1 = ByteBuffer.allocate(8+nBodyLen);
		buffer1.clear();

		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xcc);
		buffer1.put((byte)0x0a);
		buffer1.put((byte)0xbd);
		buffer1.putInt(nBodyLen);
		buffer1.put(code);

		try {
			buffer1.putInt(total);
			buffer1.put(arg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		buffer1.flip();

		return buffer1.array();
	}

	/**
	 * A code byte plus five length-prefixed UTF-8 strings, with a fixed part of 21; used for 0xa8
	 * target type 2.
	 */
	private byte[] buildPlacePacket(byte code, String targetType, String name, String arg,
			String address, String phoneNumber ) {

		int targetTypeLen = 0;
		int nameLen = 0;
		int argLen = 0;
		int addressLen = 0;
		int phoneNumberLen = 0;

		int total2 = 0;

		try {
			targetTypeLen = targetType.getBytes("UTF-8").length;
			nameLen = name.getBytes("UTF-8").length;
			argLen = arg.getBytes("UTF-8").length;
			addressLen = address.getBytes("UTF-8").length;
			phoneNumberLen = phoneNumber.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		total2  = 21 + (targetTypeLen + nameLen + argLen + addressLen + phoneNumberLen);

		ByteBuffer buffer = ByteBuffer.allocate(8+total2);
		buffer.clear();

		buffer.put((byte)0x0a);
		buffer.put((byte)0xcc);
		buffer.put((byte)0x0a);
		buffer.put((byte)0xbd);
		buffer.putInt(total2);
		buffer.put(code);

		try {
			buffer.putInt(targetTypeLen);
			buffer.put(targetType.getBytes("UTF-8"));
			buffer.putInt(nameLen);
			buffer.put(name.getBytes("UTF-8"));
			buffer.putInt(argLen);
			buffer.put(arg.getBytes("UTF-8"));
			buffer.putInt(addressLen);
			buffer.put(address.getBytes("UTF-8"));
			buffer.putInt(phoneNumberLen);
			buffer.put(phoneNumber.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		buffer.flip();

		return buffer.array();
	}

	/**
	 * Checks only the first three bytes, so header must hold at least three, and handlePacket also
	 * reads header[3]. On a mismatch, handlePacket returns before reading any body.
	 */
	public boolean isValidHeader(byte[] header) {

		if(header[0] == signature1) {
			if(header[1] == signature2) {
				if(header[2] == signature3) return true;
			}
		}
		return false;
	}

	/**
	 * Handles one incoming packet whose 4-byte header the caller has already read. Each branch
	 * reads the rest of its body in wire order, so one skipped or extra read would shift every
	 * later field and packet. Most bodies start with a 4-byte length that is read and discarded,
	 * followed by fields that each carry their own 4-byte length. A command byte with no branch
	 * reads nothing further. The method blocks on reads and, for 0xa5, on sleeps.
	 */
	public void handlePacket(Context context, Socket receiveSocket, DataInputStream is, byte[] header, int readStartIndex, ClientRegistry session, DataOutputStream dos, ArrayList<ClientSession> SessionList) {
		// Refreshed on every call, so instance, _context and m_appOutput always reflect the caller
		// of the latest packet.
		instance = this;
		_context = context;
		// Cleared for each packet, so an end of stream seen in an earlier packet does not cut
		// short this one.
		m_streamEnded = false;
		m_appOutput = dos;
		int nBodyLen;
		int offSet;

		// These lists persist between calls; they are created on first use here and replaced
		// wholesale by 0xa1 and 0xa3 packets.
		if(m_callInfoList == null) {
			m_callInfoList = new ArrayList<CallInfo>();
		}
		if(m_valueList == null) {
			m_valueList = new ArrayList<Value>();
		}

		if(!isValidHeader(header)) return;

		// Initialize body: a discarded length, a mode byte, then a length-prefixed UTF-8 string.
		// The mode decides which socket roles the sending socket takes, while the database update
		// and the connection tracker run for every mode.
		if(header[3] == (byte) 0x11) { // 메인 initialize
			byte[] nBodylenByte1 = new byte[4];
			readFully(is, 4, nBodylenByte1);
			SocketRegistry.bytesToInt(nBodylenByte1);
			byte[] headerMode = new byte[1];
			readFully(is, 1, headerMode);
			m_Mode = headerMode[0];
			byte[] bodyLenByte2 = new byte[4];

			// Mode 0x60 marks this connection as the bookmark socket, and its output becomes the
			// static target of sendToSocket. This is captured before the init string is read.
			if(m_Mode==(byte)0x60) { // 북마크 소켓 저장
				try {
					m_socketOutput = new DataOutputStream(receiveSocket.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}

				m_log.print("북마크 socket 저장");
			}

			if(m_Mode==(byte)0x30) {
				SocketRegistry.initLinkedLists();
			}

			readFully(is, 4, bodyLenByte2);
			offSet = SocketRegistry.bytesToInt(bodyLenByte2);
			byte[] inputBuffer3 = readField(is, offSet);

			m_InitInfo = SocketRegistry.decodeUtf8(inputBuffer3);
			m_log.print("APP_RES_INITIALIZE : " + m_InitInfo + "m " + m_Mode );

			// Mode 0x20 makes this socket SocketRegistry's input socket and records the mode and
			// init string as the pending command and target.
			if(m_Mode ==(byte)0x20) {

				SocketRegistry.initQueues();

				SocketRegistry.setInputSocket(receiveSocket);

				SocketRegistry.setPendingCommand(m_Mode);
				SocketRegistry.setPendingTarget(m_InitInfo);
			}		

			// Mode 0x50 makes this the output socket and saves the init string as the pending key,
			// which a later 0x93 close passes to the database.
			if(m_Mode==(byte)0x50) {
				SocketRegistry.initReceiveBuffer();
				SocketRegistry.setOutputSocket(receiveSocket);

				SocketRegistry.setRelayByte(m_Mode);
				SocketRegistry.setPendingKey(m_InitInfo);
			}

			// Every mode except 0x60 and 0x70 also becomes the active socket and fills the
			// session's client with this socket, mode and name.
			if((m_Mode!=(byte)0x60) && (m_Mode!=(byte)0x70)) {
				SocketRegistry.activeSocket = receiveSocket;

				session.client.setSocket(receiveSocket);
				session.client.setFlag(m_Mode);
				session.client.setName(m_InitInfo);

			}

			m_db = new SLinkDatabase(_context);

			m_db.updateService(m_InitInfo,null,null, null, -1, -1, 1, null,null);

			// Fully qualified because this is the util package's SocketRegistry, a different type
			// from the same-package SocketRegistry used elsewhere in this class.
			co.kr.eldalor.util.SocketRegistry tracker = SlinkMainService.connectionTracker;

			if(tracker != null) {
				tracker.putPackage(receiveSocket, m_InitInfo);
			}


			if(m_Mode == (byte)0x10 || m_Mode == (byte)0x11 || m_Mode == (byte)0x12 || m_Mode == (byte)0x40) {
				m_log.print("TCPServerSendMSG(AVN_UI_REQ())");
				sendToApp(buildAvnUiRequest());				
			}	

		} else if (header[3] == (byte)0xb0) {

			// 0xb0: after the discarded length, the same 4-byte array is reused for the single
			// request byte, so only its first element matters.
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			SocketRegistry.bytesToInt(headerMode);
			readFully(is, 1, headerMode);
			byte m_RequestByte = headerMode[0];
			SocketRegistry.setRequestByte(m_RequestByte);

			m_log.print("RES_BOOKMARK_PLACE_SCREEN_CHANGE : " + m_RequestByte);
			sendToApp(buildScreenChangeAck());
			sendToAvn(buildBookmarkScreenChange(m_RequestByte));

		} else if (header[3] == (byte)0xa8) {

			// 0xa8 edits places: after the discarded length, a target-type byte selects the
			// sub-command and the fields that follow. Types not handled below read nothing more
			// and send nothing.
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			SocketRegistry.bytesToInt(headerMode);
			byte[] headerMode2 = new byte[1];
			readFully(is, 1, headerMode2);
			byte targetType = headerMode2[0];

			// Types 1 and 5 carry five strings plus change-screen and marker bytes. Type 1 stores
			// a CallInfo in m_callInfoList and type 5 a Value in m_valueList; both forward
			// everything to the AVN with the type as the send code.
			if(targetType==1 || targetType==5) {

				byte[] headerMode3 = new byte[4];
				readFully(is, 4, headerMode3);
				offSet = SocketRegistry.bytesToInt(headerMode3);
				byte[] TypeBuffer = readField(is, offSet);
				String m_TargetType = SocketRegistry.decodeUtf8(TypeBuffer);

				byte[] headerMode4 = new byte[4];
				readFully(is, 4, headerMode4);
				offSet = SocketRegistry.bytesToInt(headerMode4);
				byte[] NameBuffer1 = readField(is, offSet);
				String m_Name = SocketRegistry.decodeUtf8(NameBuffer1);

				byte[] headerMode5 = new byte[4];
				readFully(is, 4, headerMode5);
				offSet = SocketRegistry.bytesToInt(headerMode5);
				byte[] ArgBuffer1 = readField(is, offSet);
				String m_Arg = SocketRegistry.decodeUtf8(ArgBuffer1);

				byte[] headerMode6 = new byte[4];
				readFully(is, 4, headerMode6);
				offSet = SocketRegistry.bytesToInt(headerMode6);
				byte[] LatitudeBuffer = readField(is, offSet);
				String m_Latitude = SocketRegistry.decodeUtf8(LatitudeBuffer);

				byte[] headerMode7 = new byte[4];
				readFully(is, 4, headerMode7);
				offSet = SocketRegistry.bytesToInt(headerMode7);
				byte[] LongitudeBuffer = readField(is, offSet);
				String m_Longitude = SocketRegistry.decodeUtf8(LongitudeBuffer);

				byte[] headerMode8 = new byte[1];
				readFully(is, 1, headerMode8);
				byte m_ChangeScreen = headerMode8[0];

				byte[] headerMode9 = new byte[1];
				readFully(is, 1, headerMode9);
				byte m_MarkerCode = headerMode9[0];

				m_log.print("Add : " + targetType + ", " + m_TargetType + ", " + m_Name + ", " + m_Arg + ", " + m_Latitude + ", " + m_Longitude + ", " + m_ChangeScreen + ", " + m_MarkerCode);

				if(targetType==1) {
					m_CurrentCallInfo = new CallInfo();
					// The stored entry gets a single space as its sixth field and mark 1; the two
					// trailing bytes read above go only to the AVN.
					m_CurrentCallInfo.setContact7(m_TargetType,m_Name,m_Arg, m_Latitude, m_Longitude," ",(byte) 1);
					m_callInfoList.add(m_CurrentCallInfo);
				} else if(targetType==5) { 
					m_CurrentValue = new Value();
					m_CurrentValue.setValue(m_TargetType,m_Name,m_Arg, m_Latitude, m_Longitude,(byte) 1);
					m_valueList.add(m_CurrentValue);			  
				}

				sendToAvn(buildFullPlacePacket(targetType, m_TargetType, m_Name, m_Arg, m_Latitude, m_Longitude, m_ChangeScreen, m_MarkerCode));

			} else if(targetType==2) {

				// Type 2 carries five plain strings, which are stored through setContact3 and
				// forwarded without trailing bytes.
				byte[] headerMode3 = new byte[4];
				readFully(is, 4, headerMode3);
				offSet = SocketRegistry.bytesToInt(headerMode3);
				byte[] nameBuffer2 = readField(is, offSet);
				String m_Name1 = SocketRegistry.decodeUtf8(nameBuffer2);

				byte[] headerMode4 = new byte[4];
				readFully(is, 4, headerMode4);
				offSet = SocketRegistry.bytesToInt(headerMode4);
				byte[] nameBuffer3 = readField(is, offSet);
				String m_Name2 = SocketRegistry.decodeUtf8(nameBuffer3);

				byte[] headerMode5 = new byte[4];
				readFully(is, 4, headerMode5);
				offSet = SocketRegistry.bytesToInt(headerMode5);
				byte[] nameBuffer4 = readField(is, offSet);
				String m_Name3 = SocketRegistry.decodeUtf8(nameBuffer4);

				byte[] headerMode6 = new byte[4];
				readFully(is, 4, headerMode6);
				offSet = SocketRegistry.bytesToInt(headerMode6);
				byte[] nameBuffer5 = readField(is, offSet);
				String m_Name4 = SocketRegistry.decodeUtf8(nameBuffer5);

				byte[] headerMode7 = new byte[4];
				readFully(is, 4, headerMode7);
				offSet = SocketRegistry.bytesToInt(headerMode7);
				byte[] nameBuffer6 = readField(is, offSet);
				String m_Name5 = SocketRegistry.decodeUtf8(nameBuffer6);

				m_log.print("Add : " + targetType + ", " + m_Name1 + ", " + m_Name2 + ", " + m_Name3 + ", " + m_Name4 + ", " + m_Name5);

				m_CurrentCallInfo = new CallInfo();
				m_CurrentCallInfo.setContact3(m_Name1, m_Name2, m_Name3, m_Name4, m_Name5);
				m_callInfoList.add(m_CurrentCallInfo);

				sendToAvn(buildPlacePacket(targetType,m_Name1, m_Name2, m_Name3, m_Name4, m_Name5));
			} else if(targetType==3) {

				byte[] nameBuffer1 = new byte[4]; 
				readFully(is, 4, nameBuffer1);
				offSet = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, offSet);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);

				m_log.print("del : " + targetType + " ," + m_Name);

				// Walks backwards so that removing index i does not shift entries not yet visited;
				// every entry with a matching name is removed.
				for(int i=m_callInfoList.size()-1; i>=0; i--) {
					if(m_Name.equals(m_callInfoList.get(i).getName())) m_callInfoList.remove(i);
				}

				sendToAvn(buildDeletePacket(targetType, m_Name));

			} else if(targetType==4) {

				// Types 4, 6 and 7 carry no further fields. Only the AVN is told, and the local
				// lists stay as they are.
				m_log.print("delAll_BookMark : " + targetType);
				sendToAvn(buildDeleteAllBookmarkPacket(targetType));

			} else if(targetType==6) {

				m_log.print("delAll_Lately : " + targetType);
				sendToAvn(buildDeleteAllLatelyPacket(targetType));
			} else if(targetType==7) {

				m_log.print("delAll_Lately Search : " + targetType);
				sendToAvn(buildDeleteAllSearchPacket(targetType));
			} else if(targetType==8) {
				byte[] nameBuffer = new byte[4];
				readFully(is, 4, nameBuffer);
				offSet = SocketRegistry.bytesToInt(nameBuffer);
				byte[] searchBuffer = readField(is, offSet);
				String m_search = SocketRegistry.decodeUtf8(searchBuffer);

				m_log.print("최근검색 추가 : " + targetType + " ," + m_search);

				// Type 8 appends the search string even if it is already present.
				m_strSearchList.add(m_search);
				sendToAvn(buildRecentAddPacket(targetType, m_search));

			} else if(targetType==9) {
				byte[] nameBuffer = new byte[4];
				readFully(is, 4, nameBuffer);
				offSet = SocketRegistry.bytesToInt(nameBuffer);
				byte[] searchBuffer = readField(is, offSet);
				String m_search2 = SocketRegistry.decodeUtf8(searchBuffer);

				m_log.print("최근검색 삭제 : " + targetType + " ," + m_search2);

				// remove(Object) drops only the first equal entry, so a string added twice by type
				// 8 leaves one copy behind.
				m_strSearchList.remove(m_search2);
				sendToAvn(buildRecentDeletePacket(targetType, m_search2));			

			} else if(targetType==16) {   // 최근목적지 하나 삭제

				byte[] nameBuffer1 = new byte[4]; 
				readFully(is, 4, nameBuffer1);
				offSet = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, offSet);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);
				m_log.print("최근목적지 삭제 : " + targetType + " ," + m_Name);

				// Type 16 compares against getValue() and removes all matches, walking backwards
				// for the same index reason as type 3.
				for(int i=m_valueList.size()-1; i>=0; i--) {
					if(m_valueList.get(i).getValue().equals(m_Name)) m_valueList.remove(i);
				}	

				sendToAvn(buildPlaceDeletePacket(targetType, m_Name));
			}

		} else if(header[3] == (byte)0xac) {

			// 0xac carries a type byte and five strings. The strings go to a new EventSender that
			// SocketRegistry keeps, the app gets an acknowledgement, and the AVN gets a bookmark
			// place packet with the type as its code.
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			SocketRegistry.bytesToInt(headerMode);
			byte[] headerMode2 = new byte[1];
			readFully(is, 1, headerMode2);
			byte targetType = headerMode2[0];

			byte[] nameBuffer2 = new byte[4];
			readFully(is, 4, nameBuffer2);	
			offSet = SocketRegistry.bytesToInt(nameBuffer2);
			byte[] nameBuffer3 = readField(is, offSet);
			String m_Name1 = SocketRegistry.decodeUtf8(nameBuffer3);

			byte[] nameBuffer4 = new byte[4];
			readFully(is, 4, nameBuffer4);
			offSet = SocketRegistry.bytesToInt(nameBuffer4);
			byte[] nameBuffer5 = readField(is, offSet);
			String m_Name2 = SocketRegistry.decodeUtf8(nameBuffer5);

			byte[] nameBuffer6 = new byte[4];
			readFully(is, 4, nameBuffer6);
			offSet = SocketRegistry.bytesToInt(nameBuffer6);
			byte[] nameBuffer7 = readField(is, offSet);
			String m_Name3 = SocketRegistry.decodeUtf8(nameBuffer7);

			byte[] nameBuffer8 = new byte[4];
			readFully(is, 4, nameBuffer8);
			offSet = SocketRegistry.bytesToInt(nameBuffer8);
			byte[] nameBuffer9 = readField(is, offSet);
			String m_Name4 = SocketRegistry.decodeUtf8(nameBuffer9);

			byte[] nameBuffer10 = new byte[4]; 
			readFully(is, 4, nameBuffer10);
			offSet = SocketRegistry.bytesToInt(nameBuffer10);
			byte[] nameBuffer11 = readField(is, offSet);
			String m_Name5 = SocketRegistry.decodeUtf8(nameBuffer11);

			m_log.print("아이템클릭 목적지로 화면이동 : " + targetType + " ," + m_Name1 + " ," + m_Name2 + " ," + m_Name3 + " ," + m_Name4 + " ," + m_Name5);

			EventSender m_CallbackThread = new EventSender();
			m_CallbackThread.sendEvent(m_Name1, m_Name2, m_Name3, m_Name4, m_Name5);
			SocketRegistry.setConfigItem(m_CallbackThread);
			m_log.print("RES_BOOKMARK_PLACE_COMMAND_ACTION");
			sendToApp(buildBookmarkCommandAck());
			sendToAvn(buildBookmarkPlacePacket(targetType, m_Name1,m_Name2, m_Name3, m_Name4, m_Name5));

		} else if(header[3] == (byte)0xab) {

			// 0xab voice search: a discarded length, a token count, then that many length-prefixed
			// strings.
			byte[] offSet2 = new byte[4];
			readFully(is, 4, offSet2);
			SocketRegistry.bytesToInt(offSet2);	
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			offSet = SocketRegistry.bytesToInt(headerMode);
			voiceTokenList = new ArrayList<String>();

			for(int i=0; i<offSet; i++) {
				byte[] nameBuffer1 = new byte[4]; 
				readFully(is, 4, nameBuffer1);
				int m_nameLen = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, m_nameLen);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);
				voiceTokenList.add(m_Name);
				// Checked after the add, so a token cut short by end of stream is still kept.
				if(m_streamEnded) break;

			}

			SocketRegistry.setTokenList(voiceTokenList);

			m_log.print("REQ_VOICE_SEARCH");
			// The header's length covers the tokens, which follow in list order as separate
			// writes, one per token.
			sendToAvn(buildVoiceSearchHeader(voiceTokenList.size(), voiceTokenList));

			for(int i=0; i<voiceTokenList.size(); i++) {
				sendToAvn(buildVoiceSearchItem(voiceTokenList, i));
			}

		} else if(header[3] == (byte)0xb5) {   // 최근검색

			// 0xb5: a count followed by that many strings, handed to SocketRegistry as the name
			// list.
			byte[] offSet2 = new byte[4];		
			m_log.print("RES_LATELY_SEARCH_LIST");
			readFully(is, 4, offSet2);
			SocketRegistry.bytesToInt(offSet2);
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			offSet  = SocketRegistry.bytesToInt(headerMode);
			ArrayList<String> l_PlaceItemList = new ArrayList<String>();

			for(int i=0; i<offSet; i++) {

				byte[] nameBuffer4 = new byte[4]; 
				readFully(is, 4, nameBuffer4);
				int m_nameLen = SocketRegistry.bytesToInt(nameBuffer4);
				byte[] nameBuffer5 = readField(is, m_nameLen);
				String m_Name2 = SocketRegistry.decodeUtf8(nameBuffer5);
				// Checked before the add, unlike the voice branch, so a truncated string is
				// dropped.
				if(m_streamEnded) break;

				l_PlaceItemList.add(m_Name2);		
			}

			SocketRegistry.setNameList(l_PlaceItemList);

		} else if(header[3] == (byte)0xa1) {  // 즐겨찾기

			byte[] ofsetBuffer = new byte[4];
			m_log.print("TCPCmdPacket.RES_BOOKMARK_PLACE");
			// 0xa1 replaces the bookmark list rather than merging into it; each entry has six
			// strings and a mark byte.
			m_callInfoList = new ArrayList<CallInfo>();
			readFully(is, 4, ofsetBuffer);
			SocketRegistry.bytesToInt(ofsetBuffer);
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			offSet  = SocketRegistry.bytesToInt(headerMode);

			for(int i=0; i<offSet; i++) {

				byte[] nameBuffer1 = new byte[4];
				readFully(is, 4, nameBuffer1);
				int nameLen = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, nameLen);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);

				byte[] Arg2 = new byte[4];
				readFully(is, 4, Arg2);
				int argLen = SocketRegistry.bytesToInt(Arg2);
				byte[] argBuffer = readField(is, argLen);
				String m_Arg = SocketRegistry.decodeUtf8(argBuffer);

				byte[] Lati2 = new byte[4];
				readFully(is, 4, Lati2);
				int latiLen = SocketRegistry.bytesToInt(Lati2);
				byte[] latiBuffer = readField(is, latiLen);
				String m_Lati = SocketRegistry.decodeUtf8(latiBuffer);

				byte[] Long2 = new byte[4];
				readFully(is, 4, Long2);
				int longLen = SocketRegistry.bytesToInt(Long2);
				byte[] longBuffer = readField(is, longLen);
				String m_Long = SocketRegistry.decodeUtf8(longBuffer);

				byte[] Phone = new byte[4];
				readFully(is, 4, Phone);
				int numLen = SocketRegistry.bytesToInt(Phone);
				byte[] numBuffer = readField(is, numLen);
				String m_Phone = SocketRegistry.decodeUtf8(numBuffer);

				byte[] Extra2 = new byte[4];
				readFully(is, 4, Extra2);
				int extraLen = SocketRegistry.bytesToInt(Extra2);
				byte[] extraBuffer = readField(is, extraLen);
				String m_Extra = SocketRegistry.decodeUtf8(extraBuffer);

				byte[] markBuffer = new byte[1];
				readFully(is, 1, markBuffer);
				byte m_Mark = markBuffer[0];
				// A truncated entry is not added.
				if(m_streamEnded) break;

				m_CurrentCallInfo = new CallInfo();
				m_CurrentCallInfo.setContact7(m_Name, m_Arg, m_Lati, m_Long, m_Phone, m_Extra, m_Mark);
				m_callInfoList.add(m_CurrentCallInfo);
			}

			SocketRegistry.setBookmarkList(m_callInfoList);

		} else if(header[3] == (byte)0xa3) {  // 최근목적지

			m_log.print("TCPCmdPacket.RES_LATELY_DESTINATION");
			// 0xa3 likewise replaces m_valueList; each entry has five strings and a screen-change
			// byte.
			m_valueList = new ArrayList<Value>();
			byte[] ofsetBuffer = new byte[4];
			readFully(is, 4, ofsetBuffer);
			SocketRegistry.bytesToInt(ofsetBuffer);
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			offSet  = SocketRegistry.bytesToInt(headerMode);

			for(int i=0; i<offSet; i++) {

				byte[] nameBuffer1 = new byte[4]; 
				readFully(is, 4, nameBuffer1);
				int nameLen = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, nameLen);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);

				byte[] arg3 = new byte[4];
				readFully(is, 4, arg3);
				int argLen = SocketRegistry.bytesToInt(arg3);
				byte[] argBuffer = readField(is, argLen);
				String m_Arg1 = SocketRegistry.decodeUtf8(argBuffer);

				byte[] latiBuffer = new byte[4];
				readFully(is, 4, latiBuffer);
				int latiLen = SocketRegistry.bytesToInt(latiBuffer);
				byte[] latiBuffer2 = readField(is, latiLen);
				String m_Lat1 = SocketRegistry.decodeUtf8(latiBuffer2);

				byte[] longBuffer = new byte[4];
				readFully(is, 4, longBuffer);
				int longLen = SocketRegistry.bytesToInt(longBuffer);
				byte[] longBuffer2 = readField(is, longLen);
				String m_Long = SocketRegistry.decodeUtf8(longBuffer2);

				byte[] numberBuffer = new byte[4];
				readFully(is, 4, numberBuffer);
				int numLen = SocketRegistry.bytesToInt(numberBuffer);
				byte[] numBuffer2 = readField(is, numLen);
				String m_Num = SocketRegistry.decodeUtf8(numBuffer2);
				// Checked before the screen-change byte is read, so an entry whose strings are
				// complete is added even if that last byte is missing.
				if(m_streamEnded) break;

				byte[] changeScreen = new byte[1]; 
				readFully(is, 1, changeScreen);
				byte m_ScreenChange = changeScreen[0];

				m_CurrentValue = new Value();
				m_CurrentValue.setValue(m_Name, m_Arg1, m_Lat1, m_Long, m_Num, m_ScreenChange);
				m_valueList.add(m_CurrentValue);
			}

			SocketRegistry.setItemList(m_valueList);

		} else if(header[3] == (byte)0xa4) {

			// 0xa4: entries shaped like those of 0xa1 are collected in a local list and relayed to
			// the AVN through AvnPacketSender, not stored in this object.
			byte[] ofset1 = new byte[4];
			m_log.print("RES_RESULT_PLACE");
			readFully(is, 4, ofset1);
			SocketRegistry.bytesToInt(ofset1);
			byte[] headerMode = new byte[4];
			readFully(is, 4, headerMode);
			offSet = SocketRegistry.bytesToInt(headerMode);
			ArrayList<CallInfo> placeList = new ArrayList<CallInfo>();

			for(int i=0; i<offSet; i++) {

				byte[] nameBuffer1 = new byte[4];
				readFully(is, 4, nameBuffer1);
				int nameLen = SocketRegistry.bytesToInt(nameBuffer1);
				byte[] nameBuffer2 = readField(is, nameLen);
				String m_Name = SocketRegistry.decodeUtf8(nameBuffer2);

				byte[] Arg2 = new byte[4];
				readFully(is, 4, Arg2);
				int argLen = SocketRegistry.bytesToInt(Arg2);
				byte[] argBuffer = readField(is, argLen);
				String m_Arg = SocketRegistry.decodeUtf8(argBuffer);

				byte[] Lati2 = new byte[4];
				readFully(is, 4, Lati2);
				int latiLen = SocketRegistry.bytesToInt(Lati2);
				byte[] latiBuffer = readField(is, latiLen);
				String m_Lati = SocketRegistry.decodeUtf8(latiBuffer);

				byte[] Long2 = new byte[4];
				readFully(is, 4, Long2);
				int longLen = SocketRegistry.bytesToInt(Long2);
				byte[] longBuffer = readField(is, longLen);
				String m_Long = SocketRegistry.decodeUtf8(longBuffer);

				byte[] Phone = new byte[4];
				readFully(is, 4, Phone);
				int numLen = SocketRegistry.bytesToInt(Phone);
				byte[] numBuffer = readField(is, numLen);
				String m_Phone = SocketRegistry.decodeUtf8(numBuffer);

				byte[] Extra2 = new byte[4];
				readFully(is, 4, Extra2);
				int extraLen = SocketRegistry.bytesToInt(Extra2);
				byte[] extraBuffer = readField(is, extraLen);
				String m_Extra = SocketRegistry.decodeUtf8(extraBuffer);

				byte[] markBuffer = new byte[1];
				readFully(is, 1, markBuffer);
				byte m_Mark = markBuffer[0];
				if(m_streamEnded) break;

				// This local variable shadows the field, so the field m_CurrentCallInfo keeps its
				// previous value.
				CallInfo m_CurrentCallInfo = new CallInfo();
				m_CurrentCallInfo.setContact7(m_Name, m_Arg, m_Lati, m_Long, m_Phone, m_Extra, m_Mark);
				m_log.print(m_Name +m_Arg + m_Lati + m_Long + m_Phone + m_Extra);
				placeList.add(m_CurrentCallInfo);
			}

			int count = placeList.size();
			// The size is 9, plus for each entry three 4-byte lengths, the UTF-8 bytes of name,
			// number and address, and 18 more. For example, one entry with name "ab", number "1"
			// and an empty address gives 9 + 12 + 3 + 18 = 42.
			int callSize = 9;
			int byteLength = 0;
			for(int i=0; i<placeList.size(); i++) {
				callSize += 4;
				callSize += 4;
				callSize += 4;
				try {
					byteLength = placeList.get(i).getName().getBytes("UTF-8").length;
					callSize += byteLength;
					byteLength = placeList.get(i).getNumber().getBytes("UTF-8").length;
					callSize += byteLength;
					byteLength = placeList.get(i).getAddress().getBytes("UTF-8").length;
					callSize += byteLength;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				callSize +=9;
				callSize +=9;
			}

			m_log.print("RES_RESULT_PLACE count: " + count + "body: " + callSize);

			// Nothing is sent when no AvnPacketSender instance exists. Otherwise the count goes
			// into the header twice, and each entry follows as its own packet.
			AvnPacketSender sender = AvnPacketSender.instance;
			if(sender != null) {
				sender.send(sender.buildPlaceListHeader(callSize, (byte)0xb0, count,count));
				for(int i=0; i<count; i++) {
					AvnPacketSender itemSender = AvnPacketSender.instance;
					itemSender.send(itemSender.buildPlaceItem(placeList.get(i).getName(),placeList.get(i).getNumber(), placeList.get(i).getAddress(),placeList.get(i).getEmail(),placeList.get(i).getMemo()));
				}
			}

		} else if(header[3] == (byte)0xa5) {  //RES_SCREEN_SETUP

			// 0xa5 stores the command byte, then may resend a remembered screen change and the
			// first-screen setting to the bookmark socket. The sleeps can block this thread for up
			// to 4 seconds (2 + 1 + 1).
			m_log.print("RES_SCREEN_SETUP");
			byte[] headerModea = new byte[4];
			readFully(is, 4, headerModea);
			SocketRegistry.bytesToInt(headerModea);
			byte[] headerModea2 = new byte[1];
			readFully(is, 1, headerModea2);   
			byte commandA = headerModea2[0];
			SocketRegistry.setCommandCode(commandA);
			m_log.print("Screen : " + SocketRegistry.getCommandCode());

			// A last code A of 0x10 or 0x11 is acknowledged once and then reset to 0, so a later
			// 0xa5 does not resend it unless it is set again.
			if(SocketRegistry.getLastCodeA()==(byte)0x10) {
				m_log.print("검색어로 화면전환된거 앱한테 보냄");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendToSocket(buildFirstScreenSetAck(SocketRegistry.getLastCodeA()));
				SocketRegistry.setLastCodeA((byte)0x00);

			} else if(SocketRegistry.getLastCodeA()==(byte)0x11) {
				m_log.print("즐겨찾기로 화면전환된거 앱한테 보냄");

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendToSocket(buildFirstScreenSetAck(SocketRegistry.getLastCodeA()));
				SocketRegistry.setLastCodeA((byte)0x00);

			} else {
				m_log.print("화면저장된거 없음");
			}

			try {
				Thread.sleep(1000); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A last code B of 0x00 sends first-screen 0x00, acknowledged with 0x01, and 0x01
			// sends 0x01, acknowledged with 0x02. Any other value returns before the first-screen
			// state is set to 0x99.
			if(SocketRegistry.getLastCodeB()==(byte)0x00) {
				sendToSocket(buildSetFirstScreenPacket(SocketRegistry.getLastCodeB()));
				try {
					Thread.sleep(1000); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendToSocket(buildFirstScreenSetAck((byte)0x01));

				m_log.print("초기화면 설정 최근목적지");

			} else if(SocketRegistry.getLastCodeB()==(byte)0x01) {
				sendToSocket(buildSetFirstScreenPacket(SocketRegistry.getLastCodeB()));

				try {
					Thread.sleep(1000); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendToSocket(buildFirstScreenSetAck((byte)0x02));

				m_log.print("초기화면 설정 즐겨찾기");
				m_log.print("TCPUtil.setFirstScreen((byte)0x00");

			} else {
				return;
			}
			SocketRegistry.setFirstScreenState((byte)0x99);		

		} else if(header[3] == (byte)0x51) { // 재생리스트

			// 0x51 play list: the service code becomes the client's flag, then a count of entries
			// follows. Each entry is read into a new packet from session.client and stored at its
			// loop index.
			m_log.print("APP_RES_PLAY_LIST ~~~");

			byte[] headerModea = new byte[4];
			readFully(is, 4, headerModea);
			SocketRegistry.bytesToInt(headerModea);
			byte[] headerModea2 = new byte[1];
			readFully(is, 1, headerModea2);
			byte servicecode = headerModea2[0];		
			session.client.setFlag(servicecode);

			m_log.print("Service code = " + servicecode);

			headerModea = new byte[4];		

			readFully(is, 4, headerModea);
			offSet = SocketRegistry.bytesToInt(headerModea);
			int nCount = offSet;
			m_log.print("nContentsCount : " + nCount);
			int m_ContentIndex = 0;

			for(int i=0; i<nCount; i++) {

				m_Content = session.client.createPacket();
				headerModea = new byte[4];		
				readFully(is, 4, headerModea);
				offSet = SocketRegistry.bytesToInt(headerModea);
				byte[] headerBuf = readField(is, offSet);
				m_Content.setHeader(headerBuf);

				headerModea = new byte[4];
				readFully(is, 4, headerModea);
				offSet = SocketRegistry.bytesToInt(headerModea);
				byte[] bodyBuf = readField(is, offSet);
				m_Content.setBody(bodyBuf);

				// Entries carry type and length ints only when the flag is not 0x11, so the
				// service code just read decides the entry layout.
				if(session.client.getFlag() != (byte)0x11) {

					headerModea = new byte[4];		
					readFully(is, 4, headerModea);
					m_ContentIndex = SocketRegistry.bytesToInt(headerModea);
					m_Content.setType(m_ContentIndex);  // 타입

					headerModea = new byte[4];	
					readFully(is, 4, headerModea);
					offSet = SocketRegistry.bytesToInt(headerModea);  //length
					m_Content.setLength(offSet);

				}
			
				headerModea = new byte[4];		
				readFully(is, 4, headerModea);
				m_ContentIndex = SocketRegistry.bytesToInt(headerModea);

				m_Content.setIndex(m_ContentIndex); //인덱스
				session.client.putPacket(i, m_Content);
				// Checked after putPacket, so a truncated entry is stored as well.
				if(m_streamEnded) break;

			}
			
			// Registration and refresh run after the loop even when it stopped early.
			session.register(session.client);
			SocketRegistry.setPoiResponse(session.client);
			
            SocketRegistry.setSession(session);
            session.client.refresh();

		} else if(header[3] == (byte)0x70) { // 리모트
			// 0x70 remote: a body length of 4 means one command int, and 12 means a command plus x
			// and y; any other length reads nothing more. Forwarding needs a sub socket and
			// SocketRegistry.isSending() false, otherwise the input is dropped.
			byte[] headerMode = new byte[4];
			int nUiMode = 0;
			readFully(is, 4, headerMode);
			nBodyLen = SocketRegistry.bytesToInt(headerMode);
			m_log.print("APP_RES_REMOTE nBodyLen : " + nBodyLen);

			if(nBodyLen == 4) {
				byte[] headerModes = new byte[4];
				readFully(is, 4, headerModes);
				nUiMode = SocketRegistry.bytesToInt(headerModes);

				m_log.print("Remote -  remoteCmd : [" + nUiMode + "]");

				if(SocketRegistry.getSubSocket() != null) {
					if(!SocketRegistry.isSending()) {
						sendToAvn(buildRemoteCommandPacket(nUiMode));
					}
				} return;

			} else if(nBodyLen == 12) {

				byte[] headerMode1 = new byte[4];
				readFully(is, 4, headerMode1);
				nUiMode = SocketRegistry.bytesToInt(headerMode1);
				byte[] headerMode2 = new byte[4];
				readFully(is, 4, headerMode2);
				int nx_pos = SocketRegistry.bytesToInt(headerMode2);
				byte[] headerMode3 = new byte[4];
				readFully(is, 4, headerMode3);
				int ny_pos = SocketRegistry.bytesToInt(headerMode3);

				m_log.print("Remote -  remoteCmd : "+ nUiMode+"xPos : "+nx_pos+"yPos : "+ny_pos);

				if(SocketRegistry.getSubSocket() != null) {
					if(!SocketRegistry.isSending()) {
						sendToAvn(buildRemotePositionPacket(nUiMode, nx_pos, ny_pos));
					}
				} return;
			}

		} else if(header[3] == (byte)0x21) {  // APP_RES_UI_DATA

			// No body is read for 0x21; the packet is answered at once.
			m_log.print("------- APP_RES_UI_DATA -------");
			sendToApp(buildUiDataPacket());

		} else if(header[3] == (byte)0x31) {  // 재생 위치

			// 0x31: after the discarded length come the play position, a length-prefixed field
			// read only to step past it, and a length-prefixed name stored raw on the client.
			byte[] headerModeImg = new byte[4];		
			int nImgLen = 0;
			int nPlayPosition = 0;
			readFully(is, 4, headerModeImg);  // bodyLen
			SocketRegistry.bytesToInt(headerModeImg);
			// headerModeImg is reused for each 4-byte field, and every read overwrites all four
			// bytes.
			readFully(is, 4, headerModeImg);
			nPlayPosition = SocketRegistry.bytesToInt(headerModeImg);
			readFully(is, 4, headerModeImg);
			nImgLen = SocketRegistry.bytesToInt(headerModeImg);
			byte[] inputBufferImg = readField(is, nImgLen);

			readFully(is, 4, headerModeImg);
			int ImgRepeatCount = SocketRegistry.bytesToInt(headerModeImg);
			byte[] inputBufferImg2 = readField(is, ImgRepeatCount);
			session.client.setPlayPosition(nPlayPosition);
			session.client.setContentsName(inputBufferImg2);

			m_log.print("come yo~~~~~~~~~~~~~~~~~~~~~");
			m_log.print("nPlayPosition: " + nPlayPosition + ", ContentsName: " + SocketRegistry.decodeUtf8(inputBufferImg2));

		} else if(header[3] == (byte)0x83) {  // RES_NAVIGATION_CLOSE

			// Same shutdown sequence as closeNavigation.
			m_log.print("APP_RES_NAVIGATION_CLOSE");
			naviThread = SocketRegistry.getCacheC();
			naviAuxThread = SocketRegistry.getCacheA();
			naviVoiceThread = SocketRegistry.getCacheB();

			if(naviThread != null && naviThread.isAlive())  {
				naviThread.setStopped(true);
				if(naviAuxThread != null) naviAuxThread.setStopped(true);
				if(naviVoiceThread != null) naviVoiceThread.setStopped(true);

				if (naviThread.isAlive()) {
					if(naviThread.workerThread != null)
						naviThread.workerThread.interrupt();
				}
				if (naviAuxThread != null && naviAuxThread.isAlive()) {
					if(naviAuxThread.workerThread != null)
						naviAuxThread.workerThread.interrupt();
				}
				if (naviVoiceThread != null && naviVoiceThread.isAlive()) {
					if(naviVoiceThread.workerThread != null)
						naviVoiceThread.workerThread.interrupt();
				}

				try {
					naviThread.serverSocket.close();
					if(naviAuxThread != null) naviAuxThread.serverSocket.close();
					if(naviVoiceThread != null) naviVoiceThread.serverSocket.close();

					naviThread = null;
					naviAuxThread = null;
					naviVoiceThread = null;

					SocketRegistry.setCacheC(null);
					SocketRegistry.setCacheA(naviAuxThread);
					SocketRegistry.setCacheB(naviVoiceThread);
					SocketRegistry.setInputSocket(null);

					sendToAvn(buildNavigationClosePacket());

					m_db = new SLinkDatabase(_context);
					m_db.updateService(SocketRegistry.getTopPackageName(_context), null,null, null, -1, -1, 0, null,null);

				} catch (IOException e) {
					m_log.print("APP_RES_NAVIGATION_CLOSE Exception");
				}
			}

		} else if(header[3] == (byte)0x93) {  // RES_OBD_CLOSE

			// 0x93 stops the accept thread in cache D the same way, clears cache D and the output
			// socket, and tells the AVN. It then updates the database under the pending key saved
			// by a mode 0x50 initialize. A failed close skips the remaining steps.
			m_log.print("APP_RES_OBD_CLOSE");

			obdThread = SocketRegistry.getCacheD();
			if(obdThread != null && obdThread.isAlive())  {
				obdThread.setStopped(true);
				if(obdThread.isAlive()) {
					if(obdThread.workerThread != null)
						obdThread.workerThread.interrupt();
				}
				try {
					obdThread.serverSocket.close();
					obdThread = null;

					SocketRegistry.setCacheD(null);
					SocketRegistry.setOutputSocket(null);
					sendToAvn(buildObdClosePacket());
					m_db = new SLinkDatabase(_context);
					m_db.updateService(SocketRegistry.getPendingKey(), null,null, null, -1, -1, 0, null,null);
				} catch (IOException e) {
					m_log.print("APP_RES_OBD_CLOSE Exception");
				}
			}
		} else if(header[3] == (byte)0x91) {  // image bin

			// 0x91 image: a discarded length, a type byte, then a length and the data. Only type
			// 0x10 with an output socket is kept; any other data is skipped so that the stream
			// stays aligned for the next header.
			byte[] headerModeImg = new byte[4];		
			int nImgLen = 0;
			readFully(is, 4, headerModeImg);  // bodyLen
			SocketRegistry.bytesToInt(headerModeImg);
			readFully(is, 1, headerModeImg);
			byte nImgType = headerModeImg[0];
			readFully(is, 4, headerModeImg);
			nImgLen = SocketRegistry.bytesToInt(headerModeImg);

			if(SocketRegistry.getOutputSocket() != null && nImgType == (byte)0x10) {
				// Frames larger than the 1536000-byte buffer are consumed and dropped.
				if(nImgLen > 1536000) {
					skipField(is, nImgLen);
					return;
				}
				readFully(is, nImgLen, imageBuffer2);

				// 두 번에 한 번만 전달
				if(imageBufferFlag2) {
					// The flag starts false, so for frames 1, 2, 3 and 4: frame 1 sets it, frame 2
					// is appended and clears it, frame 3 sets it, and frame 4 is appended. Only
					// even-numbered frames pass.
					SocketRegistry.appendToReceiveBuffer(imageBuffer2);
					imageBufferFlag2 = false;
				} else {
					imageBufferFlag2 = true;
				}
			} else {
				skipField(is, nImgLen);
			}
		} else if(header[3] == (byte)0x81) {  // image bin

			// 0x81 image has the same layout as 0x91 but is gated on the sub socket. Type 0x10
			// frames use imageBuffer and the send buffer under the same every-second-frame rule;
			// 0x20 payloads go to the send queue, 0x21 payloads go to the receive queue, and
			// anything else is skipped.
			byte[] headerModeImg = new byte[4];		
			int nImgLen = 0;

			readFully(is, 4, headerModeImg);  // bodyLen
			SocketRegistry.bytesToInt(headerModeImg);
			readFully(is, 1, headerModeImg);
			byte nImgType = headerModeImg[0];

			readFully(is, 4, headerModeImg);
			nImgLen = SocketRegistry.bytesToInt(headerModeImg);

			if(SocketRegistry.getSubSocket() != null) {

				if(nImgType == (byte)0x10) {
					if(nImgLen > 1536000) {
						skipField(is, nImgLen);
						return;
					}
					readFully(is, nImgLen, imageBuffer);

					// 두 번에 한 번만 전달
					if(imageBufferFlag) {
						SocketRegistry.appendToSendBuffer(imageBuffer);
						imageBufferFlag = false;
					} else {
						imageBufferFlag = true;
					}
				} else if(nImgType == (byte)0x20) {
					// UI payloads go through readField, so their size is bounded only by the
					// length field, not by the image buffer.
					m_UiBuffer = readField(is, nImgLen);
					SocketRegistry.enqueueSend(m_UiBuffer);
				} else if(nImgType == (byte)0x21) {
					m_UiBuffer2 = readField(is, nImgLen);
					SocketRegistry.enqueueReceive(m_UiBuffer2);
				} else {
					skipField(is, nImgLen);
				}
			} else {
				// Without a sub socket the whole field is consumed, so the next header starts at
				// the right place.
				skipField(is, nImgLen);
			}
		} else if(header[3] == (byte)0x62) {  // 종료 패키지명

			// 0x62: a discarded length, then one length-prefixed UTF-8 string, kept in the static
			// m_TerminationPackname.
			byte[] headerModeL = new byte[4];
			readFully(is, 4, headerModeL);
			SocketRegistry.bytesToInt(headerModeL);
			readFully(is, 4, headerModeL);
			offSet = SocketRegistry.bytesToInt(headerModeL);
			byte[] headerModeL2 = readField(is, offSet);

			m_TerminationPackname = SocketRegistry.decodeUtf8(headerModeL2);
			m_log.print("m_TerminationPackname : " + m_TerminationPackname);
		}
	}
}
