/*
 * Runs TcpClient against an SvDevice set up as an SV8P, reached through
 * DeviceConnection.openConnection, which returns a TcpClient as the server object for this model.
 * setUp starts the device and connects before every test, so each test begins with a live client
 * whose server is already current in KSData. The tests cover a preset save, the state push after a
 * reset, an unanswered frame, and how the client behaves when the device stops and comes back.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.frame.ChannelFrame;
import app.frame.Frame;
import app.frame.ProtocolCommands;
import app.result.OptionalValue;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import devices.SvDevice;
import event.CardListEvent;
import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** TcpClient, opened by DeviceConnection.openConnection as the app does, against the SV8P stand-in on 127.0.0.14:18100. */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    static final String IP = "127.0.0.14";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled from EventBus deliveries, possibly on another thread, and drained with a timed poll.
     */
    final BlockingQueue<CardListEvent> cards = new LinkedBlockingQueue<>();
    SvDevice device;
    TcpClient client;

    @Subscribe
    public void onCards(CardListEvent event) {
        cards.add(event);
    }

    @Before
    public void setUp() throws Exception {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        EventBus.getDefault().register(this);
        // The true flag selects the SV8P identity checked below.
        device = new SvDevice(InetAddress.getByName(IP), true);
        device.start();
        KServer server = (KServer) ((OptionalValue<?>) ((Observable<?>) DeviceConnection.openConnection(ctx, IP, 1))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().values().get(0)).get();
        assertEquals(Integer.valueOf(KServer.SV8P), server.getType());
        assertEquals("KSV8Pro", server.getProductName());
        assertSame(server, KSData.getCurrent().server);
        client = server.getObj();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        client.close();
        device.close();
        RxAndroidPlugins.reset();
    }

    @Test
    public void aPresetIsSavedAndTheStatePushIsParsedByKSv8p() throws Exception {
        ChannelFrame save = ChannelFrame.create(2);
        client.sendRequest(save).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        // The saved preset is kept in the device's frame handler under id 2.
        assertTrue(device.frames.presets.containsKey(2));
        assertTrue(save.isMaxed());

        client.sendRequest(ProtocolCommands.buildReset()).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        // The reset request completes first; the parsed state arrives later as a CardListEvent.
        CardListEvent event = cards.poll(5, TimeUnit.SECONDS);
        assertSame(KSData.getCurrent().layouts, event.layouts);
        GridConfig layout = KSData.getCurrent().layouts.get(0);
        assertEquals(2, layout.colWidths.length);
        assertEquals(1, layout.items.size());
        assertEquals(1080, layout.items.get(0).pos.height);
    }

    @Test
    public void anUnansweredFrameTimesOutAndAStoppedDeviceRefuses() throws Exception {
        // command 6 with a reply awaited: the device answers none
        Frame silent = new Frame(6, 0, 0) {
            @Override
            public int kind() {
                return 1;
            }
        };
        // With no reply, the client fails within the 10 s wait with a KommanderError carrying the
        // connect-timeout code.
        Throwable e = client.sendRequest(silent).test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertEquals(KommanderError.CODE_CONNECT_TIMEOUT, ((KommanderError) e).code);

        // Once the device is stopped, the next send's connect fails with ConnectException.
        device.close();
        client.sendRequest(ChannelFrame.create(2)).test().awaitDone(5, TimeUnit.SECONDS).assertError(ConnectException.class);
    }

    @Test
    public void aRefusedConnectIsTriedAgainOnceTheDeviceIsBack() throws Exception {
        device.close();
        // The refusal reaches the subscriber as ConnectException.
        client.sendRequest(ChannelFrame.create(2)).test().awaitDone(5, TimeUnit.SECONDS).assertError(ConnectException.class);

        // A new device comes up on the same address, and the existing client object is used
        // without being reopened.
        device = new SvDevice(InetAddress.getByName(IP), true);
        device.start();
        // The same client reaches the restarted device, so a refused connect does not leave it
        // unusable.
        client.sendRequest(ChannelFrame.create(2)).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        assertTrue(device.frames.presets.containsKey(2));
    }
}
