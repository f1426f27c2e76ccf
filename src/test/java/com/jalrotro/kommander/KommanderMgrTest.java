/*
 * Tests the saved-server history of the KommanderMgr singleton: how recordServer and selectServer
 * order it and which entries findServer and findServerByIp return. The singleton outlives each
 * test, so clear empties the saved list first. server builds a bare KServer from an ip, a type and
 * a username.
 */
package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrotro.kommander.model.KServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KommanderMgrTest {
    private final KommanderMgr mgr = KommanderMgr.getInstance();

    private static KServer server(String ip, int type, String username) {
        KServer s = new KServer();
        s.setIp(ip);
        s.setType(type);
        s.setUsername(username);
        return s;
    }

    @Before
    public void clear() {
        mgr.saveServerList(new ArrayList<>());
    }

    @Test
    public void recordedServersAreKeptMostRecentFirst() {
        KServer ks = server("127.0.0.2", KServer.KS9000, null);
        // After .2 and then .3 are recorded, the list is [.3, .2]. selectServer with a new object
        // for ip .2 moves that entry to the front and stamps its last login time, and no duplicate
        // is added.
        mgr.recordServer(ks, false);
        mgr.recordServer(server("127.0.0.3", KServer.SV16, null), false);
        KServer again = server("127.0.0.2", KServer.KS9000, null);
        mgr.selectServer(again);
        mgr.recordServer(server("0.0.0.0", KServer.KS9000, null), false);

        List<KServer> list = mgr.getServerList();
        assertEquals(2, list.size());
        assertEquals("127.0.0.2", list.get(0).getIp());
        assertNotNull(list.get(0).getLastLoginTime());
        assertEquals("127.0.0.3", list.get(1).getIp());
        assertEquals("0.0.0.0", mgr.getCurrentServer().getIp());
    }

    @Test
    public void findsSavedServerByIpAndByModeType() {
        KServer zk = server("127.0.0.4", 0, "admin");
        zk.setModeType(KServer.KOMMAND_MODE_ZK);
        mgr.recordServer(zk, false);
        // a device entry without username, saved in front of it at the same ip
        mgr.recordServer(server("127.0.0.4", KServer.KS9000, null), false);

        // The entry in front has no username, so a match on ip, username and mode type skips it
        // and returns the ZK entry behind it. The same ip in LITE mode matches nothing and gives
        // null.
        KServer found = mgr.findServer("127.0.0.4", "admin", KServer.KOMMAND_MODE_ZK);
        assertEquals("admin", found.getUsername());
        assertNull(mgr.findServer("127.0.0.4", "admin", KServer.KOMMAND_MODE_LITE));
        // A lookup by ip alone returns the front entry, the KS9000 one, whose play URL comes out
        // as DisplayConfig.rtspUrl. An unknown ip gives null.
        KServer byIp = mgr.findServerByIp("127.0.0.4");
        assertEquals(KServer.KS9000, (int) byIp.getType());
        assertEquals(DisplayConfig.rtspUrl, byIp.getPlayUrl());
        assertNull(mgr.findServerByIp("127.0.0.9"));
    }
}
