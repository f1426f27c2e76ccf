/*
 * Checks DataInputReader's decoding rules on fixed byte arrays. It covers the byte order of the
 * number reads, modified UTF strings with their two-byte length prefix, line splitting, and what
 * happens at end of stream.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class DataInputReaderTest {

    /**
     * Takes ints so bytes above 0x7F can be written directly; each is truncated to its low eight
     * bits.
     */
    private static DataInputReader reader(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return new DataInputReader(new ByteArrayInputStream(b));
    }

    @Test
    public void numbersAreBigEndianExceptTheLittleEndianInt() throws IOException {
        DataInputReader in = reader(0x01, 0x02, 0x03, 0x04, 0x01, 0x02, 0x03, 0x04, 0xFF, 0xFE, 0xFF, 0xFE);
        assertEquals(0x01020304, in.readInt());
        assertEquals(0x04030201, in.readLittleEndianInt());
        // The same two bytes give -2 when read signed and 65534 when read unsigned.
        assertEquals((short) 0xFFFE, in.readShort());
        assertEquals(0xFFFE, in.readUnsignedShort());
    }

    @Test
    public void modifiedUtfDecodesOneTwoAndThreeByteCharsAndRejectsBadBytes() throws IOException {
        // length 6: 'A', U+00E9 (C3 A9), U+4E2D (E4 B8 AD)
        assertEquals("A\u00e9\u4e2d", reader(0x00, 0x06, 0x41, 0xC3, 0xA9, 0xE4, 0xB8, 0xAD).readUTF());
        try {
            // 0xC3 opens a two-byte char, but 0x41 lacks the 10xxxxxx continuation pattern, so
            // decoding fails.
            reader(0x00, 0x02, 0xC3, 0x41).readUTF();
            fail();
        } catch (UTFDataFormatException expected) {
        }
    }

    @Test
    public void linesEndAtCrLfCrOrLfAndReadsPastTheEndFail() throws IOException {
        DataInputReader in = reader('a', '\r', '\n', 'b', '\r', 'c', '\n', 'd');
        assertEquals("a", in.readLine());
        assertEquals("b", in.readLine());
        assertEquals("c", in.readLine());
        assertEquals("d", in.readLine());
        // Once the last line is read, readLine returns null, while readFully throws EOFException
        // on the same exhausted stream.
        assertNull(in.readLine());
        try {
            in.readFully(new byte[1]);
            fail();
        } catch (EOFException expected) {
        }
    }
}
