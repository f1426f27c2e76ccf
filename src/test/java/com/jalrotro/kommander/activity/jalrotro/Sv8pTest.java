/*
 * Drives MainKsv8pActivity against an SV8P device whose state lives in device.frames. The checks
 * cover the loaded state, window edits that the device receives as a whole list, black screen,
 * presets, card brightness, reset, monitor mode, effects and source backup. Frames and replies
 * come off the main thread, so each device check waits with waitFor.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import devices.KsDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** MainKsv8pActivity and its settings against the SV8P stand-in on 127.0.0.58. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class Sv8pTest extends SvScreens {
    static final String IP = "127.0.0.58";

    /**
     * The state that tests read and preset lives in this KsDevice, while refusals are set on
     * device itself.
     */
    KsDevice frames() {
        return device.frames;
    }

    @Test
    public void theStatePushIsShown() throws Exception {
        MainKsv8pActivity main = connect(IP, true, MainKsv8pActivity.class);
        GridConfig grid = main.mKsEditFragment.getScreen();
        assertEquals(2, grid.colWidths.length);
        KsDevice.Layer first = frames().layers.get(0);
        Layer shown = (Layer) grid.items.get(0);
        // The device's first window and the canvas's first layer must have the same x, y, width
        // and height.
        assertArrayEquals(first.pos, new int[]{shown.pos.x, shown.pos.y, shown.pos.width, shown.pos.height});
        RecyclerView sources = main.findViewById(R.id.rv_sources);
        assertEquals(6, sources.getAdapter().getItemCount());

        frames().black = true; // a change on the device shows after a refresh
        click(main, R.id.btn_refresh);
        waitFor(() -> main.blackScreen.isSelected());
    }

    @Test
    public void layerChangesAreSentAsTheFullList() throws Exception {
        MainKsv8pActivity main = connect(IP, true, MainKsv8pActivity.class);
        KommanderKsEditFragment canvas = main.mKsEditFragment;
        click(main, R.id.btn_create_layer);
        // Creating a window grows the device's list from one window to two.
        waitFor(() -> frames().layers.size() == 2);
        drag(canvas, canvas.getChildAt(1), 60, 0);
        Layer moved = canvas.getCurrentLayer();
        // The device's list holds the moved window at index 1 with the canvas's x. The window
        // started at 65, so x > 65 proves the drag arrived.
        waitFor(() -> frames().layers.get(1).pos[0] == moved.pos.x && moved.pos.x > 65);
        click(main, R.id.btn_layer_bottom);
        // The list is bottom first, so after lowering it the moved window's flag is in entry 0.
        waitFor(() -> frames().layers.get(0).flag == moved.flag);
        click(main, R.id.btn_layer_close);
        waitFor(() -> frames().layers.size() == 1);
        click(main, R.id.btn_layer_close_all);
        waitFor(() -> frames().layers.isEmpty());
    }

    @Test
    public void blackScreenAndPresets() throws Exception {
        MainKsv8pActivity main = connect(IP, true, MainKsv8pActivity.class);
        click(main, R.id.btn_black_screen);
        waitFor(() -> frames().black);
        click(main, R.id.btn_black_screen);
        waitFor(() -> !frames().black);

        click(main, R.id.btn_save_user_mode);
        click(dialog(), R.id.btnOk);
        // Saving with the offered number stores preset 1 on the device.
        waitFor(() -> frames().presets.containsKey(1));
        click(main, R.id.btn_create_layer);
        waitFor(() -> frames().layers.size() == 2);
        click(main, R.id.btn_close_left);
        RecyclerView presets = main.findViewById(R.id.rv_sources);
        tap(presets, 0); // recalled, then the screen reloads
        waitFor(() -> main.mKsEditFragment.getScreen().items.size() == 1);
        tap(presets, 3); // never saved: the device answers EE
        waitFor(() -> main.getString(R.string.layout_fail).equals(toast()));
    }

    @Test
    public void cardBrightnessAndReset() throws Exception {
        MainKsv8pActivity main = connect(IP, true, MainKsv8pActivity.class);
        menu(main, 0);
        Dialog brightness = dialog();
        // The dialog shows the device's starting brightness of 128, the same value a reset
        // restores below.
        assertEquals("128", ((TextView) brightness.findViewById(R.id.info)).getText().toString());
        ((SeekBar) brightness.findViewById(R.id.mSeekBar)).setProgress(200);
        // Advancing the looper past the write delay lets the seek bar's value reach the device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> frames().brightness == 200);

        menu(main, 1);
        // Menu entry 1 shows a no_support toast instead of a dialog.
        assertEquals(main.getString(R.string.no_support), toast());

        // With command 0x04 refused, reset shows reset_fail, and it succeeds once the refusal is
        // cleared.
        device.refused.add(0x04);
        menu(main, 2);
        click(dialog(), R.id.btn_ok);
        waitFor(() -> main.getString(R.string.reset_fail).equals(toast()));
        device.refused.clear();
        menu(main, 2);
        click(dialog(), R.id.btn_ok);
        waitFor(() -> main.getString(R.string.reset_ok).equals(toast()));
        // A successful reset brings brightness back from 200 to 128.
        assertEquals(128, frames().brightness);
    }

    @Test
    public void monitorSettingEffectsAndSourceBackup() throws Exception {
        // The device is started first so its monitor mode and backup offsets can be set before the
        // app reads them.
        start(IP, true);
        frames().mode = 2;
        frames().offsets[1] = 4;
        MainKsv8pActivity main = connect(IP, true, MainKsv8pActivity.class);
        menu(main, 3);
        Dialog monitor = dialog();
        RadioGroup modes = monitor.findViewById(R.id.rg);
        assertEquals(R.id.m2, modes.getCheckedRadioButtonId());
        // Checking a radio button writes the new mode to the device without closing the dialog.
        modes.check(R.id.m3);
        waitFor(() -> frames().mode == 3);
        monitor.dismiss();

        // Menu entries 4 and 5 open one effect dialog each, and a selection in the n-th dialog is
        // recorded in effects[1 + n].
        for (int mode = 0; mode < 2; mode++) {
            menu(main, 4 + mode);
            Dialog effect = dialog();
            ((Spinner) effect.findViewById(R.id.spinner_effect)).setSelection(2);
            int[] expected = {2, 12};
            int index = 1 + mode;
            waitFor(() -> Arrays.equals(frames().effects[index], expected));
            effect.dismiss();
        }

        menu(main, 6);
        Dialog backup = dialog();
        Spinner dvi2 = backup.findViewById(R.id.spinner1);
        // Offset 4, set before connecting, is shown as "DP", and choosing position 5 stores 5.
        assertEquals("DP", dvi2.getSelectedItem());
        dvi2.setSelection(5);
        waitFor(() -> frames().offsets[1] == 5);
        // The backup dialog stays open after a write.
        assertTrue(backup.isShowing());
    }
}
