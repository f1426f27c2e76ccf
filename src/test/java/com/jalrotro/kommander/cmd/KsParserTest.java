/*
 * Feeds hand-built device pushes into the KS parsers and checks what they leave in KSData's
 * current state: layout grids, layers and the source table, plus the events posted on the default
 * EventBus. Body assembles big-endian bytes. deliver frames them as a device would, cuts them as
 * the transport does, and invokes the parser's process method by reflection. setUp selects a
 * server before any push, so KSData.getCurrent() exists for the parsers to fill and for grid() and
 * source() to read. Where a layer's source is checked, the source push (0x15) is delivered before
 * the layout push (0x05).
 */
package com.jalrotro.kommander.cmd;

import static org.junit.Assert.*;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.CommandMessage;

/** The KS state pushes, sent as the device sends them and parsed by each device's parser. */
@RunWith(RobolectricTestRunner.class)
public class KsParserTest {

    /** Bytes written big-endian: b() single bytes, w() u16, t() u24, z() zeros. */
    static class Body extends ByteArrayOutputStream {
        /**
         * write(int) keeps only the low 8 bits, so b(0x1FF) writes 0xFF.
         */
        Body b(int... v) { for (int x : v) write(x); return this; }
        /**
         * Relies on that truncation: w(1920) writes 0x07 and then 0x80.
         */
        Body w(int... v) { for (int x : v) b(x >> 8, x); return this; }
        /**
         * t(960) writes 0x00, 0x03, 0xC0.
         */
        Body t(int... v) { for (int x : v) b(x >> 16, x >> 8, x); return this; }
        /**
         * A new int array holds n zeros, so this writes n zero bytes.
         */
        Body z(int n) { return b(new int[n]); }
    }

    /**
     * Wraps the body as the device does, [00][parts][cmd][len u16][part index, 0x05 only][body][cs][0D][0A],
     * cuts it as UdpConnection/TcpClient do and calls the parser's "process" + hex(cmd).
     */
    static void deliver(Object parser, int cmd, Body body) throws Exception {
        // Only command 0x05 carries the part index byte, which makes the header 6 bytes instead of
        // 5.
        boolean parted = cmd == 0x05;
        // len counts the whole datagram: header, body and the 3 trailing bytes. A 10-byte body
        // gives 18, or 19 for 0x05.
        int len = body.size() + (parted ? 9 : 8);
        Body d = new Body().b(0, parted ? 1 : 0, cmd).w(len);
        if (parted) d.b(1);
        d.write(body.toByteArray());
        // The checksum byte is written as 0. The cut below drops it with CR LF, so the parsers
        // never see it.
        byte[] dg = d.b(0, 0x0D, 0x0A).toByteArray();
        // Removing the 5 or 6 header bytes and the 3-byte trailer leaves exactly the body.
        byte[] cut = Arrays.copyOfRange(dg, parted ? 6 : 5, dg.length - 3);
        // The method name is the command in lowercase hex: 0x05 gives process5, 0x15 gives
        // process15, 0xbe gives processbe. A parser exception arrives wrapped in
        // InvocationTargetException.
        parser.getClass().getMethod("process" + Integer.toString(cmd, 16), byte[].class).invoke(parser, cut);
    }

    final List<Object> posted = new ArrayList<>();

    /**
     * Subscribing to Object receives every event posted while registered. With EventBus's default
     * posting thread mode, delivery happens inside post, so the list is complete when deliver
     * returns.
     */
    @Subscribe
    public void on(Object event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        KServer server = new KServer();
        server.setIp("127.0.0.1");
        server.setType(2);
        // Makes this server's state current. All later pushes and reads in the test go to it.
        KSData.select(server);
    }

    static GridConfig grid() {
        return KSData.getCurrent().layouts.get(0);
    }

    static Source source(int group, int index) {
        return KSData.getCurrent().sourceTable.get(group).get(index);
    }

    @Test
    public void ks9000Separ() throws Exception {
        // 0x03 comes back as the key's code 3, 1920 as the key's width, and the two 960s as the
        // column widths.
        Body b = new Body().b(1, 2, 0x03).w(1920, 1080, 1).b(0x21).w(960, 960, 1080);
        // layer on source 2, window 1: 8 crop slots from byte 9, position at byte 73
        b.b(0, 2, 1).z(6).z(16).w(100, 50, 640, 360).z(40).w(0, 0, 960, 540);
        // 200, 1 and the 8 in b(0, 0, 8) come back as bright, rotate and sourceCount.
        b.b(2, 1, 1, 1, 0, 0, 200, 0, 0, 1, 0, 0).z(6).b(0, 0, 8).z(9);
        // Each source i gets width 1280 + i, so a layer's source can be identified by its width.
        for (int i = 0; i < 8; i++) b.w(1280 + i, 720);
        b.z(24);
        deliver(new KS9000Separ(), 0x05, b);

        GridConfig g = grid();
        assertArrayEquals(new int[]{960, 960}, g.colWidths);
        assertEquals(1920, g.getKey().width);
        assertEquals(3, g.getKey().code);
        assertTrue(g.enabled);
        assertEquals(200, g.bright);
        assertEquals(1, g.rotate);
        assertEquals(8, g.sourceCount);
        Layer l = g.items.get(0);
        assertEquals(2, l.sourceId);
        assertEquals(0, l.flag);
        assertEquals(new Bound(100, 50, 640, 360), l.crop);
        assertTrue(l.isCrop);
        assertEquals(new Bound(0, 0, 960, 540), l.pos);
        // The layer uses source 2, so its width is 1280 + 2 = 1282.
        assertEquals(1282, l.getSource().width);
        // types 6 and 7 come from the flag byte's nibbles
        assertEquals(1, source(0, 6).type);
        assertEquals(2, source(0, 7).type);
    }

    @Test
    public void ks9000ProSourcesAndLayout() throws Exception {
        KSData.getCurrent().server.setProductName("GW20A");
        // group 0: an HDDP4K (two cells) and a DVI; group 1: one HDMI; then a 1x2 cell mask
        Body s = new Body().b(2, 6, 1);
        s.b(2).b(16, 0).w(3840, 2160).b(2, 1).w(1920, 1080);
        s.b(1).b(4, 0).w(1920, 1080);
        s.b(1, 2, 1, 0);
        // The source push fills the source table and cell mask that the layout push below refers
        // to.
        deliver(new KS9000Pro(), 0x15, s);
        assertArrayEquals(new int[]{1, 2}, source(0, 0).cells);
        assertArrayEquals(new int[]{3, 3}, source(0, 1).cells);
        assertArrayEquals(new int[]{7, 7}, source(1, 0).cells);
        assertEquals(1, source(1, 0).start);
        assertTrue(KSData.getCurrent().cellMask[0][0]);
        assertFalse(KSData.getCurrent().cellMask[0][1]);
        assertEquals(6, KSData.getCurrent().maxRows);
        assertEquals(5, KSData.getCurrent().maxCols);

        // one screen 1 high, 2 wide, 1080p60 timing; two layers sent in reverse order
        Body b = new Body().b(1).b(1, 2, 0, 0, 60, 0, 3, 0).z(2)
                .w(88, 44, 148, 1920, 4, 5, 36, 1080).z(2).b(0, 0x02, 0x44, 0x14)
                .w(960, 960, 1080).b(0, 1).w(2);
        b.b(0, 1, 0).w(0, 5).b(1).w(10, 20, 300, 200).t(0, 0, 960, 1080);
        b.b(0, 0, 1).w(1, 1).b(0).w(0, 0, 0, 0).t(960, 0, 960, 1080);
        b.z(5).b(1, 2, 3, 4, 5, 6).z(6);
        deliver(new KS9000Pro(), 0x05, b);
        GridConfig g = grid();
        DisplayConfig.VideoTiming t = (DisplayConfig.VideoTiming) g.getKey();
        assertEquals(1920, t.width);
        assertEquals(60, t.refreshRate);
        assertEquals(148, t.hBackPorch);
        // The expected clock matches the timing's totals: 88+44+148+1920 = 2200 columns by
        // 4+5+36+1080 = 1125 lines at 60 Hz gives 148,500,000, here in thousands.
        assertEquals(148500, t.pixelClock);
        assertEquals(3, g.version);
        assertArrayEquals(new int[]{960, 960}, g.colWidths);
        assertArrayEquals(new int[]{0, 1}, g.spans);
        assertArrayEquals(new byte[]{1, 2, 3}, g.rowMap[0]);
        assertArrayEquals(new byte[]{4, 5, 6}, g.colMap[0]);
        assertEquals(1, g.items.get(0).flag);
        // The layer sent first comes back at index 1 with order 5, so items follow the order value
        // and not the order of arrival.
        Layer l = g.items.get(1);
        assertEquals(5, l.order);
        assertEquals(1, l.groupId);
        assertTrue(l.isCrop);
        assertEquals(new Bound(10, 20, 300, 200), l.crop);
        assertEquals(new Bound(0, 0, 960, 1080), l.pos);
    }

    @Test
    public void ks9000ProSourcesWithoutTheDimensionBlock() throws Exception {
        // one group of one DVI, a 1x1 cell mask, then the first optional block only
        Body s = new Body().b(1, 6, 1).b(1).b(2, 1).w(1920, 1080).b(1, 1, 1);
        s.b(0, 0xFF, 0x03, 0).z(3);
        deliver(new KS9000Pro(), 0x15, s);
        // A body that ends after the first optional block still yields the mask, so that block and
        // the ones after it are not required.
        assertArrayEquals(new boolean[]{true}, KSData.getCurrent().cellMask[0]);
    }

    @Test
    public void ks9000SourcesAndLayout() throws Exception {
        // One group of two sources: 1920x1080, then 1280x720. The 3 in the header comes back as
        // selectedIndex.
        deliver(new KS9000(), 0x15, new Body().b(1, 3, 0).b(2).b(2).w(1920, 1080).b(4).w(1280, 720));
        assertEquals(3, KSData.getCurrent().selectedIndex);
        assertEquals(1280, source(0, 1).width);
        assertEquals(720, source(0, 1).height);
        assertEquals(1, source(0, 1).end);

        // 0x10 comes back as the key's code 16, with width 3840.
        Body b = new Body().b(1, 2, 0x10).w(3840, 1080, 2).b(0).w(1920, 1920, 1080);
        b.b(1, 0, 1).w(1, 2).b(1).w(10, 20, 640, 360).t(1920, 0, 1920, 1080);
        b.b(0, 0, 0).w(0, 0).b(0).w(0, 0, 0, 0).t(0, 0, 1920, 1080);
        b.z(5).b(1, 2, 3, 4, 5, 6).z(6);
        deliver(new KS9000(), 0x05, b);
        GridConfig g = grid();
        assertEquals(16, g.getKey().code);
        assertEquals(3840, g.getKey().width);
        assertArrayEquals(new int[]{1920, 1920}, g.colWidths);
        assertArrayEquals(new byte[]{1, 2, 3}, g.rowMap[0]);
        assertArrayEquals(new byte[]{4, 5, 6}, g.colMap[0]);
        // sorted by order
        assertEquals(0, g.items.get(0).flag);
        // The layer sent first has flag 1 and lands at index 1 after sorting.
        Layer l = g.items.get(1);
        assertEquals(1, l.mode);
        assertEquals(1, l.sourceId);
        assertEquals(1, l.flag);
        assertTrue(l.isCrop);
        assertEquals(new Bound(10, 20, 640, 360), l.crop);
        assertEquals(new Bound(1920, 0, 1920, 1080), l.pos);
        // sourceId 1 resolves to the second entry of the 0x15 push, 1280 wide, so that push must
        // come first.
        assertEquals(1280, l.getSource().width);
    }

    @Test
    public void ks5000E() throws Exception {
        Body b = new Body().b(1, 1, 0).w(1920, 1080, 1).b(0).w(1920, 1080);
        // layer on channel 4 (group 1), window 1: 24 crop slots from byte 9, window at byte 201
        b.b(0, 4, 1).z(6).z(32).w(100, 50, 800, 600).z(152).w(0, 0, 1920, 1080);
        b.b(1, 1, 1, 1, 0, 0, 128, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 24).z(9);
        // Widths run 1000 to 1023 for the 24 sources.
        for (int i = 0; i < 24; i++) b.w(1000 + i, 500);
        deliver(new KS5000E(), 0x05, b);

        GridConfig g = grid();
        assertTrue(g.enabled);
        assertEquals(128, g.bright);
        assertEquals(2, g.rotate);
        assertEquals(3, g.mode);
        assertEquals(24, g.sourceCount);
        Layer l = g.items.get(0);
        assertEquals(5, l.sourceType);
        assertEquals(4, l.sourceId);
        assertEquals(1, l.groupId);
        assertEquals(0, l.flag);
        assertEquals(new Bound(100, 50, 800, 600), l.crop);
        assertEquals(new Bound(0, 0, 1920, 1080), l.pos);
        // Group 0 of the source table holds 8 entries.
        assertEquals(8, KSData.getCurrent().sourceTable.get(0).size());
        // a group stands for the source that a layer uses
        Source s = l.getSource();
        assertEquals(4, s.end);
        assertEquals(1, s.start);
        assertEquals(3, s.type);
        // The source's width is 1000 + 4 = 1004, the size sent for channel 4.
        assertEquals(1004, s.width);
    }

    @Test
    public void ksv8p() throws Exception {
        Body b = new Body().b(1, 1, 0x12).w(1920, 1080, 1).b(0).w(1920, 1080);
        // layer on source 4, window 2: 6 crop slots from byte 9, position at byte 57
        b.b(0, 4, 2).z(6).z(32).w(0, 0, 960, 540).z(8).w(100, 100, 960, 540);
        b.b(1, 1, 1, 0, 0, 0, 99, 0, 0, 3, 0, 0).z(6).b(0, 0, 6).z(9);
        // Source i gets width 1920 + i, so source 4 reads 1924.
        for (int i = 0; i < 6; i++) b.w(1920 + i, 1080);
        b.z(18);
        deliver(new KSv8p(), 0x05, b);

        GridConfig g = grid();
        assertEquals(2, g.getKey().code);
        assertFalse(g.enabled);
        assertEquals(99, g.bright);
        assertEquals(3, g.rotate);
        assertEquals(6, g.sourceCount);
        Layer l = g.items.get(0);
        assertEquals(4, l.sourceId);
        assertEquals(1, l.flag);
        assertTrue(l.isCrop);
        assertEquals(new Bound(0, 0, 960, 540), l.crop);
        assertEquals(new Bound(100, 100, 960, 540), l.pos);
        assertEquals(16, l.getSource().type);
        assertEquals(1924, l.getSource().width);
    }

    @Test
    public void pushesPostedAsEvents() throws Exception {
        EventBus.getDefault().register(this);
        try {
            byte[] json = "{\"userModeInfo\":{\"1\":\"Show\"},\"sourceInfo\":{\"0\":{\"1\":\"Camera\"}}}"
                    .getBytes(StandardCharsets.UTF_8);
            // The JSON body is posted as a KsNameModel whose maps are keyed by integers, so the
            // string "1" is looked up as 1.
            deliver(new KS9000Pro(), 0xbe, new Body().b(toInts(json)));
            // The expected data is just the two bytes after the leading 2, without the trailing
            // 0xFF.
            deliver(new KS5000E(), 0x31, new Body().b(2, 0xC0, 0xA8, 0xFF));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Events are read in posting order: the names from the first delivery, then the command
        // message.
        KsNameModel names = (KsNameModel) posted.get(0);
        assertEquals("Show", names.userModeInfo.get(1));
        assertEquals("Camera", names.sourceInfo.get(0).get(1));
        CommandMessage m = (CommandMessage) posted.get(1);
        assertEquals(0x31, m.command);
        assertArrayEquals(new byte[]{(byte) 0xC0, (byte) 0xA8}, m.data);
    }

    static int[] toInts(byte[] bytes) {
        // Bytes are signed, but b() writes only the low 8 bits, so a negative value such as (byte)
        // 0xC0 goes out as the same byte.
        int[] v = new int[bytes.length];
        for (int i = 0; i < v.length; i++) v[i] = bytes[i];
        return v;
    }
}
