/*
 * Runs DeviceConnection against an SvDevice server started on a loopback address. It covers the
 * handshake that identifies an SV16, a set command with its acknowledgement, loading the device
 * state into KSData, and two failure paths. Each test starts its own device. tearDown closes
 * whichever of the connection and device exist, then resets the Rx hooks.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.result.OptionalValue;

import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.sv16.Cmdb;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.TcpPackage;

import devices.SvDevice;
import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

/** DeviceConnection against the SV16 stand-in on 127.0.0.13:18100. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {
    static final String IP = "127.0.0.13";
    final Context ctx = RuntimeEnvironment.getApplication();
    SvDevice device;
    DeviceConnection connection;

    @Before
    public void setUp() {
        // Routes work scheduled on the Android main thread to the calling thread, so emissions
        // reach the test without a looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        // Either may be null when a test stops before creating it.
        if (connection != null) connection.close();
        if (device != null) device.close();
        RxAndroidPlugins.reset();
    }

    @Test
    public void cmd1GivesTheSv16ABlackScreenIsSetAndTheStateIsLoaded() throws Exception {
        // The false flag makes the device identify as the SV16, as the type assertion confirms;
        // TcpClientTest passes true and gets an SV8P.
        device = new SvDevice(InetAddress.getByName(IP), false);
        device.start();
        // openConnection emits an OptionalValue wrapping the KServer; mode 1 is passed as the last
        // argument.
        KServer server = (KServer) ((OptionalValue<?>) ((Observable<?>) DeviceConnection.openConnection(ctx, IP, 1))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoErrors().values().get(0)).get();
        assertEquals(Integer.valueOf(KServer.SV16), server.getType());
        assertEquals("KSV16", server.getProductName());
        connection = server.getObj();

        Cmdb reply = (Cmdb) connection.sendCommandAsync(Cmdb.createBlack(true)).blockingFirst();
        assertTrue(device.black);
        // The first reply byte is 0xAA, the value the SV16 Cmd classes read as success.
        assertEquals((byte) 0xaa, reply.getBytes()[0]);

        KSData.select(server); // as MainSv16Activity does before loading
        connection.loadStateAsync().test().awaitDone(10, TimeUnit.SECONDS).assertComplete();
        GridConfig layout = KSData.getCurrent().layouts.get(0);
        assertEquals(4, layout.colWidths.length); // mode 0: four columns
        assertEquals(1080, layout.rowHeights[0]);
        assertEquals(1, layout.items.size());
        assertEquals(1920, layout.items.get(0).pos.width);
        assertEquals(1, KSData.getCurrent().sourceTable.size());
    }

    @Test
    public void aRefusedConnectAndAnUnansweredRequestFail() throws Exception {
        ((Observable<?>) DeviceConnection.openConnection(ctx, IP, 1)).test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(ConnectException.class);

        device = new SvDevice(InetAddress.getByName(IP), false);
        device.start();
        // Built directly rather than through openConnection, so no handshake runs before the raw
        // package is sent.
        connection = new DeviceConnection(IP);
        // function 0x55 is none the SV16 knows: it stays silent and the 3 s read timeout ends the wait
        ((Observable<?>) connection.sendPackageAsync(new TcpPackage(0, (byte) 0, (byte) 0x55))).test()
                .awaitDone(15, TimeUnit.SECONDS).assertError(SocketTimeoutException.class);
    }
}
