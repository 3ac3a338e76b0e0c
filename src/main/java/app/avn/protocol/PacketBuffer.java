package app.avn.protocol;

/**
 * Holds one packet's header, type, length and payload. setType must come first, because setData
 * keeps its array only when type is 4 and setLength keeps its value only when type is 2; any other
 * type makes either call do nothing.
 */
public class PacketBuffer {
    private byte[] header;
    private byte[] data;
    private byte type;
    private int length;

    public PacketBuffer() {
        this.header = null;
        this.type = 0;
        this.length = 0;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getLength() {
        return this.length;
    }

    public byte getType() {
        return this.type;
    }

    public byte[] getHeader() {
        return this.header;
    }

    /**
     * Example: after setType(4) the array is stored; after setType(1), 2 or 3 it is dropped and
     * getData keeps its earlier value, which is null on a new buffer.
     */
    public void setData(final byte[] data) {
        if (this.getType() != 1) {
            if (this.getType() != 2) {
                if (this.getType() != 3) {
                    if (this.getType() == 4) {
                        this.data = data;
                    }
                }
            }
        }
    }

    /**
     * Only type 2 stores the length; for every other type the call leaves length unchanged, 0 on a
     * new buffer.
     */
    public void setLength(final int length) {
        if (this.getType() != 1) {
            if (this.getType() == 2) {
                this.length = length;
            }
            else if (this.getType() != 3) {
                this.getType();
            }
        }
    }

    public void setType(final byte type) {
        this.type = type;
    }

    public void setHeader(final byte[] header) {
        this.header = header;
    }
}
