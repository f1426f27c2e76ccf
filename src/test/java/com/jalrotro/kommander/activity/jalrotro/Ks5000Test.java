/*
 * Checks the KS5000E main activity and its screen manager against the device model. Layer
 * creation, black screen and a source snapshot show up in the device's layer list and flags. Menu
 * entries drive the brightness, reset, sound and video dialogs. The manager activity is built from
 * the intent the main screen starts for a result, and it sends the port-to-screen spans and the
 * column count. `deviceUntil` waits for device-side state and `idleUntil` waits for UI state.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The KS5000E screen (server type 5) and its screen manager. */
@RunWith(RobolectricTestRunner.class)
public class Ks5000Test extends KsTestBase {
    static final String IP = "127.0.0.45";

    @Test
    public void layerEditsSyncTheListAndTheSnapshotRepointsTheLayers() throws Exception {
        MainKs5000Activity a = open(IP, 0x1a, 0, 1);
        click(a, R.id.btn_create_layer);
        // The created layer has the first one's size and sits 65 px further right.
        expectLayers("0@0,0,1920,1080 0@65,0,1920,1080");
        click(a, R.id.btn_black_screen);
        deviceUntil(() -> device.black);

        click(a, R.id.btn_open_left);
        tapChild(a.mSourceRecyclerView, 0, R.id.snapshot); // input 1: DVI, VGA or CVBS
        // Choosing entry 1 of the snapshot popup repoints both layers, and the number before each
        // @ changes from 0 to 1.
        tapItem(popupList(), 1);
        expectLayers("1@0,0,1920,1080 1@65,0,1920,1080");
    }

    @Test
    public void brightnessStatusResetSoundAndVideo() throws Exception {
        MainKs5000Activity a = open(IP, 0x1a, 0, 1);
        setAuxIp(a); // calibrate
        menu(a, 2);
        click(dialog(), R.id.add);
        // One press of add takes the brightness to 129, and the main screen's model mirrors the
        // value in `screens.get(0).bright`.
        deviceUntil(() -> device.brightness == 129);
        assertEquals(129, a.screens.get(0).bright);
        dialog().dismiss();
        menu(a, 3);
        click(dialog(), R.id.btn_ok);
        // The reset dialog's OK has to produce the execute_success toast.
        idleUntil(() -> a.getString(R.string.execute_success).equals(toast()));
        menu(a, 4);
        ((Spinner) dialog().findViewById(R.id.spinner_effect)).setSelection(2);
        deviceUntil(() -> device.effects[1][0] == 2); // sound: the view effect
        dialog().dismiss();
        menu(a, 5);
        ((Spinner) dialog().findViewById(R.id.spinner_effect)).setSelection(4);
        // The video dialog's spinner writes its selected index into `effects[2][0]`.
        deviceUntil(() -> device.effects[2][0] == 4);
    }

    @Test
    public void theScreenManagerShowsThePortsAndSendsThemAndTheGrid() throws Exception {
        MainKs5000Activity a = open(IP, 0x1a, 0, 1);
        menu(a, 1);
        // Menu entry 1 only records a start-for-result, so the manager is built by hand from that
        // intent.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<Screen5000EManagerActivity> manager = Robolectric.buildActivity(Screen5000EManagerActivity.class, intent).setup();
        Screen5000EManagerActivity m = manager.get();
        idleUntil(() -> m.grid.spans != null); // the device answers the ping
        ScreenEditView view = m.mScreenEditView;
        float x = 300, y = 100; // on screen 2 of the grid
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at the same point make a tap, which opens the port
        // popup for that grid cell.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        tapItem(popupList(), 0); // port 1 feeds screen 2
        click(m, R.id.Ok);
        // After OK, the device's first two span entries both read 2.
        deviceUntil(() -> device.spans[0] == 2 && device.spans[1] == 2);

        // The first manager is destroyed before menu entry 1 starts a second one.
        manager.destroy();
        menu(a, 1);
        intent = shadowOf(a).getNextStartedActivityForResult().intent;
        manager = Robolectric.buildActivity(Screen5000EManagerActivity.class, intent).setup();
        Screen5000EManagerActivity m2 = manager.get();
        // Setting the column count to 1 is the only change made in this second manager.
        m2.colNumberInput.setValue(1);
        click(m2, R.id.Ok);
        deviceUntil(() -> device.cols == 1);
        idleUntil(m2::isFinishing, 12); // 8 s for the device to apply it, then the ports and a refresh
        assertEquals(Activity.RESULT_OK, shadowOf(m2).getResultCode());
        // No result is fed back by hand here, yet the main screen refreshes itself to a total
        // width of 1920, the width of a single column.
        idleUntil(() -> a.mKsEditFragment.getScreen().getTotalWidth() == 1920);
        manager.destroy();
    }

    @Test
    public void theScreenManagerOffersACustomResolution() throws Exception {
        MainKs5000Activity a = open(IP, 0x1a, 0, 1);
        menu(a, 1);
        ActivityController<Screen5000EManagerActivity> manager = Robolectric.buildActivity(Screen5000EManagerActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup();
        click(manager.get(), R.id.mResolution);
        RecyclerView list = popupList();
        // The last popup entry is the custom resolution, and choosing it must open a
        // ResolutionSettingDialog.
        tapItem(list, list.getAdapter().getItemCount() - 1); // custom
        assertTrue(dialog() instanceof ResolutionSettingDialog);
        manager.destroy();
    }
}
