/*
 * Checks the KS9000 main activity, and a KS8000 opened at a second address, against the device's
 * layer list. Marquee drags, taps, drags and the layer buttons each have to appear as the matching
 * frame list. Menu entries drive brightness and the power-off of all screens. The screen manager
 * activity, built from the main screen's start-for-result intent, sends the row and column grid,
 * whose result is then fed back to the main screen.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The KS9000 / KS8000 screen (server types 3 and 4) and its screen manager. */
@RunWith(RobolectricTestRunner.class)
public class Ks9000Test extends KsTestBase {
    static final String IP = "127.0.0.43";

    @Test
    public void eachLayerActionSendsItsOwnFrame() throws Exception {
        MainKs9000Activity a = open(IP, 0xa0, 1, 1);
        // A marquee over empty space from (2200,250) to (3500,900) creates a 1300 × 650 layer at
        // its start corner.
        drag(a.mKsEditFragment, 2200, 250, 3500, 900);
        expectLayers("0@0,0,1920,1080 0@2200,250,1300,650");
        tapCanvas(a.mKsEditFragment, 500, 500);
        click(a, R.id.btn_layer_top);
        // The list runs from back to front, so top moves the selected first layer to the end.
        expectLayers("0@2200,250,1300,650 0@0,0,1920,1080");
        click(a, R.id.btn_layer_bottom);
        expectLayers("0@0,0,1920,1080 0@2200,250,1300,650");
        click(a, R.id.btn_layer_close);
        expectLayers("0@2200,250,1300,650");
        tapCanvas(a.mKsEditFragment, 2500, 500); // the window left, renumbered, is the one moved
        drag(a.mKsEditFragment, 2500, 500, 2700, 500);
        // The 200 px drag moves the remaining layer from x 2200 to 2400.
        expectLayers("0@2400,250,1300,650");
        click(a, R.id.btn_layer_close_all);
        expectLayers("");
    }

    @Test
    public void aKs8000OpensTheSameScreen() throws Exception {
        MainKs9000Activity a = open("127.0.0.44", 0xa0, 4, 1);
        tapCanvas(a.mKsEditFragment, 500, 500);
        click(a, R.id.btn_layer_close);
        expectLayers("");
    }

    @Test
    public void brightnessAndPowerOffAllScreens() throws Exception {
        MainKs9000Activity a = open(IP, 0xa0, 1, 1);
        setAuxIp(a); // system settings
        menu(a, 2);
        click(dialog(), R.id.sub);
        // One press of sub lowers the brightness to 127.
        deviceUntil(() -> device.brightness == 127);
        dialog().dismiss();

        synchronized (device) {
            // The device's layers are emptied so that the editor's single layer afterwards can
            // only come from the reload after power-off.
            device.layers.clear();
        }
        menu(a, 3);
        click(dialog(), R.id.btn_ok);
        idleUntil(() -> a.getString(R.string.Shutdown_of_all_screens).equals(toast()));
        idleUntil(() -> a.mKsEditFragment.getChildCount() == 1); // reloaded from the reset device
    }

    @Test
    public void theScreenManagerSendsTheNewGrid() throws Exception {
        MainKs9000Activity a = open(IP, 0xa0, 1, 1);
        menu(a, 1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<Screen9000ManagerActivity> manager = Robolectric.buildActivity(Screen9000ManagerActivity.class, intent).setup();
        Screen9000ManagerActivity m = manager.get();
        m.rowNumberInput.setValue(2);
        click(m, R.id.Ok);
        deviceUntil(() -> device.rows == 2 && device.cols == 2);
        idleUntil(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // Robolectric does not deliver the result itself, so it is handed to the main activity by
        // hand. With two rows of 1080 the total height becomes 2160.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(2160, a.mKsEditFragment.getScreen().getTotalHeight());
        menu(a, 2); // Screen brightness on the new layout
        click(dialog(), R.id.sub);
        // Brightness still reaches the device after the layout change.
        deviceUntil(() -> device.brightness == 127);
        manager.destroy();
    }
}
