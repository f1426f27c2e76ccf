/*
 * Drives MainSv16Activity against an SV16 device and checks, byte by byte, what the device holds
 * after each user action. The device keeps one slot per window, read back through slot, and shown
 * turns a canvas Layer into the same five-number order so the two compare directly. Covered are
 * loading the state, creating, moving, resizing, sourcing, ordering and closing windows, black
 * screen, presets, the screen manager's layout, resolution, rate and sizes, brightness and
 * contrast, reset, source backup and a lost connection. Replies and frames are handled off the
 * main thread, so each check waits with waitFor instead of asserting at once.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** MainSv16Activity and its settings against the SV16 stand-in on 127.0.0.50-57. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class Sv16Test extends SvScreens {

    /**
     * Reads a big-endian unsigned 16-bit value: bytes 0x07 and 0x80 give 7 << 8 | 128 = 1920. The
     * & 0xff stops a byte above 127 from turning negative.
     */
    static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    /** The device's slot of a window, as (x, y, w, h, source). */
    int[] slot(int flag) {
        // Each slot holds x, y, width and height as 16-bit fields at offsets 0, 2, 4 and 6, and
        // the source at offset 8. The source is read as a signed byte.
        byte[] s = device.slots[flag];
        return new int[]{u16(s, 0), u16(s, 2), u16(s, 4), u16(s, 6), s[8]};
    }

    static int[] shown(Layer l) {
        return new int[]{l.pos.x, l.pos.y, l.pos.width, l.pos.height, l.sourceId};
    }

    @Test
    public void theStateIsLoadedAndShown() throws Exception {
        // The device is started before connecting so its state can be changed before the app loads
        // it.
        start("127.0.0.50", false);
        // Only the low byte of y is set and the width stays as it was. The screen must still show
        // a single window, so a nonzero y alone does not make a slot count as open.
        device.slots[2][3] = 100; // a closed window that kept its y
        MainSv16Activity main = connect("127.0.0.50", false, MainSv16Activity.class);
        GridConfig grid = main.mKsEditFragment.getScreen();
        assertEquals(4, grid.colWidths.length); // mode 0: four columns in a row
        assertEquals(1080, grid.rowHeights[0]);
        assertEquals(1, grid.items.size());
        assertArrayEquals(slot(0), shown((Layer) grid.items.get(0)));
        RecyclerView sources = main.findViewById(R.id.rv_sources);
        assertEquals(8, sources.getAdapter().getItemCount());
        assertEquals("DVI 1", ((TextView) sources.getChildAt(0).findViewById(R.id.select_preset)).getText().toString());
        // The resolution key arrives after the windows are shown, so it is waited for rather than
        // read at once.
        waitFor(() -> grid.getKey() != null);
        assertEquals("1920x1080", grid.getKey().toString());
        assertEquals(60, grid.sourceCount);
    }

    @Test
    public void layerEditsReachTheDevice() throws Exception {
        MainSv16Activity main = connect("127.0.0.51", false, MainSv16Activity.class);
        KommanderKsEditFragment canvas = main.mKsEditFragment;
        click(main, R.id.btn_create_layer); // opens window 1 at an offset of 65
        waitFor(() -> slot(1)[2] > 0);
        // The new window sits at x 65 with one cell's full size, 1920x1080, and source 0.
        assertArrayEquals(new int[]{65, 0, 1920, 1080, 0}, slot(1));

        // Moves window 1 right by 100 content units. Its final x is read back from the layer
        // because the canvas may adjust it.
        drag(canvas, canvas.getChildAt(1), 100, 0); // move
        Layer layer = canvas.getCurrentLayer();
        // The move frame is sent off the main thread, so this waits until the device's x matches
        // the layer.
        waitFor(() -> slot(1)[0] == layer.pos.x);
        assertTrue(layer.pos.x > 65);
        click(main, R.id.btn_full_screen); // resize to the whole screen
        // Full screen covers the whole row of four 1920-wide columns loaded in mode 0, so 4 * 1920
        // = 7680.
        waitFor(() -> slot(1)[2] == 4 * 1920);
        click(main, R.id.btn_open_left);
        RecyclerView sources = main.findViewById(R.id.rv_sources);
        tap(sources, 2);
        tap(sources, 2); // a double tap puts the source on the selected window
        waitFor(() -> layer.sourceId == 2);
        assertArrayEquals(slot(1), shown(layer));
        // From here the device refuses command 0x07, so the next double tap must fail.
        device.refused.add(0x07);
        tap(sources, 3);
        tap(sources, 3);
        // A refusal changes no state to wait on, so the reply is given time to arrive and the
        // looper is then drained.
        Thread.sleep(300);
        idle();
        assertEquals(2, layer.sourceId); // a refused source change leaves the window as it was

        click(main, R.id.btn_layer_top);
        // The device's order list is bottom first. Raising window 1 puts it in the last of its 8
        // entries, and lowering it puts it in entry 0.
        waitFor(() -> device.order.get(7) == 1);
        click(main, R.id.btn_layer_bottom);
        waitFor(() -> device.order.get(0) == 1);
        // Pressing empty space clears the selection, so the next press is what selects window 0.
        press(canvas, 5, 5); // empty space: nothing selected
        View first = canvas.getChildAt(1); // window 0, now on top
        // The press point is the window's centre in canvas coordinates, which is why the canvas
        // scroll is subtracted.
        press(canvas, first.getLeft() + first.getWidth() / 2f - canvas.getScrollX(), first.getTop() + first.getHeight() / 2f - canvas.getScrollY());
        click(main, R.id.btn_layer_close);
        // A closed window reads back with width 0 in its slot.
        waitFor(() -> slot(0)[2] == 0);
        assertEquals(1, ((Layer) canvas.getScreen().items.get(0)).flag); // window 1 keeps its slot
        click(main, R.id.btn_layer_close_all);
        waitFor(() -> slot(1)[2] == 0);
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void blackScreenIsSwitched() throws Exception {
        MainSv16Activity main = connect("127.0.0.52", false, MainSv16Activity.class);
        click(main, R.id.btn_black_screen);
        waitFor(() -> device.black);
        // The button's selected state follows the device's black-screen state.
        assertTrue(main.blackScreen.isSelected());
        click(main, R.id.btn_black_screen);
        waitFor(() -> !device.black);
    }

    @Test
    public void presetsAreSavedAndRecalled() throws Exception {
        MainSv16Activity main = connect("127.0.0.53", false, MainSv16Activity.class);
        click(main, R.id.btn_save_user_mode);
        Dialog save = dialog();
        // The dialog fills in the first free preset number only after asking the device, so this
        // waits for "1".
        waitFor(() -> "1".equals(((TextView) save.findViewById(R.id.mTextView)).getText().toString()));
        click(save, R.id.btnOk);
        // Success both stores preset 1 on the device and closes the dialog.
        waitFor(() -> device.presets.containsKey(1) && !save.isShowing());

        click(main, R.id.btn_create_layer);
        waitFor(() -> slot(1)[2] > 0);
        click(main, R.id.btn_save_user_mode); // slot 1 is taken: the dialog offers 2; going back to 1 asks first
        Dialog again = dialog();
        waitFor(() -> "2".equals(((TextView) again.findViewById(R.id.mTextView)).getText().toString()));
        // Stepping back to 1, which is already taken, makes OK ask before overwriting.
        click(again, R.id.sub);
        click(again, R.id.btnOk);
        Dialog prompt = dialog();
        assertEquals(main.getString(R.string.overwrite_preset, 1), ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        click(prompt, R.id.btn_ok);
        // The overwritten preset now also holds window 1, so entry 1 of its data is no longer all
        // zero.
        waitFor(() -> device.presets.get(1)[1][5] != 0);
        // With command 0x10 refused, saving shows operation_failed and leaves the dialog open.
        device.refused.add(0x10);
        click(main, R.id.btn_save_user_mode);
        Dialog refused = dialog();
        waitFor(() -> "2".equals(((TextView) refused.findViewById(R.id.mTextView)).getText().toString()));
        click(refused, R.id.btnOk);
        waitFor(() -> main.getString(R.string.operation_failed).equals(toast()));
        assertTrue(refused.isShowing());
        refused.dismiss();

        // A zeroed slot reads as width 0, so window 1 disappears on refresh, and window 0's source
        // changes to 5.
        device.slots[1] = new byte[19]; // the device changes; a refresh shows it
        device.slots[0][8] = 5;
        click(main, R.id.btn_refresh);
        waitFor(() -> main.mKsEditFragment.getScreen().items.size() == 1);
        click(main, R.id.btn_close_left); // presets list
        RecyclerView presets = main.findViewById(R.id.rv_sources);
        // Row 0 recalls preset 1, saved with both windows and source 0, so two windows return and
        // slot 0's source goes back to 0.
        tap(presets, 0);
        waitFor(() -> main.mKsEditFragment.getScreen().items.size() == 2);
        assertEquals(0, slot(0)[4]);
        tap(presets, 4); // never saved: the device answers 00
        waitFor(() -> main.getString(R.string.layout_fail).equals(toast()));
    }

    @Test
    public void screenManagerSendsLayoutResolutionRateAndSizes() throws Exception {
        MainSv16Activity main = connect("127.0.0.54", false, MainSv16Activity.class);
        waitFor(() -> main.mKsEditFragment.getScreen().getKey() != null);
        // The manager is started for a result, so the test builds it from the recorded intent
        // itself.
        menu(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ScreenSv16ManagerActivity manager = Robolectric.buildActivity(ScreenSv16ManagerActivity.class, intent).setup().get();
        idle();
        click(manager, R.id.layout_1); // 2x2
        click(manager, R.id.resolution);
        tap((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 1); // 1280x720
        ((Spinner) manager.findViewById(R.id.hz)).setSelection(1); // 50 Hz
        // Child 3 of the screen view is the width field of the second column.
        EditText secondWidth = (EditText) ((ViewGroup) manager.findViewById(R.id.screenView)).getChildAt(3);
        // Focus is given and taken away around the edit, as it would be when a user types.
        secondWidth.requestFocus();
        secondWidth.setText("1000");
        secondWidth.clearFocus();
        click(manager, R.id.ok);
        // Sizes go out cell by cell, so the last cell is the one waited for.
        waitFor(() -> device.sizes[3][0] == 1000); // the last cell sent
        assertEquals(2, device.mode);
        assertEquals(1280, device.resW);
        assertEquals(1, device.rateIdx);
        assertEquals("[[1280, 720], [1000, 720], [1280, 720], [1000, 720]]", Arrays.deepToString(device.sizes)); // rows outer

        // The manager's result is handed back as the system would. The grid then takes the new
        // column widths and row heights and shows no windows.
        shadowOf(main).receiveResult(intent, shadowOf(manager).getResultCode(), null);
        GridConfig grid = main.mKsEditFragment.getScreen();
        assertEquals("[1280, 1000] [720, 720] 0", Arrays.toString(grid.colWidths) + " " + Arrays.toString(grid.rowHeights) + " " + grid.items.size());

        menu(main, 0); // then 4x1 at 1920x1080: no sizes are sent, the device sets its cells to the resolution
        ScreenSv16ManagerActivity second = Robolectric.buildActivity(ScreenSv16ManagerActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        click(second, R.id.layout_2);
        click(second, R.id.resolution);
        // Popup row 13 is the 1920x1080 resolution checked below.
        tap((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 13);
        click(second, R.id.ok);
        waitFor(() -> device.resW == 1920);
        click(main, R.id.btn_refresh);
        // The 4x1 layout gives one 1920-wide column and four 1080-high rows, shown only after the
        // refresh.
        waitFor(() -> main.mKsEditFragment.getScreen().rowHeights.length == 4);
        GridConfig shown = main.mKsEditFragment.getScreen();
        assertEquals("[1920] [1080, 1080, 1080, 1080]", Arrays.toString(shown.colWidths) + " " + Arrays.toString(shown.rowHeights));
    }

    @Test
    public void brightnessAndContrastAreReadWrittenAndFixed() throws Exception {
        MainSv16Activity main = connect("127.0.0.55", false, MainSv16Activity.class);
        device.brightness = 70;
        device.contrast = 40;
        menu(main, 1);
        Dialog dialog = dialog();
        // The dialog loads its values from the device: brightness 70 on the seek bar and contrast
        // 40 as text.
        waitFor(() -> ((SeekBar) dialog.findViewById(R.id.seek_bar)).getProgress() == 70);
        assertEquals("40", ((TextView) dialog.findViewById(R.id.info2)).getText().toString());
        click(dialog, R.id.add); // written live, at most every 300 ms
        click(dialog, R.id.sub2);
        // Advancing the looper past the 300 ms limit lets the pending write go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> device.brightness == 71 && device.contrast == 39);
        // Brightness is cleared on the device so that the OK below must send 71 again.
        device.brightness = 0;
        click(dialog, R.id.ok); // fixed with 18 packages the device does not answer
        waitFor(() -> !dialog.isShowing() && device.brightness == 71);
    }

    @Test
    public void resetReloadsTheFactoryState() throws Exception {
        MainSv16Activity main = connect("127.0.0.56", false, MainSv16Activity.class);
        click(main, R.id.btn_create_layer);
        waitFor(() -> main.mKsEditFragment.getScreen().items.size() == 2);
        // With command 0x0e refused, reset fails and the screen keeps both windows.
        device.refused.add(0x0e);
        menu(main, 2);
        click(dialog(), R.id.btn_ok);
        waitFor(() -> main.getString(R.string.reset_fail).equals(toast()));
        assertEquals(2, main.mKsEditFragment.getScreen().items.size());
        device.refused.clear();
        menu(main, 2);
        click(dialog(), R.id.btn_ok);
        // A successful reset reloads the state with one window and leaves slot 1 closed.
        waitFor(() -> main.mKsEditFragment.getScreen().items.size() == 1);
        assertEquals(0, slot(1)[2]);
        assertEquals(main.getString(R.string.reset_success), toast());
    }

    @Test
    public void sourceBackupIsShownAndSet() throws Exception {
        MainSv16Activity main = connect("127.0.0.57", false, MainSv16Activity.class);
        device.backups[1] = 0;
        menu(main, 3);
        Dialog dialog = dialog();
        GridLayout table = dialog.findViewById(R.id.content);
        // Each source has a label then a spinner, so the spinner of source n is child 2n + 1.
        waitFor(() -> table.getChildCount() == 16); // label and choice of each of the 8 sources
        Spinner second = (Spinner) table.getChildAt(3);
        // Backup value 0, set just above, is shown as "DVI 1".
        assertEquals("DVI 1", second.getSelectedItem());
        assertEquals("NONE", ((Spinner) table.getChildAt(1)).getSelectedItem());
        second.setSelection(4);
        // The selection is written as soon as it changes, with spinner position 4 stored as 4.
        waitFor(() -> device.backups[1] == 4);
        // With command 0x14 refused, the change shows set_failed and the spinner returns to the
        // device's value.
        device.refused.add(0x14);
        second.setSelection(5);
        waitFor(() -> main.getString(R.string.set_failed).equals(toast()));
        assertEquals(4, second.getSelectedItemPosition()); // back on what the device holds
    }

    @Test
    public void aLayerMovedAfterTheConnectionDropsShowsTheError() throws Exception {
        MainSv16Activity main = connect("127.0.0.59", false, MainSv16Activity.class);
        KommanderKsEditFragment canvas = main.mKsEditFragment;
        View window = canvas.getChildAt(0);
        // The window's centre, in canvas coordinates, is pressed to select it.
        press(canvas, window.getLeft() + window.getWidth() / 2f - canvas.getScrollX(), window.getTop() + window.getHeight() / 2f - canvas.getScrollY());
        // Both the device and the app's socket are closed, so the next frame gets no reply and
        // times out.
        device.close();
        main.socketClient.close(); // the device is gone
        click(main, R.id.btn_layer_top);
        waitFor(() -> main.getString(R.string.timeout).equals(toast()));
    }
}
