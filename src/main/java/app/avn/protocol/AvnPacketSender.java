package app.avn.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;

import co.kr.eldalor.util.DebugLog;

/**
 * Sends the places found by the bookmark app (0xa4) to the head unit as the answer to its place
 * command (0xC2): a header, then one item per place, on the AVN socket.
 */
public class AvnPacketSender {
    public static AvnPacketSender instance = new AvnPacketSender();
    private DebugLog logger = new DebugLog();

    public int send(byte[] data) {
        Socket avnSocket = SocketRegistry.getSubSocket();
        if (avnSocket == null) {
            return 0;
        }
        try {
            DataOutputStream out = new DataOutputStream(avnSocket.getOutputStream());
            out.write(data, 0, data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 0A CC 0A C3, the body size, then type, total and count: the body head is the 9 bytes the
     * caller starts its size from.
     */
    public byte[] buildPlaceListHeader(int bodySize, byte type, int total, int count) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + 9);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xCC);
        buffer.put((byte) 0x0A);
        buffer.put((byte) 0xC3);
        buffer.putInt(bodySize);
        buffer.put(type);
        buffer.putInt(total);
        buffer.putInt(count);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Name, number and address as length-prefixed UTF-8, then the last two as 9-byte fields
     * (NUL-padded), as the caller counts them.
     */
    public byte[] buildPlaceItem(String name, String number, String address, String field4, String field5) {
        byte[] nameBytes = utf8(name);
        byte[] numberBytes = utf8(number);
        byte[] addressBytes = utf8(address);
        ByteBuffer buffer = ByteBuffer.allocate(12 + nameBytes.length + numberBytes.length + addressBytes.length + 9 + 9);
        buffer.putInt(nameBytes.length);
        buffer.put(nameBytes);
        buffer.putInt(numberBytes.length);
        buffer.put(numberBytes);
        buffer.putInt(addressBytes.length);
        buffer.put(addressBytes);
        buffer.put(fixed9(field4));
        buffer.put(fixed9(field5));
        buffer.flip();
        logger.print("place item : " + name);
        return buffer.array();
    }

    private byte[] fixed9(String value) {
        byte[] field = new byte[9];
        byte[] bytes = utf8(value);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, 9));
        return field;
    }

    private byte[] utf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
