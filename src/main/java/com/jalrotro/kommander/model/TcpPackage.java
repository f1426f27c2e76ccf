/*
 * Builds and parses framed TCP messages. Each frame is a fixed four-byte head, a little-endian
 * total length, a little-endian id, a type byte, a flag byte, a two-byte payload length, the
 * payload and a fixed four-byte tail. The reader constructor and the static read both check the
 * head and length before reading the rest, and the constructor also picks out device, command and
 * payload by type. The other constructors and factories build outgoing frames into data, which
 * data() exposes. The processor form wraps its payload in a start byte, device, command, a
 * big-endian length, an additive checksum and 0D 0A.
 */
package com.jalrotro.kommander.model;

import app.frame.Frame;
import com.jalrotro.kommander.cmd.sv16.CmdBase;
import com.jalrotro.kommander.http.DataInputReader;
import com.jalrotro.kommander.http.Memory;
import logging.Logger;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TcpPackage {
    private static final byte START_BYTE = (byte) 0xE9;
    private static final byte TYPE_PROCESSOR = (byte) 0x01;

    private static final byte[] TCP_HEAD = new byte[]{(byte) 0xd2, 2, (byte) 0x96, 0x49};
    private static final byte[] TCP_TAIL = new byte[]{0x2e, (byte) 0xfd, 0x69, (byte) 0xb6};
    // head(4) + length(4) + id(4) + type(1) + flag(1) + payload length(2) + tail(4)
    private static final int MIN_FRAME_LEN = 20;
    // payload length is carried in two bytes
    private static final int MAX_FRAME_LEN = 0xffff + MIN_FRAME_LEN;
    // start byte, device, cmd, length(2), checksum, 0D 0A around the payload
    private static final int MIN_PROCESSOR_FRAME_LEN = MIN_FRAME_LEN + 8;

    private int id;
    private byte[] bytes;
    private int deviceId;
    private final byte[] data;
    private byte cmd;
    private boolean hasReturn = true;

    /**
     * Reads the head and length first, then fills data from index 8 on, so bytes 0 to 7 of data
     * stay zero rather than holding the head and length.
     */
    public TcpPackage(DataInputReader reader) throws IOException {
        byte[] catche4 = new byte[4];
        reader.readFully(catche4);
        if (!Arrays.equals(catche4, TCP_HEAD)) {
            throw new IOException("unknow TCP HEAD");
        }
        int frameLen = readFrameLength(reader);

        data = new byte[frameLen];
        reader.readFully(data, 8, frameLen - 8);
        Logger.logFrame(frameLen, data);

        id = Memory.readInt(data, 8, ByteOrder.LITTLE_ENDIAN);
        byte message = data[12];
        // Type 0x01 is a processor frame, while 0x22 and 0x21 carry two bytes and one byte from
        // offset 16. Any other type leaves bytes, cmd and deviceId at their defaults.
        if (message == 0x01) {
            // Guards the slices below, because with fewer than 28 bytes frameLen - 7 could fall
            // before index 21.
            if (frameLen < MIN_PROCESSOR_FRAME_LEN) {
                throw new IOException("invalid TCP frame length: " + frameLen);
            }
            int funcType = data[18];
            cmd = (byte) funcType;
            deviceId = data[17];
            // Command 0x01 keeps the two length bytes at 19 and 20 in its payload, while other
            // commands start after them at 21. Both stop 7 bytes before the end, leaving out the
            // checksum, 0D 0A and the tail.
            switch (funcType) {
                case 0x01: {
                    bytes = Arrays.copyOfRange(data, 19, frameLen - 7);
                    break;
                }
                default: {
                    bytes = Arrays.copyOfRange(data, 21, frameLen - 7);
                    break;
                }
            }
        } else if (message == 0x22) {
            bytes = Arrays.copyOfRange(data, 16, 18);
        } else if (message == 0x21) {
            bytes = new byte[]{data[16]};
        }
    }

    /**
     * Rejects lengths under 20, the smallest frame, or over 0xffff + 20, which also caps the
     * buffer allocated from this value.
     */
    private static int readFrameLength(DataInputReader reader) throws IOException {
        int frameLen = reader.readLittleEndianInt();
        if (frameLen < MIN_FRAME_LEN || frameLen > MAX_FRAME_LEN) {
            throw new IOException("invalid TCP frame length: " + frameLen);
        }
        return frameLen;
    }

    /**
     * Little-endian: 26 becomes 1A 00 00 00.
     */
    private static byte[] int2Byte(int res) {
        byte[] catche4 = new byte[4];
        for (int i = 0; i < 4; i++) {
            catche4[i] = (byte) (res & 0xff);
            res >>= 8;
        }
        return catche4;
    }

    /**
     * Big-endian: 0xAB113A becomes 00 AB 11 3A.
     */
    private static byte[] int2ByteBig(int res) {
        byte[] catche4 = new byte[4];
        for (int i = 3; i >= 0; i--) {
            catche4[i] = (byte) (res & 0xff);
            res >>= 8;
        }
        return catche4;
    }

    /**
     * Builds a fixed 26-byte frame: model goes in the type byte and the flag is 01. The length
     * field 06 00 covers the six bytes at 16 to 21, which hold cmd as four big-endian bytes, then
     * major and minor. The tail starts at 22.
     */
    public TcpPackage(int id, int model, int cmd, byte major, byte minor) {
        this.id = id;
        data = new byte[26];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);

        //数据长度
        System.arraycopy(int2Byte(26), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);
        //Model
        data[12] = (byte) model;
        data[13] = (byte) 0x01;

        data[14] = (byte) 0x06;
        data[15] = (byte) 0x00;

        //Cmd
        System.arraycopy(int2ByteBig(cmd), 0, data, 16, 4);
        data[20] = major;
        data[21] = minor;

        System.arraycopy(TCP_TAIL, 0, data, data.length - 4, 4);
    }


    /**
     * Builds a type 0x01 frame around raw bytes, with id left at 0. The payload goes at offset 17,
     * so byte 16 stays zero and the length field counts bytes.length + 1. For 3 bytes the frame is
     * 24 long and the field is 04 00.
     */
    public TcpPackage(byte... bytes) {
        this.bytes = bytes;
        int frameLen = bytes.length + 21;
        data = new byte[frameLen];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);

        //数据长度
        System.arraycopy(int2Byte(data.length), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);
        //type
        data[12] = TYPE_PROCESSOR;
        data[13] = 0x01;

        //bytes长度
        data[14] = (byte) (bytes.length + 1 & 0xff);
        data[15] = (byte) ((bytes.length + 1) >>> 8 & 0xff);

        System.arraycopy(bytes, 0, data, 4 + 4 + 4 + 1 + 1 + 2 + 1, bytes.length);

        System.arraycopy(TCP_TAIL, 0, data, 4 + 4 + 4 + 1 + 1 + 2 + 1 + bytes.length, 4);
    }


    /**
     * The frame is 28 bytes plus the payload, and the length field counts payload + 8: start,
     * device, cmd, two length bytes, checksum, 0D and 0A. For 2 payload bytes the frame is 30
     * long, the field is 0A 00 and the inner length is 00 02.
     */
    public TcpPackage(int id, byte deviceId, byte funcType, byte... bytes) {
        this.id = id;
        this.deviceId = deviceId;
        this.cmd = funcType;
        this.bytes = bytes;
        int frameLen = 4 + 4 + 4 + 1 + 1 + 2 + 4 + 1 + bytes.length + 1 + 1 + 1 + 4;
        data = new byte[frameLen];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);

        //数据长度
        System.arraycopy(int2Byte(data.length), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);
        //type
        data[12] = TYPE_PROCESSOR;
        data[13] = 0x01;

        //bytes长度
        data[14] = (byte) (bytes.length + 1 + 7 & 0xff);
        data[15] = (byte) ((bytes.length + 1 + 7) >>> 8 & 0xff);

        data[16] = START_BYTE;
        data[17] = deviceId;
        data[18] = funcType;

        data[19] = (byte) (bytes.length >>> 8 & 0xff);
        data[20] = (byte) (bytes.length & 0xff);

        System.arraycopy(bytes, 0, data, 16 + 1 + 1 + 1 + 2, bytes.length);

        // checksum over start byte, device, cmd, length and payload
        byte jx = 0;
        // The byte sum wraps modulo 256; for E9, 00, 01, 00, 00 it is EA.
        for (int i = 16; i < 16 + 1 + 1 + 1 + 2 + bytes.length; i++) {
            jx += data[i];
        }

        data[16 + 1 + 1 + 1 + 2 + bytes.length] = jx;
        data[data.length - 6] = 0x0D;
        data[data.length - 5] = 0x0A;

        System.arraycopy(TCP_TAIL, 0, data, data.length - 4, 4);
    }

    /**
     * Uses the fixed 26-byte form with frame id 0, type 0x22, major 0 and minor 0x02.
     */
    public static TcpPackage createRead() {
        return new TcpPackage(0, 0x22, 0xAB113A, (byte) 0, (byte) 0x02);
    }

    public static TcpPackage createWrite(int mode, int id) {

        // Clamps both values to 0 to 255 before the byte casts, so 300 becomes 255 and -1 becomes
        // 0 rather than wrapping.
        mode = Math.min(0xff, Math.max(0, mode));
        id = Math.min(0xff, Math.max(0, id));
        // The clamped id goes into the major byte and mode into the minor byte, while the frame id
        // stays 0.
        return new TcpPackage(0, 0x21, 0xAC013A, (byte) id, (byte) mode);
    }

    /**
     * Picks cmd from an 18-entry table by id, so id must be 0 to 17 or the lookup throws
     * ArrayIndexOutOfBoundsException. Brightness becomes the major byte and status the minor byte,
     * each simply cast to a byte.
     */
    public static TcpPackage createFix(int id, int status, int brightness) {
        TcpPackage pkg = new TcpPackage(0, 0x27,
                (new int[]{987450, 995642, 1003834, 1012026, 1024314, 1032506, 1040698, 1032506, 794938, 803130,
                        811322, 819514, 827706, 835898, 844090, 852282, 860474, 868666})[id],
                (byte) brightness,
                (byte) status);
        // Marks the frame as expecting no reply; every other construction path leaves hasReturn
        // true.
        pkg.hasReturn = false;

        return pkg;
    }

    /**
     * Makes the same head and length checks as the reader constructor, then returns everything
     * from offset 16 up to the tail without parsing by type.
     */
    public static byte[] read(DataInputReader reader) throws IOException {

        byte[] catche4 = new byte[4];
        reader.readFully(catche4);
        if (!Arrays.equals(catche4, TCP_HEAD)) {
            throw new IOException("unknow TCP HEAD");
        }
        int frameLen = readFrameLength(reader);

        byte[] data = new byte[frameLen];
        reader.readFully(data, 8, frameLen - 8);
        Logger.logFrame(frameLen, data);

        Memory.readInt(data, 8, ByteOrder.LITTLE_ENDIAN);
        return Arrays.copyOfRange(data, 4 + 4 + 4 + 1 + 1 + 2, frameLen - 4);

    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this frame.
     */
    public byte[] data() {
        return data;
    }

    public int getId() {
        return id;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public byte getCmd() {
        return cmd;
    }

    /**
     * Passes frame.getBuffer() as the payload of the raw-bytes constructor.
     */
    public static TcpPackage create(Frame frame) {
        return new TcpPackage(frame.getBuffer());
    }

    public boolean hasReturn() {
        return hasReturn;
    }

    /**
     * Changing bytes, cmd, deviceId or id after construction does not rebuild data.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds a processor frame with id 0 and device 0 from the command's cmd and bytes.
     */
    public static TcpPackage create(CmdBase cmdBase) {
        return new TcpPackage(0, (byte) 0, cmdBase.getCmd(), cmdBase.getBytes());
    }
}
