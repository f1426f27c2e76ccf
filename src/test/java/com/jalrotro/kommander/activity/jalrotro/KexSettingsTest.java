/*
 * Tests the KEX settings menu. Net mode is checked against the device's stored ip, netmask and
 * gateway through each validation step. Auto refresh is tested by advancing the main looper's
 * clock, and a reset must bring windows and presets back to the device's factory state.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.IpInputEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The KEX settings menu: net mode, auto refresh and device reset (screen mode: KexScreenTest). */
public class KexSettingsTest extends KexTestBase {
    static final String IP = "127.0.0.64";

    /**
     * Joins the device's stored ip, netmask and gateway with spaces, so assertions compare all
     * three at once.
     */
    String net() {
        return device.net.get("ip").getAsString() + " " + device.net.get("netmask").getAsString() + " " + device.net.get("gateway").getAsString();
    }

    @Test
    public void netModeChecksTheAddressesAndSendsThem() throws Exception {
        open(IP);
        Dialog dialog = settings(0);
        settle();
        IpInputEditText ip = dialog.findViewById(R.id.ip), mask = dialog.findViewById(R.id.mask), gateway = dialog.findViewById(R.id.gateWay);
        // The dialog opens filled with the device's current values.
        assertEquals(net(), ip.getIp() + " " + mask.getIp() + " " + gateway.getIp());

        press(dialog.findViewById(R.id.btnOk)); // 127.x is refused
        assertEquals("Invalid IP address", toast());
        ip.setIp("10.1.2.3");
        mask.setIp("255.0.255.0");
        press(dialog.findViewById(R.id.btnOk));
        assertEquals("Invalid netmask", toast());
        mask.setIp("255.255.0.0");
        press(dialog.findViewById(R.id.btnOk)); // gateway 127.0.0.1 is outside 10.1.x.x
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.net_gateway_outside), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Cancelling the gateway confirm sends nothing, so the device keeps its starting values.
        press(confirm.getCancelButton());
        assertEquals(IP + " 255.0.0.0 127.0.0.1", net());

        gateway.setIp("10.1.0.1");
        press(dialog.findViewById(R.id.btnOk));
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getOkButton());
        waitFor(() -> !dialog.isShowing());
        assertEquals("10.1.2.3 255.255.0.0 10.1.0.1", net());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void autoRefreshReloadsAfterThatMuchIdleTime() throws Exception {
        open(IP);
        Dialog dialog = settings(2);
        ((Spinner) dialog.findViewById(R.id.layer_crop_h)).setSelection(1); // 5 s
        dialog.findViewById(R.id.btn_ok).performClick();
        device.windows.clear(); // changed on the device, not through the app
        // After 4 s, less than the 5 s interval, no reload has happened and the removed window is
        // still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, screen.mKsEditFragment.getChildCount());
        // Two more seconds bring the total to 6 s, past the interval, so a reload is sent and the
        // test waits for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> screen.mKsEditFragment.getChildCount() == 0);
        assertEquals(0, screen.mKsEditFragment.getChildCount());
    }

    @Test
    public void resetDeviceRestoresItsFactoryState() throws Exception {
        open(IP, "KEX", () -> device.presets.put(1, json("{\"presetId\":1,\"name\":\"P1\",\"windows\":[]}")));
        // Adding a layer first means the reset has a change to undo: afterward the device holds
        // exactly one window.
        click(R.id.btn_create_layer);
        ((AlertDialog) settings(3)).getOkButton().performClick();
        waitFor(() -> device.windows.size() == 1);
        // The reset also removes every preset.
        assertEquals(0, device.presets.size());
        reload();
        assertEquals(1, screen.mKsEditFragment.getChildCount());
        click(R.id.userModeBtn);
        assertEquals("[]", texts(R.id.rv_sources).toString());
    }
}
