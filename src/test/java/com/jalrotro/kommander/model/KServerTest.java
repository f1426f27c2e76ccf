/*
 * Checks that KServer maps a two-byte device code to a family constant, a product name and a
 * supported flag, and that setting the IP normalises it and rewrites the play URL.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KServerTest {

    /**
     * Each case starts from a fresh server, so no earlier type carries over; the return value of
     * setType is the supported flag.
     */
    private static void assertFamily(int from, int to, boolean supported, int type, String product) {
        KServer server = new KServer();
        assertEquals(supported, server.setType((byte) from, (byte) to));
        assertEquals(type, (int) server.getType());
        assertEquals(product, server.getProductName());
    }

    @Test
    public void deviceCodePicksFamilyAndProduct() {
        assertFamily(0x11, 0, true, KServer.KS9000Separ, "KS948");
        assertFamily(0x16, 0, false, KServer.KS9000Separ, "KS910Plus");
        assertFamily(0x1a, 0, true, KServer.KS5000E, "KS5000E");
        assertFamily(0x98, 0, true, KServer.SV8P, "KSV8Pro");
        assertFamily(0xf2, 0, true, KServer.SV16, "KSV16");
        // For 0xa0 the second byte picks the family; a value that is not listed, such as 99, still
        // counts as supported but falls to KS_UNKNOW.
        assertFamily(0xa0, 1, true, KServer.KS9000, "KS9000");
        assertFamily(0xa0, 4, true, KServer.KS8000, "KS8000");
        assertFamily(0xa0, 5, true, KServer.KS9800, "KS9800A");
        assertFamily(0xa0, 6, false, KServer.KS9000, "KS6000E");
        assertFamily(0xa0, 99, true, KServer.KS_UNKNOW, "KSX800");
        assertFamily(0x55, 0, false, KServer.KS_UNKNOW, "KS_UNKNOW");
    }

    @Test
    public void ipIsNormalisedAndReplacesThePlayUrlHost() {
        KServer server = new KServer();
        server.setIp("127.000.0.01");
        server.setType(KServer.KOMMANDER);
        // The user info and the query are dropped and the host is replaced by the normalised IP,
        // keeping scheme, port and path.
        server.setPlayUrl("rtmp://user:pw@media.local:1935/live/a?token=1");
        assertEquals("127.0.0.1", server.getIp());
        assertEquals("rtmp://127.0.0.1:1935/live/a", server.getPlayUrl());
        assertEquals(KServer.KOMMAND_MODE_DEFAULT, (int) server.getModeType());
    }

    @Test
    public void serverWithoutTypeKeepsItsPlayUrl() {
        KServer server = new KServer();
        server.setPlayUrl("rtsp://10.0.0.5:8554/live?x=1");
        // With no type set the host is kept, but the query is still stripped.
        assertEquals("rtsp://10.0.0.5:8554/live", server.getPlayUrl());
        assertEquals(0, (int) server.getModeType());
    }
}
