/*
 * Checks the SV16 command classes in both directions. Reply frames are built as bytes, read back
 * through TcpPackage and DataInputReader, and handed to CmdBase.process, which picks the Cmd class
 * by function code. The set commands are checked by their function code and payload bytes.
 * Two-byte sizes in these payloads are big-endian, so 7,128 is 7*256+128 = 1920 and 3,192 is 960.
 * Cmd82 and Cmd2 are tested as a round trip, since a resolution read from a reply must serialize
 * back to the same bytes.
 */
package com.jalrotro.kommander.cmd.sv16;

import static org.junit.Assert.*;

import com.jalrotro.kommander.DisplayConfig.Resolution;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.http.DataInputReader;
import com.jalrotro.kommander.model.TcpPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

/** SV16 replies read off the wire into their Cmd class, and the payloads of the set commands. */
@RunWith(RobolectricTestRunner.class)
public class Sv16CmdTest {

    /** A reply frame as the SV16 sends it (same TcpPackage layout as the request), read back by CmdBase. */
    static CmdBase reply(int func, int... payload) throws Exception {
        // The payload is given as ints so that unsigned values such as 192 or 0xFF can be written;
        // the cast keeps the low eight bits and wraps them to negative bytes.
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        // The frame is serialized with data() and parsed again by the reading constructor, so the
        // header layout is exercised just as it would be on a socket.
        byte[] frame = new TcpPackage(0, (byte) 0, (byte) func, p).data();
        return CmdBase.process(new TcpPackage(new DataInputReader(new ByteArrayInputStream(frame))));
    }

    @Test
    public void replies() throws Exception {
        assertEquals(2, ((Cmd81) reply(0x81, 2)).mode());

        // The sixteen bytes after the leading 0 make four width/height pairs; the last pair,
        // 3,192,2,28, is 960x540.
        int[][] sizes = ((Cmd83) reply(0x83, 0, 7, 128, 4, 56, 7, 128, 4, 56, 3, 192, 2, 28, 3, 192, 2, 28)).screenSize();
        assertEquals(4, sizes.length);
        assertArrayEquals(new int[]{960, 540}, sizes[3]);

        // One count byte followed by 8 slots of 19 bytes each, giving 1 + 8*19 = 153.
        int[] slots = new int[153];
        slots[0] = 8;
        // slot 0: window 0,0 960x540 on source 3, cropped at 10,10 100x100; the other 7 slots empty
        int[] slot0 = {0, 0, 0, 0, 3, 192, 2, 28, 3, 0, 1, 0, 10, 0, 10, 0, 100, 0, 100};
        System.arraycopy(slot0, 0, slots, 1, slot0.length);
        // Only slot 0 is filled, and the assertion of a single layer shows that the all-zero slots
        // are dropped rather than returned.
        List<Layer> layers = ((Cmd89) reply(0x89, slots)).layers();
        assertEquals(1, layers.size());
        assertEquals(3, layers.get(0).sourceId);
        assertEquals(6, layers.get(0).sourceType);
        assertTrue(layers.get(0).isCrop);
        assertEquals(new Bound(0, 0, 960, 540), layers.get(0).pos);
        assertEquals(new Bound(10, 10, 100, 100), layers.get(0).crop);

        // Eight four-byte entries of 7,128,0,i: the first pair gives width 1920 and the second
        // gives height i, so entry 3 reads 1920x3.
        int[] sizes8 = new int[32];
        for (int i = 0; i < 8; i++) {
            sizes8[i * 4] = 7;
            sizes8[i * 4 + 1] = 128;
            sizes8[i * 4 + 3] = i;
        }
        List<Source> sources = ((Cmd90) reply(0x90, sizes8)).sources();
        assertEquals(8, sources.size());
        assertEquals(10, sources.get(3).type);
        assertEquals(1, sources.get(3).start);
        assertEquals(3, sources.get(3).end);
        assertEquals(1920, sources.get(3).width);
        assertEquals(3, sources.get(3).height);

        assertArrayEquals(new byte[]{1, 0, 1}, ((Cmd91) reply(0x91, 1, 0, 1)).presets());
        // no backup (FF) reads as 8, which Cmd14 sends back as FF
        assertArrayEquals(new byte[]{8, 2}, ((Cmd93) reply(0x93, 0xFF, 2)).backupSources());
        assertArrayEquals(new byte[]{0, (byte) 0xFF}, Cmd14.create(0, 8).getBytes());
    }

    @Test
    public void cmd82ReadsBackWhatCmd2Sends() throws Exception {
        // custom size 1024x600 at 60 Hz: code FF, rate index 0
        Cmd82 out = (Cmd82) reply(0x82, 0xFF, 4, 0, 2, 88, 0);
        assertEquals(60, out.frame());
        assertEquals(255, out.resolution().code);
        // Cmd2 writes 2 as its first byte for the custom code, then width and height (4,0 = 1024,
        // 2,88 = 600), while the standard case below writes 1 and the code; the rate goes out as
        // an index, 60 Hz being 0.
        Cmd2 back = Cmd2.create(out.resolution(), out.frame());
        assertArrayEquals(new byte[]{2, 4, 0, 2, 88, 0}, back.getBytes());

        // Code 16 with rate index 1 reads as 50 Hz; together with 0 for 60 Hz and the 2 that Cmd2
        // writes for 30 Hz, the index runs 60, 50, 30.
        out = (Cmd82) reply(0x82, 16, 7, 128, 4, 56, 1);
        assertEquals(50, out.frame());
        assertEquals(16, out.resolution().code);
        assertEquals(1920, out.resolution().width);
    }

    @Test
    public void setCommands() throws Exception {
        Cmd2 res = Cmd2.create(new Resolution(1920, 1080, 16), 30);
        assertEquals(0x02, res.getCmd());
        // For a standard resolution the payload is marker 1, code 16, then rate index 2 for 30 Hz;
        // width and height are not sent.
        assertArrayEquals(new byte[]{1, 16, 2}, res.getBytes());

        // Output id 3 followed by 960 and 540 as big-endian pairs.
        assertArrayEquals(new byte[]{3, 3, (byte) 192, 2, 28}, Cmd3.create(3, 960, 540).getBytes());

        Cmdd mode = Cmdd.create(2);
        assertEquals(0x0d, mode.getCmd());
        assertArrayEquals(new byte[]{2}, mode.getBytes());

        Cmde reset = Cmde.create();
        assertEquals(0x0e, reset.getCmd());
        assertEquals(0, reset.getBytes().length);

        // their replies come back as the same classes
        assertTrue(((Cmdd) reply(0x0d, 0xAA)).isOk());
        assertTrue(((Cmde) reply(0x0e, 0xAA)).isOk());
        assertFalse(((Cmde) reply(0x0e, 0x55)).isOk());
    }
}
