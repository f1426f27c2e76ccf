/*
 * Checks the KS9000Separ main activity and its screen manager. Each layer change has to reach the
 * device as the whole layer list, and close has to remove the layer on screen too. Menu entries
 * cover brightness, a toast-only entry, the status reset and the mode, window-effect and
 * backup-source dialogs. The manager sends a resolution and a column count, and the main screen
 * then scales its layers to the new layout.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The KS9000Separ screen (server type 1, a KS948) and its screen manager. */
@RunWith(RobolectricTestRunner.class)
public class Ks9sTest extends KsTestBase {
    static final String IP = "127.0.0.41";

    @Test
    public void everyLayerChangeSendsTheWholeListAndCloseRemovesTheLayer() throws Exception {
        MainKs9sActivity a = open(IP, 0x11, 0, 1);
        click(a, R.id.btn_create_layer);
        expectLayers("0@0,0,1920,1080 0@65,0,1920,1080");
        tapCanvas(a.mKsEditFragment, 30, 500); // the first layer, left of the new one
        click(a, R.id.btn_layer_top);
        // Top moves the tapped first layer to the end of the list.
        expectLayers("0@65,0,1920,1080 0@0,0,1920,1080");
        click(a, R.id.btn_layer_close);
        // Close removes the selected layer, now the last one in the list.
        expectLayers("0@65,0,1920,1080");
        assertEquals(1, a.mKsEditFragment.getChildCount());

        click(a, R.id.btn_black_screen);
        // Black screen toggles, so a second click clears the flag on the device.
        deviceUntil(() -> device.black);
        click(a, R.id.btn_black_screen);
        deviceUntil(() -> !device.black);
    }

    @Test
    public void theSettingsMenuReachesBrightnessResetAndTheDevicesDialogs() throws Exception {
        MainKs9sActivity a = open(IP, 0x11, 0, 1);
        setAuxIp(a); // calibrate
        menu(a, 2);
        click(dialog(), R.id.add);
        deviceUntil(() -> device.brightness == 129);
        dialog().dismiss();
        menu(a, 3);
        // Menu entry 3 only shows a toast, the string with this numeric resource id.
        assertEquals(a.getString(2131689903), toast());

        click(a, R.id.btn_create_layer);
        expectLayers("0@0,0,1920,1080 0@65,0,1920,1080");
        menu(a, 4);
        click(dialog(), R.id.btn_ok); // status reset
        expectLayers("0@0,0,1920,1080");
        // After the reset leaves one layer, a second numeric-id string must appear as a toast.
        idleUntil(() -> a.getString(2131689907).equals(toast()));

        menu(a, 5);
        click(dialog(), R.id.m2);
        // Choosing m2 in the mode dialog sets the device's mode to 2.
        deviceUntil(() -> device.mode == 2);
        dialog().dismiss();
        menu(a, 7);
        ((Spinner) dialog().findViewById(R.id.spinner_effect)).setSelection(3);
        deviceUntil(() -> device.effects[2][0] == 3); // window effect
        dialog().dismiss();
        menu(a, 8);
        ((Spinner) dialog().findViewById(R.id.spinner1)).setSelection(2);
        // Selection 2 in spinner1 of menu entry 8 is written to `offsets[1]`.
        deviceUntil(() -> device.offsets[1] == 2); // backup source of input 2
    }

    @Test
    public void theScreenManagerSendsTheLayoutAndScalesTheLayersToIt() throws Exception {
        MainKs9sActivity a = open(IP, 0x11, 0, 1);
        menu(a, 1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<Screen9sManagerActivity> manager = Robolectric.buildActivity(Screen9sManagerActivity.class, intent).setup();
        Screen9sManagerActivity m = manager.get();
        click(m, R.id.resolution);
        tapItem(popupList(), 5); // 1280x1024
        click(m, R.id.ok);
        // The 1280 × 1024 cell is sent along with two columns.
        deviceUntil(() -> device.cellW == 1280 && device.cellH == 1024 && device.cols == 2);
        expectLayers("0@0,0,1280,1024"); // 2/3 of the width, 1024/1080 of the height

        idleUntil(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        // The total width is two columns × 1280, which is 2560. The layer's height is scaled to
        // match the 1024 cell height.
        assertEquals(2560, a.mKsEditFragment.getScreen().getTotalWidth());
        assertEquals(1024, ((Layer) a.mKsEditFragment.getChildAt(0).getTag()).pos.height);
        manager.destroy();
    }
}
