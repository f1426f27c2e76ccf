/*
 * Drives the wake-on-LAN dialog on the connect screen. One test binds a UDP socket where the
 * packet should arrive, checks the magic packet byte by byte, and then reopens the dialog to see
 * the saved address and MAC. The other test checks that OK stays disabled until a full MAC is
 * typed.
 */
package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WakeOnLanTest {

    /**
     * The looper must run after the click so the dialog is actually shown before ShadowDialog
     * returns it as the latest.
     */
    private static Dialog open(ConnectActivity connect) {
        connect.findViewById(R.id.wake_on_lan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void magicPacketGoesToPort7AndAddressAndMacAreRemembered() throws Exception {
        // This socket receives the packet in place of the device: UDP port 7 on 127.0.0.70.
        // try-with-resources closes it even when an assertion fails.
        try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.70", 7))) {
            // Without the timeout, receive would block forever if no packet were sent.
            device.setSoTimeout(5000);
            ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            Dialog dialog = open(connect);
            ViewGroup ip = dialog.findViewById(R.id.device_ip);
            String[] parts = {"127", "0", "0", "70"};
            // The IP widget keeps its four octet fields at even child indexes 0, 2, 4 and 6, so i
            // * 2 reaches octet i.
            for (int i = 0; i < 4; i++) ((EditText) ip.getChildAt(i * 2)).setText(parts[i]);
            ((EditText) dialog.findViewById(R.id.mac_address)).setText("0a1b2c3d4e5f");
            dialog.findViewById(R.id.btn_ok).performClick();

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            device.receive(packet);
            // A magic packet is 6 bytes of 0xff followed by the 6-byte MAC repeated 16 times: 6 +
            // 16 × 6 = 102.
            assertEquals(102, packet.getLength());
            byte[] mac = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f};
            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xff);
            // i % 6 walks the MAC in a cycle; for example, i = 6 gives mac[0] = 0x0a, and i = 11
            // gives mac[5] = 0x5f.
            for (int i = 6; i < 102; i++) expected[i] = mac[i % 6];
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), 102));

            // The MAC is stored asynchronously, so the test polls the "wakeonlan" preferences for
            // up to 100 × 20 ms = 2 s before reopening the dialog.
            for (int i = 0; i < 100 && !connect.getSharedPreferences("wakeonlan", 0).contains("mac"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            dialog.dismiss();
            Dialog again = open(connect);
            // The stored MAC is shown in colon-separated form, even though it was typed without
            // colons.
            assertEquals("0a:1b:2c:3d:4e:5f", ((EditText) again.findViewById(R.id.mac_address)).getText().toString());
            // Child 6 is the fourth octet field.
            assertEquals("70", ((EditText) ((ViewGroup) again.findViewById(R.id.device_ip)).getChildAt(6)).getText().toString());
        }
    }

    @Test
    public void anEmptyOrShortMacIsRefused() {
        Dialog dialog = open(Robolectric.buildActivity(ConnectActivity.class).setup().get());
        EditText mac = dialog.findViewById(R.id.mac_address);

        // An empty MAC must not enable OK.
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        mac.setText("0a1b2c3d4e");
        // The field inserts colons as the user types, and five bytes are still too short to enable
        // OK.
        assertEquals("0a:1b:2c:3d:4e", mac.getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
    }
}
