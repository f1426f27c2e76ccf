package app.frame;

/**
 * Builds a command as a byte buffer with a leading marker, a checksum three bytes from the end,
 * and a CR LF trailer. A parsed reply's header bytes are kept in payload and type.
 */
public class Frame {
    /**
     * Read once when each frame is created, so changing it affects only frames built afterwards.
     */
    public static byte defaultType = 1;
    byte command;
    byte[] buffer;
    byte[] payload;
    public long timeout = 3;
    protected byte type = defaultType;
    protected int state = 0;

    public Frame() {
    }

    /**
     * Expects at least five bytes. Byte 1 replaces type, and bytes 3 and 4 become the payload.
     */
    private void parseHeader(byte[] bArr) {
        this.payload = new byte[]{bArr[3], bArr[4]};
        this.type = bArr[1];
    }

    /**
     * Masking with 255 stops sign extension, so pack16((byte) 0x12, (byte) 0xFF) is 0x12FF rather
     * than -1.
     */
    public static int pack24(byte b, byte b2, byte b3) {
        return ((b & 255) << 16) | ((b2 & 255) << 8) | (b3 & 255);
    }

    public static int pack16(byte b, byte b2) {
        return ((b & 255) << 8) | (b2 & 255);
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
    protected void buildFrame(byte b, byte b2, byte b3) {
        // State is reset here, so a subclass that needs another state must set it after this call.
        this.state = 0;
        this.command = b;
        this.buffer = new byte[8];
        byte[] bArr = this.buffer;
        bArr[0] = -23;
        // Type is read from the field, so it must be set before this call.
        bArr[1] = this.type;
        bArr[2] = b;
        bArr[3] = b2;
        bArr[4] = b3;
        byte b4 = 0;
        // The sum wraps at 8 bits. Type 1, command 49 and zero arguments give 0xE9 + 1 + 49 = 283,
        // which is stored as 0x1B.
        for (int i = 0; i < 5; i++) {
            b4 = (byte) (b4 + this.buffer[i]);
        }
        byte[] bArr2 = this.buffer;
        bArr2[5] = b4;
        bArr2[6] = 13;
        bArr2[7] = 10;
    }

    protected void buildFrameInts(int i, int i2, int i3) {
        // Only the low 8 bits of each argument are sent, so 200 becomes 0xC8.
        buildFrame((byte) i, (byte) i2, (byte) i3);
    }

    // Data frame with a one-byte length field; the checksum is stored minus one
    protected void buildDataFrame(int i, int i2, byte[] bArr) {
        this.command = (byte) i2;
        this.buffer = new byte[bArr.length + 7];
        byte[] bArr2 = this.buffer;
        bArr2[0] = -22;
        bArr2[1] = (byte) i;
        bArr2[2] = (byte) i2;
        // The length counts the whole frame, header and trailer included, so a payload over 248
        // bytes wraps this field.
        bArr2[3] = (byte) (bArr2.length & 255);
        System.arraycopy(bArr, 0, bArr2, 4, bArr.length);
        byte b = 0;
        int i3 = 0;
        while (true) {
            byte[] bArr3 = this.buffer;
            // The checksum covers everything before the last three bytes.
            if (i3 >= bArr3.length - 3) {
                break;
            }
            b = (byte) (b + bArr3[i3]);
            i3++;
        }
        byte[] bArr4 = this.buffer;
        bArr4[bArr.length + 4] = (byte) (b - 1);
        bArr4[bArr.length + 5] = 13;
        bArr4[bArr.length + 6] = 10;
    }

    // Data frame with a two-byte big-endian length field
    protected void buildShortFrame(int i, byte[] bArr) {
        this.command = (byte) i;
        this.buffer = new byte[bArr.length + 8];
        byte[] bArr2 = this.buffer;
        bArr2[0] = -22;
        // Type is always 1 here; callers change it afterwards with setCommand.
        bArr2[1] = 1;
        bArr2[2] = (byte) i;
        // The length is the total frame size, which is the payload plus 8.
        bArr2[3] = (byte) ((bArr2.length >> 8) & 255);
        byte[] bArr3 = this.buffer;
        bArr3[4] = (byte) (bArr3.length & 255);
        System.arraycopy(bArr, 0, bArr3, 5, bArr.length);
        byte b = 0;
        int i2 = 0;
        while (true) {
            byte[] bArr4 = this.buffer;
            if (i2 >= bArr4.length - 3) {
                break;
            }
            b = (byte) (b + bArr4[i2]);
            i2++;
        }
        byte[] bArr5 = this.buffer;
        bArr5[bArr.length + 5] = b;
        bArr5[bArr.length + 6] = 13;
        bArr5[bArr.length + 7] = 10;
    }

    public void parseReply(byte[] bArr) {
        // Subclasses that set a nonzero state skip header parsing here.
        if (this.state == 0) {
            parseHeader(bArr);
        }
    }

    // Overwrites byte 1 and recomputes the checksum
    public void setCommand(int i) {
        this.buffer[1] = (byte) i;
        byte b = 0;
        int i3 = 0;
        while (true) {
            byte[] bArr = this.buffer;
            // Only the plain sum is written. Callers here use this on frames from buildFrame and
            // buildShortFrame, whose checksum is also the plain sum.
            if (i3 >= bArr.length - 3) {
                break;
            }
            b = (byte) (b + bArr[i3]);
            i3++;
        }
        byte[] bArr2 = this.buffer;
        bArr2[bArr2.length - 3] = b;
    }

    public Frame(int i, int i2, int i3) {
        buildFrameInts(i, i2, i3);
    }

    public Frame(int i, byte[] bArr) {
        buildShortFrame(i, bArr);
    }

    public Frame(int i, int i2, byte[] bArr) {
        buildDataFrame(i, i2, bArr);
    }
}
