/*
 * Tests the login form against devices listening at separate loopback addresses, one address per
 * test so servers from different tests never collide. Each test starts a device, fills the form
 * through ConnectHarness helpers, and checks which main activity opens and what was saved as the
 * first entry of KommanderMgr's server list. The remaining cases cover a rejected password and a
 * server whose session is already held by another client.
 */
package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.jalrotro.MainKexActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKs9sActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKsv8pActivity;
import com.jalrotro.kommander.activity.jalrotro.MainSv16Activity;
import com.jalrotro.kommander.model.KServer;

import devices.KexDevice;
import devices.KsDevice;
import devices.MediaServer;
import devices.SvDevice;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import java.net.URI;

/** Adding a server through the login form: each kind of host and the errors the login shows. */
public class LoginActivityTest extends ConnectHarness {

    /**
     * Reads index 0 of the shared server list, so a test may call it only after its login has
     * saved a server; the wrong-password test instead checks that the list is empty.
     */
    private static KServer saved() {
        return KommanderMgr.getInstance().getServerList().get(0);
    }

    @Test
    public void mediaServerOpensMainActivityAndTheConnectionClosesWithIt() {
        MediaServer server = mediaServer("127.0.0.20");
        Activity connect = start();
        Activity main = add(connect, "127.0.0.20", "admin", "123");

        assertTrue(main instanceof MainActivity);
        assertEquals("Stand-in media server", saved().getServerName());
        // One open session shows the login kept its connection for the main screen. Disconnecting
        // returns to ConnectActivity, but the test waits for the session to drop only after the
        // main activity is destroyed.
        assertEquals(1, server.sessions.size());
        main.findViewById(R.id.btn_disconnect).performClick();
        assertTrue(next(main) instanceof ConnectActivity);
        destroy(main);
        waitUntil(server.sessions::isEmpty);
    }

    @Test
    public void mediaServerLiteModeChosenInTheModeDialogOpensMainLiteActivity() {
        // The support mode is set before the login starts, so the mode dialog is offered as soon
        // as the server answers.
        mediaServer("127.0.0.21").supportMode = 5;
        Activity connect = start();
        LoginActivity login = login(connect, "127.0.0.21", "admin", "123");
        click(R.id.btn_kommander_mode_lite);

        assertTrue(loggedIn(connect, login) instanceof MainLiteActivity);
        assertEquals(4, (int) saved().getModeType());
    }

    @Test
    public void ksProcessorAsksTheModeAndGetsANumberedName() throws Exception {
        // Blank credentials are used here, as for every non-media device in this class; the
        // new-mode button then completes the login.
        started(new KsDevice(at("127.0.0.22"), 0x11)).start();
        Activity connect = start();
        LoginActivity login = login(connect, "127.0.0.22", "", "");
        click(R.id.btn_new_mode);

        assertTrue(loggedIn(connect, login) instanceof MainKs9sActivity);
        // The server name is the numbered default, while the product name comes from the device's
        // reply.
        assertEquals("Device 1", saved().getServerName());
        assertEquals("KS948", saved().getProductName());
    }

    @Test
    public void sv16OpensMainSv16Activity() throws Exception {
        // The boolean passed to SvDevice is all that separates this case from the next one: false
        // leads to the 16 screen, true to the 8p screen.
        started(new SvDevice(at("127.0.0.23"), false)).start();
        assertTrue(add(start(), "127.0.0.23", "", "") instanceof MainSv16Activity);
        assertEquals(6, (int) saved().getType());
    }

    @Test
    public void sv8pOpensMainKsv8pActivity() throws Exception {
        started(new SvDevice(at("127.0.0.24"), true)).start();
        assertTrue(add(start(), "127.0.0.24", "", "") instanceof MainKsv8pActivity);
        assertEquals(7, (int) saved().getType());
    }

    @Test
    public void kexAnswersOn1702AndKeepsItsModelBesideTheGivenName() throws Exception {
        started(new KexDevice(at("127.0.0.25"), "KE0")).start();
        MainKexActivity main = add(start(), "127.0.0.25", "", "");

        assertEquals("Device 1", saved().getServerName());
        assertEquals("KE0", saved().getProductName());
        // The KEX screen hides the aux switch for this device.
        assertEquals(View.GONE, main.findViewById(R.id.auxSwitch).getVisibility());
    }

    @Test
    public void wrongPasswordKeepsTheFormAndShowsWhy() {
        mediaServer("127.0.0.26");
        LoginActivity login = login(start(), "127.0.0.26", "admin", "bad");
        // The error arrives asynchronously from the server, so the check waits for the error view
        // to become visible before reading its text.
        waitUntil(() -> login.findViewById(R.id.input_error).getVisibility() == View.VISIBLE);

        assertEquals(login.getString(R.string.password_error), text(login.getWindow().getDecorView(), R.id.input_error));
        assertFalse(login.isFinishing());
        // A failed login must leave the form open and must not add anything to the saved server
        // list.
        assertTrue(KommanderMgr.getInstance().getServerList().isEmpty());
    }

    @Test
    public void serverInUseOnAnotherPhoneIsTakenOverAfterTheConfirm() throws Exception {
        MediaServer server = mediaServer("127.0.0.27");
        // A bare WebSocket client on port 1702 authenticates with a different device id, so the
        // server already holds a session before the app logs in.
        WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.27:1702")) {
            public void onOpen(ServerHandshake handshake) {}
            public void onMessage(String message) {}
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception e) {}
        };
        started(other::close);
        other.connectBlocking();
        other.send("{\"KommanderMsg\":\"KommanderMsg_Authentication\",\"identificationID\":\"1\","
                + "\"params\":{\"username\":\"admin\",\"password\":\"123\",\"deviceid\":\"other phone\"}}");
        // The wait ensures the other client's session exists first; otherwise the takeover confirm
        // might never appear.
        waitUntil(() -> server.sessions.size() == 1);
        Activity connect = start();
        LoginActivity login = login(connect, "127.0.0.27", "admin", "123");
        // Confirming on the takeover prompt lets the login proceed.
        click(R.id.btn_ok);

        assertTrue(loggedIn(connect, login) instanceof MainActivity);
        // The session the server now reports carries this app's device id, which shows the other
        // phone's session was replaced.
        assertEquals(KommanderMgr.getInstance().getDeviceId(), server.sessions.values().iterator().next());
    }
}
