/*
 * Runs WSClient against a MediaServer on a loopback address that requires the login admin/123.
 * login() starts the server and connects, keeping the client for the test and for tearDown.
 * Requests go out as KommanderMsg and replies come back as typed values. Server-side changes
 * arrive as KommanderAction events on the default EventBus and are collected into a queue. The
 * failure test covers a socket that cannot open, a bad password against a running server, and a
 * request that is never answered.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.result.OptionalValue;

import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProjectInfo;

import devices.MediaServer;
import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** WSClient against the media server stand-in on 127.0.0.11:1702. */
@RunWith(RobolectricTestRunner.class)
public class WSClientTest {
    static final String IP = "127.0.0.11";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe queue for pushes that EventBus may deliver off the test thread; it is read
     * with a timed poll.
     */
    final BlockingQueue<KommanderAction> pushes = new LinkedBlockingQueue<>();
    MediaServer server;
    WSClient client;

    @Subscribe
    public void onAction(KommanderAction action) {
        pushes.add(action);
    }

    @Before
    public void setUp() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (client != null) client.close();
        if (server != null) server.close();
        RxAndroidPlugins.reset();
    }

    /** Waits for the first value as the app's subscribers take it: without disposing the flow. */
    static Object first(Observable<?> flow) {
        // awaitCount returns after the first value instead of waiting for the flow to complete.
        return flow.test().awaitCount(1).assertNoErrors().values().get(0);
    }

    /**
     * Waits up to 10 s and returns the first error, so it relies on the connect failing.
     */
    private Throwable connectError(String password) {
        return ((Observable<?>) WSClient.connectDefault(IP, "admin", password, null, ctx)).test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);
    }

    private KServer login() throws Exception {
        // Assigned to the field so tearDown closes it; connectError("123") only succeeds in
        // logging in against these credentials.
        server = new MediaServer(InetAddress.getByName(IP), "admin", "123");
        server.start();
        KServer s = (KServer) ((OptionalValue<?>) first(WSClient.connectDefault(IP, "admin", "123", null, ctx))).get();
        client = s.getObj();
        return s;
    }

    @Test
    public void loginKeepsTheSocketOpenAndReadsTheProjectAndASetCommandIsAppliedAndPushed() throws Exception {
        KServer s = login();
        assertEquals(Integer.valueOf(0), s.getType());
        assertEquals("MediaServer", s.getProductName());
        assertEquals(Integer.valueOf(1), s.getModeType());
        // The login flow is still subscribed through first(), and the socket stays open after the
        // connect result is taken.
        assertTrue(client.isOpen());

        ProjectInfo project = (ProjectInfo) first(client.requestProjectInfo());
        assertEquals("Stand-in project", project.getProjectName());
        assertEquals(2, project.getMediaLibs().size());
        assertEquals(2, project.getProgramFiles().size());
        assertEquals("p1", project.getOutPutingPrePlanId());
        assertEquals(50, project.getVolume());

        // The reply itself is only awaited; the checks are on the server's flag and on the push it
        // sends back.
        first(client.requestAs(KommanderMsg.blackScreen(true), JSONObject.class));
        assertTrue(server.blackScreen);
        KommanderAction push = pushes.poll(5, TimeUnit.SECONDS);
        assertEquals(KommanderMsg.KommanderMsg_UpdateBlackScreen, push.action);
        assertTrue(push.data.getBoolean("blackscreen"));
        assertFalse(push.data.getBoolean("blackscreenSwitching"));
    }

    @Test
    public void wrongPasswordRefusedConnectionAndUnansweredRequestFail() throws Exception {
        // nothing listens yet: the socket cannot open, reported as no answer (-2)
        assertEquals(KommanderError.CODE_TIMEOUT, ((KommanderError) connectError("123")).code);

        login();
        // A second connect with a wrong password, made while the first session is open, is refused
        // with the password-error code.
        assertEquals(KommanderError.CODE_PASSWORD_ERROR, ((KommanderError) connectError("bad")).code);

        // the server never answers a role change
        Throwable e = ((Observable<?>) client.requestAs(KommanderMsg.roleChange(true).timeout(1), JSONObject.class)).test()
                .awaitDone(5, TimeUnit.SECONDS).errors().get(0);
        assertEquals(KommanderError.CODE_TIMEOUT, ((KommanderError) e).code);
    }
}
