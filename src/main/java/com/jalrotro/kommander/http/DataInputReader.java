package com.jalrotro.kommander.http;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteOrder;

public class DataInputReader extends FilterInputStream implements DataInput {

    // used in readLine() to avoid repeated allocations
    private char[] lineBuffer;

    public static final String readModifiedUTF(DataInput in) throws IOException {
        DataInputReader di;
        byte[] bytearr;
        char[] chararr;
        int utfSize = in.readUnsignedShort();
        if (in instanceof DataInputReader) {
            // reuse the reader's buffers, growing them when too small
            di = (DataInputReader) in;
            if (di.byteBuffer.length < utfSize) {
                di.byteBuffer = new byte[utfSize*2];
                di.charBuffer = new char[utfSize*2];
            }
            bytearr = di.byteBuffer;
            chararr = di.charBuffer;
        } else {
            bytearr = new byte[utfSize];
            chararr = new char[utfSize];
        }

        in.readFully(bytearr, 0, utfSize);

        int c, char2, char3;
        int count = 0;
        int chararr_count=0;

        while (count < utfSize) {
            if ((c = bytearr[count] & 0xff) > 127)
                break;
            count++;
            chararr[chararr_count++] = (char) c;
        }

        while (count < utfSize) {
            c = bytearr[count] & 0xff;
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx */
                    count++;
                    chararr[chararr_count++] = (char) c;
                    break;
                case 12:
                case 13:
                    /* 110x xxxx 10xx xxxx */
                    count += 2;
                    if (count > utfSize)
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    char2 = bytearr[count - 1];
                    if ((char2 & 0xC0) != 0x80)
                        throw new UTFDataFormatException(
                                "malformed input around byte " + count);
                    chararr[chararr_count++] = (char) (((c & 0x1F) << 6) |
                            (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx 10xx xxxx 10xx xxxx */
                    count += 3;
                    if (count > utfSize)
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    char2 = bytearr[count - 2];
                    char3 = bytearr[count - 1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                        throw new UTFDataFormatException(
                                "malformed input around byte " + (count - 1));
                    chararr[chararr_count++] = (char) (((c & 0x0F) << 12) |
                            ((char2 & 0x3F) << 6) |
                            ((char3 & 0x3F) << 0));
                    break;
                default:
                    /* 10xx xxxx, 1111 xxxx */
                    throw new UTFDataFormatException(
                            "malformed input around byte " + count);
            }
        }
        // The number of chars produced may be less than utfSize
        return new String(chararr, 0, chararr_count);
    }


    private byte[] byteBuffer = new byte[80];
    private char[] charBuffer = new char[80];

    private byte scratch[] = new byte[8];

    /**
     * Constructs a new {@code DataInputReader} on the given input stream.
     *
     * @param in
     *            the source input stream from which data is read.
     */
    public DataInputReader(InputStream in) {
        super(in);
    }

    /**
     * Read bytes from the source stream into the byte array {@code buffer}.
     *
     * @see DataInput#readFully(byte[])
     */
    @Override public final int read(byte[] buffer) throws IOException {
        return in.read(buffer,0,buffer.length);
    }

    /**
     * Returns a boolean representation of the next byte of data from the source
     * stream. A {@code true} result is signalled by any value != 0.
     *
     * @return the next boolean value from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the filtered stream.
     * @see DataOutput#writeBoolean(boolean)
     */
    @Override public final boolean readBoolean() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return temp != 0;
    }

    /**
     * Returns the next byte value from the source stream.
     *
     * @return the next byte from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the filtered stream.
     * @see DataOutput#writeByte(int)
     */
    @Override public final byte readByte() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return (byte) temp;
    }

    /**
     * Reads a character from the source stream.
     *
     * @return the next character from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the filtered stream.
     * @see DataOutput#writeChar(int)
     */
    @Override public final char readChar() throws IOException {
        readFully(scratch, 0, 2);
        return (char) Memory.readShort(scratch, 0, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Reads a double from the source stream.
     *
     * @return the next double from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeDouble(double)
     */
    @Override public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads a float from the source stream.
     *
     * @return the next float from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeFloat(float)
     */
    @Override public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Reads bytes from the source stream into the byte array {@code buffer}. This method
     * will block until {@code buffer.length()} number of bytes have been read.
     *
     * @see #read(byte[], int, int)
     * @param buffer
     *            to read bytes into.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#write(byte[], int, int)
     */
    @Override public final void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    /**
     * Returns the next 32-bit integer from the source stream.
     *
     * @return the next 32-bit integer from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeInt(int)
     */
    @Override public final int readInt() throws IOException {
        readFully(scratch, 0, 4);
        return Memory.readInt(scratch, 0, ByteOrder.BIG_ENDIAN);
    }


    /**
     * Reads an integer from the source stream in little-endian bytes.
     *
     * @return the next int from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     */
    public final int readLittleEndianInt() throws IOException {
        readFully(scratch, 0, 4);
        return Memory.readInt(scratch, 0, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads the next line of text from the source stream. This method
     * successively reads bytes from the source stream until it reaches the end of a line of text.
     * <p>
     * A line of text is terminated by a carriage return character ('\r'), a newline character
     * ('\n'), a carriage return character immediately followed by a line feed character or by
     * reaching the end-of-file (EOF).
     *
     * @return the next line of text available from the source stream.
     *
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     */
    @Override public final String readLine() throws IOException {
        char[] buffer = lineBuffer;
        if (buffer == null) {
            buffer = lineBuffer = new char[128];
        }

        int room = buffer.length;
        int offset = 0;
        int c;

        loop: while (true) {
            switch (c = in.read()) {
                case -1:
                case '\n':
                    break loop;
                case '\r':
                    int c2 = in.read();
                    if ((c2 != '\n') && (c2 != -1)) {
                        if (!(in instanceof PushbackInputStream)) {
                            this.in = new PushbackInputStream(in);
                        }
                        ((PushbackInputStream) in).unread(c2);
                    }
                    break loop;
                default:
                    if (--room < 0) {
                        buffer = new char[offset + 128];
                        room = buffer.length - offset - 1;
                        System.arraycopy(lineBuffer, 0, buffer, 0, offset);
                        lineBuffer = buffer;
                    }
                    buffer[offset++] = (char) c;
                    break;
            }
        }
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(buffer, 0, offset);
    }


    /**
     * Returns the next 64-bit long from the source stream.
     *
     * @return the next 64-bit long from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeLong(long)
     */
    @Override public final long readLong() throws IOException {
        readFully(scratch, 0, 8);
        return ((long) scratch[0] << 56) +
                ((long) (scratch[1] & 255) << 48) +
                ((long) (scratch[2] & 255) << 40) +
                ((long) (scratch[3] & 255) << 32) +
                ((long) (scratch[4] & 255) << 24) +
                ((scratch[5] & 255) << 16) +
                ((scratch[6] & 255) << 8) +
                ((scratch[7] & 255) << 0);
    }

    /**
     * Returns the next 16-bit short from the source stream.
     *
     * @return the next 16-bit short from the source stream.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeShort(int)
     */
    @Override public final short readShort() throws IOException {
        readFully(scratch, 0, 2);
        return Memory.readShort(scratch, 0, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Reads a string which is encoded in {@link java.io.DataInput modified UTF-8} and
     * returns this string.
     *
     * @return the modified UTF-8 encoded string read from the source stream.
     * @throws IOException
     *             if a problem occurs while reading from the source stream.
     * @see DataOutput#writeUTF(String)
     */
    @Override public final String readUTF() throws IOException {
        return readModifiedUTF(this);
    }

    /**
     * Returns the next byte value as an int. Tis value must be interpreted as an
     * unsigned value.
     *
     * @return the next byte value as an int.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeByte(int)
     */
    @Override public final int readUnsignedByte() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return temp;
    }

    /**
     * Returns the next 16-bit short as an int. This value must be interpreted
     * as an unsigned value.
     *
     * @return the next 16-bit short as an int.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     * @see DataOutput#writeShort(int)
     */
    @Override public final int readUnsignedShort() throws IOException {
        readFully(scratch, 0, 2);
        return Memory.readShort(scratch, 0, ByteOrder.BIG_ENDIAN) & 0xffff;
    }

    /**
     * Skips the given number of bytes.
     *
     * @return the number of bytes actually skipped.
     * @throws IOException
     *             if bytes cannot be skipped or an error occurs while reading the
     *             source stream.
     */
    @Override public final int skipBytes(int count) throws IOException {
        int h = 0;
        while (h < count) {
            int next = (int)in.skip(count-h);
            if (next <= 0) {
                return h;
            }
            h += next;
        }
        return h;
    }

    /**
     * Reads up to {@code length} bytes from the source stream into the byte array
     * {@code buffer}.
     *
     * @param buffer
     *            to read bytes into.
     * @param offset
     *            offset at which to start storing bytes.
     * @param length
     *            maximum number of bytes to read.
     * @return the number of bytes read, or -1 if the end of the stream is reached.
     * @throws IOException
     *             if an error occurs while reading from the source stream.
     */
    @Override public final int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer,offset,length);
    }

    /**
     * Reads bytes from the source stream into the byte array {@code buffer}. This method
     * will block until {@code length} bytes have been read.
     *
     * @param buffer
     *            to read bytes into.
     * @param offset
     *            offset at which to start storing bytes.
     * @param length
     *            number of bytes to read.
     * @throws java.io.EOFException
     *             if the end of the filtered stream is reached.
     * @throws IOException
     *             if an error occurs while reading to the source stream.
     * @see DataOutput#write(byte[], int, int)
     */
    @Override public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }

        int h = 0;
        while (h < length) {
            int next = in.read(buffer, offset+h, length-h);
            if (next < 0) {
                throw new EOFException();
            }
            h += next;
        }
    }
}
