/*
 * Frame holds one outgoing command as a byte buffer, plus what is read back from its reply. The
 * constructor overload picks one of three layouts: an eight-byte short frame, a data frame with a
 * one-byte total length, or a data frame with a two-byte length. Each layout ends with a checksum
 * and CR LF. setTypeByte can change byte 1 afterwards, and parseReply fills type and payload from
 * the answer.
 */
package app.frame;

public class Frame {
    /**
     * Read by the type field initializer, so a change affects only frames constructed afterwards,
     * and every frame shares it.
     */
    public static byte defaultType = 1;
    byte command;
    byte[] buffer;
    byte[] payload;
    public long timeout = 3;
    protected byte type = defaultType;
    /**
     * At 0 the base parseReply reads the header. buildFrame resets this to 0, so subclasses
     * needing another value set it after building.
     */
    protected int state = 0;

    public Frame() {
    }

    private void parseHeader(byte[] reply) {
        this.payload = new byte[]{reply[3], reply[4]};
        this.type = reply[1];
    }

    public static int pack24(byte high, byte mid, byte low) {
        // Masking with 255 stops sign extension of negative bytes: pack16(0x01, 0xF4) gives 500,
        // not a negative number.
        return ((high & 255) << 16) | ((mid & 255) << 8) | (low & 255);
    }

    public static int pack16(byte high, byte low) {
        return ((high & 255) << 8) | (low & 255);
    }

    public int kind() {
        return 0;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    // Short frame: 0xE9, type, command, two arguments, checksum, CR LF
    protected void buildFrame(byte command, byte arg1, byte arg2) {
        this.state = 0;
        this.command = command;
        this.buffer = new byte[8];
        this.buffer[0] = -23;
        this.buffer[1] = this.type;
        this.buffer[2] = command;
        this.buffer[3] = arg1;
        this.buffer[4] = arg2;
        byte sum = 0;
        // The checksum is the wrapping byte sum of bytes 0 to 4, start byte and type included.
        for (int i = 0; i < 5; i++) {
            sum = (byte) (sum + this.buffer[i]);
        }
        this.buffer[5] = sum;
        this.buffer[6] = 13;
        this.buffer[7] = 10;
    }

    protected void buildFrameInts(int command, int arg1, int arg2) {
        buildFrame((byte) command, (byte) arg1, (byte) arg2);
    }

    // Data frame with a one-byte length field; the checksum is stored minus one
    protected void buildDataFrame(int type, int command, byte[] data) {
        this.command = (byte) command;
        this.buffer = new byte[data.length + 7];
        this.buffer[0] = -22;
        this.buffer[1] = (byte) type;
        this.buffer[2] = (byte) command;
        // Holds the total frame length, header and trailer included, in one byte: three data bytes
        // give 10.
        this.buffer[3] = (byte) (this.buffer.length & 255);
        System.arraycopy(data, 0, this.buffer, 4, data.length);
        byte sum = 0;
        int i = 0;
        while (true) {
            if (i >= this.buffer.length - 3) {
                break;
            }
            sum = (byte) (sum + this.buffer[i]);
            i++;
        }
        this.buffer[data.length + 4] = (byte) (sum - 1);
        this.buffer[data.length + 5] = 13;
        this.buffer[data.length + 6] = 10;
    }

    // Data frame with a two-byte big-endian length field
    protected void buildShortFrame(int command, byte[] data) {
        this.command = (byte) command;
        this.buffer = new byte[data.length + 8];
        this.buffer[0] = -22;
        // Type is always 1 here; callers change it afterwards with setTypeByte.
        this.buffer[1] = 1;
        this.buffer[2] = (byte) command;
        // Big-endian total length: three data bytes give 0 and 11.
        this.buffer[3] = (byte) ((this.buffer.length >> 8) & 255);
        this.buffer[4] = (byte) (this.buffer.length & 255);
        System.arraycopy(data, 0, this.buffer, 5, data.length);
        byte sum = 0;
        int i = 0;
        while (true) {
            if (i >= this.buffer.length - 3) {
                break;
            }
            sum = (byte) (sum + this.buffer[i]);
            i++;
        }
        this.buffer[data.length + 5] = sum;
        this.buffer[data.length + 6] = 13;
        this.buffer[data.length + 7] = 10;
    }

    public void parseReply(byte[] reply) {
        // The reply must have at least five bytes; payload takes its two argument bytes.
        if (this.state == 0) {
            parseHeader(reply);
        }
    }

    // Overwrites byte 1 and recomputes the checksum
    public void setTypeByte(int type) {
        this.buffer[1] = (byte) type;
        byte sum = 0;
        int i = 0;
        while (true) {
            // Stopping three bytes before the end sums exactly the bytes ahead of the checksum
            // slot, e.g. bytes 0 to 4 of a short frame; the plain sum is stored, as in buildFrame
            // and buildShortFrame.
            if (i >= this.buffer.length - 3) {
                break;
            }
            sum = (byte) (sum + this.buffer[i]);
            i++;
        }
        this.buffer[this.buffer.length - 3] = sum;
    }

    public Frame(int command, int arg1, int arg2) {
        buildFrameInts(command, arg1, arg2);
    }

    public Frame(int command, byte[] data) {
        buildShortFrame(command, data);
    }

    public Frame(int type, int command, byte[] data) {
        buildDataFrame(type, command, data);
    }
}
