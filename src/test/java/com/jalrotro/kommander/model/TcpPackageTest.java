/*
 * Checks TcpPackage framing: a request built from fields becomes a frame, a frame read from a
 * stream gives command and data back, and a raw inner frame can be wrapped.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalrotro.kommander.http.DataInputReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TcpPackageTest {

    /**
     * Spaces only group the digits; every two hex digits make one byte.
     */
    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static DataInputReader reader(byte[] frame) {
        return new DataInputReader(new ByteArrayInputStream(frame));
    }

    @Test
    public void processorCommandIsFramedAndParsedBack() throws IOException {
        TcpPackage request = new TcpPackage(0, (byte) 0, (byte) 0x83, (byte) 0xFF);
        // 1D000000 matches the frame's 29 bytes read little-endian, 0900 matches the nine bytes
        // from E9 to 0D0A, and 6C is the low byte of E9+00+83+00+01+FF = 0x26C.
        assertArrayEquals(hex("D2029649 1D000000 00000000 01 01 0900 E9 00 83 0001 FF 6C 0D0A 2EFD69B6"),
                request.data());

        TcpPackage reply = new TcpPackage(reader(request.data()));
        assertEquals((byte) 0x83, reply.getCmd());
        assertArrayEquals(new byte[]{(byte) 0xFF}, reply.getBytes());
        // what TcpClient takes from a reply: everything between payload length and tail
        assertArrayEquals(hex("E9 00 83 0001 FF 6C 0D0A"), TcpPackage.read(reader(request.data())));
    }

    @Test
    public void identifyReplyCarriesDataWithoutInnerLength() throws IOException {
        // Here 0800 counts eight inner bytes, and the two data bytes follow the command with no
        // length in front of them.
        TcpPackage reply = new TcpPackage(reader(hex("D2029649 1C000000 00000000 01 01 0800 E9 00 01 F2 00 DC 0D0A 2EFD69B6")));
        assertEquals(1, reply.getCmd());
        assertArrayEquals(hex("F2 00"), reply.getBytes());
    }

    @Test
    public void frameIsWrappedAfterAZeroByteWithTailAtTheEnd() {
        byte[] frame = hex("E9 01 05 00 00 EF 0D 0A");
        // The inner length 9 counts the added 00 and the eight given bytes, with the given tail
        // staying last.
        assertArrayEquals(hex("D2029649 1D000000 00000000 01 01 0900 00 E9010500 00EF0D0A 2EFD69B6"),
                new TcpPackage(frame).data());
    }

    @Test(expected = IOException.class)
    public void wrongHeadIsRejected() throws IOException {
        new TcpPackage(reader(hex("D2029648 1C000000")));
    }
}
