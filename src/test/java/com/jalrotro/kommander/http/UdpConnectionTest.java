/*
 * Checks the demo path of UdpConnection.openConnection. With no host and no mode, it returns a
 * KS9800A server whose play URL points at a video bundled in the app's raw resources. That server
 * is backed by a local connection that answers requests without a device.
 */
package com.jalrotro.kommander.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.frame.StatusFrame;
import app.result.OptionalValue;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UdpConnectionTest {

    @Before
    public void setUp() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxAndroidPlugins.reset();
    }

    @Test
    public void demoDeviceWithoutHostIsAKs9800AThatPlaysTheBundledVideoAndSendsNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        // blockingFirst is enough here, because the demo server needs no device to answer.
        KServer server = (KServer) ((OptionalValue<?>) UdpConnection.openConnection(ctx, null, null).blockingFirst()).get();

        assertEquals(Integer.valueOf(KServer.KS9800), server.getType());
        assertEquals("KS9800A", server.getProductName());
        assertEquals("android.resource://" + ctx.getPackageName() + "/" + R.raw.demo_video, server.getPlayUrl());
        UdpConnection connection = server.getObj();
        assertTrue(ConnectionHelper.isLocalDevice(connection));
        // A status frame on the local connection yields no value and completes, so callers see
        // success with no reply.
        connection.sendRequest(StatusFrame.create()).test().awaitDone(5, TimeUnit.SECONDS).assertNoValues().assertComplete();
    }
}
