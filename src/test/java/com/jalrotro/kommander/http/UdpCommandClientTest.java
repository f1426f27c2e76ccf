/*
 * Runs UdpCommandClient against a KexDevice on a loopback address. connectAndFetch identifies the
 * KEX, JSON commands from CommandJson are sent with sendCheckAsync, and loadLayoutAsync fills
 * KSData with screens, sources and presets. sendCheckAsync emits true on an OK reply and otherwise
 * errors with the reply's text. This lets the test compare the device's stored state with what was
 * sent.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.command.CommandJson;
import app.result.OptionalValue;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.Preset;

import devices.KexDevice;
import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** UdpCommandClient against the KEX stand-in on 127.0.0.15:1702. */
@RunWith(RobolectricTestRunner.class)
public class UdpCommandClientTest {
    static final String IP = "127.0.0.15";
    final Context ctx = RuntimeEnvironment.getApplication();
    KexDevice device;
    UdpCommandClient client;

    @Before
    public void setUp() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (device != null) device.close();
        RxAndroidPlugins.reset();
    }

    @Test
    public void connectNamesTheKexAPresetIsSavedAndTheLayoutIsLoaded() throws Exception {
        device = new KexDevice(InetAddress.getByName(IP));
        device.start();
        // The third argument is null; connectAndFetch emits an OptionalValue holding the KServer.
        KServer server = (KServer) ((OptionalValue<?>) ((Observable<?>) UdpCommandClient.connectAndFetch(ctx, IP, null))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().values().get(0)).get();
        assertEquals(Integer.valueOf(KServer.KEX), server.getType());
        assertEquals("KEX", server.getProductName());
        // The mode type is 1 even though the third argument was null.
        assertEquals(Integer.valueOf(1), server.getModeType());
        client = server.getObj();

        client.sendCheckAsync(CommandJson.savePresetJson(3, "Scene")).test().awaitDone(5, TimeUnit.SECONDS).assertValue(true);
        // The device keeps each preset as a JSON object keyed by id, so the name sent in the
        // command can be read back.
        assertEquals("Scene", device.presets.get(3).get("name").getAsString());
        // a reply other than OK is an error carrying its text
        Throwable e = ((Observable<?>) client.sendCheckAsync(CommandJson.loadPresetJson(9))).test()
                .awaitDone(5, TimeUnit.SECONDS).errors().get(0);
        assertEquals("no such preset", e.getMessage());

        // Emits true and completes once screens, sources and presets have been read into KSData.
        client.loadLayoutAsync().test().awaitDone(10, TimeUnit.SECONDS).assertValue(true).assertComplete();
        KSData data = KSData.getCurrent();
        GridConfig screen = data.layouts.get(0);
        assertEquals(2, screen.colWidths.length);
        assertEquals(0, screen.id);
        assertEquals(1, screen.items.size());
        assertEquals(1920, screen.items.get(0).pos.width);
        assertEquals(2, data.sourceTable.size());
        // The preset saved above is the first entry of winList, with its id and name intact.
        assertEquals(3, ((Preset) data.winList.get(0)).id);
        assertEquals("Scene", ((Preset) data.winList.get(0)).getName());
    }

    @Test
    public void noDeviceAnsweringConnectTimesOut() {
        // No device runs here, so the connect request goes unanswered and ends as a
        // connect-timeout KommanderError.
        Throwable e = ((Observable<?>) UdpCommandClient.connectAndFetch(ctx, IP, null)).test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);
        assertEquals(KommanderError.CODE_CONNECT_TIMEOUT, ((KommanderError) e).code);
    }
}
