/*
 * Runs UdpConnection against a KsDevice on a loopback address. It covers the status exchange that
 * identifies the model, a preset save, a reset that makes the device push its state, and timeouts.
 * Parsed state lands in KSData.getCurrent() and is also announced as a CardListEvent on the
 * default EventBus. This class collects those events into a queue, so a test can wait for one with
 * a timeout.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.frame.ChannelFrame;
import app.frame.ProtocolCommands;
import app.result.OptionalValue;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;

import devices.KsDevice;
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

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** UdpConnection against the KS processor stand-in (code 11: KS948, type 1) on 127.0.0.12:1001. */
@RunWith(RobolectricTestRunner.class)
public class KsUdpConnectionTest {
    static final String IP = "127.0.0.12";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe queue, since EventBus may deliver on a thread other than the test's; it is
     * drained with a timed poll.
     */
    final BlockingQueue<CardListEvent> cards = new LinkedBlockingQueue<>();
    KsDevice device;
    UdpConnection connection;

    @Subscribe
    public void onCards(CardListEvent event) {
        cards.add(event);
    }

    @Before
    public void setUp() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Paired with unregister in tearDown, since the default EventBus outlives each test
        // instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (connection != null) connection.close();
        if (device != null) device.close();
        RxAndroidPlugins.reset();
    }

    @Test
    public void theStatusCodeGivesTheTypeAPresetIsSavedAndTheStatePushIsParsed() throws Exception {
        // The status code passed here selects the model the device reports; 0x11 gives the KS948
        // checked below.
        device = new KsDevice(InetAddress.getByName(IP), 0x11);
        device.start();
        // mode type 1, as ToolbarHelper.prepareConnection passes a saved server's mode
        KServer server = (KServer) ((OptionalValue<?>) ((Observable<?>) UdpConnection.openConnection(ctx, IP, 1))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().values().get(0)).get();
        assertEquals(Integer.valueOf(KServer.KS9000Separ), server.getType());
        assertEquals("KS948", server.getProductName());
        // openConnection also makes the new server the current one in KSData.
        assertSame(server, KSData.getCurrent().server);
        connection = server.getObj();

        ChannelFrame save = ChannelFrame.create(3);
        // ChannelFrame.create(3) stores preset 3, which the device records in its presets map.
        connection.sendRequest(save).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        assertTrue(device.presets.containsKey(3));
        // isMaxed is checked on the same frame object once the send has completed.
        assertTrue(save.isMaxed());

        // Only completion of the reset request is awaited; the state arrives as a separate push
        // and is read from the event queue.
        connection.sendRequest(ProtocolCommands.buildReset()).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        CardListEvent event = cards.poll(5, TimeUnit.SECONDS);
        // The event carries the same list instance that KSData holds.
        assertSame(KSData.getCurrent().layouts, event.layouts);
        GridConfig layout = KSData.getCurrent().layouts.get(0);
        assertEquals(2, layout.colWidths.length);
        assertEquals(1920, layout.colWidths[0]);
        assertEquals(1, layout.items.size());
        assertEquals(1920, layout.items.get(0).pos.width);
        assertEquals(128, layout.bright);
        assertEquals(8, KSData.getCurrent().sourceTable.get(0).size());
    }

    @Test
    public void noDeviceAnsweringTheStatusFrameTimesOut() {
        // No device is started here, so the status frame goes unanswered and the failure is a
        // KommanderError with the connect-timeout code.
        Throwable e = ((Observable<?>) UdpConnection.openConnection(ctx, IP, 1)).test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertEquals(KommanderError.CODE_CONNECT_TIMEOUT, ((KommanderError) e).code);
    }

    @Test
    public void aFrameSentWhileTheNamePartsArriveGetsItsReply() throws Exception {
        device = new KsDevice(InetAddress.getByName(IP), 0x1a); // KS5000E: its 24 input names come in 4 parts
        device.start();
        KServer server = (KServer) ((OptionalValue<?>) ((Observable<?>) UdpConnection.openConnection(ctx, IP, 1))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().values().get(0)).get();
        connection = server.getObj();

        // The clear request is subscribed but not awaited, so its reply and the name parts are
        // still in flight when the next frame goes out.
        connection.sendRequest(ProtocolCommands.buildClear()).test();
        // A short pause lets the second send overlap the arriving parts.
        Thread.sleep(50);
        // The preset save must still complete without error while those parts arrive.
        connection.sendRequest(ChannelFrame.create(3)).test().awaitDone(5, TimeUnit.SECONDS).assertNoErrors().assertComplete();
        assertTrue(device.presets.containsKey(3));
    }
}
