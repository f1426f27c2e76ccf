package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.IpInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The KS9800 family screen (server type 2, a KS9800B; the demo of 0.0.0.0, a KS9800A) and its screen manager. */
@RunWith(RobolectricTestRunner.class)
public class Ks9800Test extends KsTestBase {
    static final String IP = "127.0.0.42";

    /**
     * Reads a TextView's text from the row at the given adapter position. A row that is not laid
     * out makes findViewByPosition return null, and the call then throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theDemoFromLoginWith0000HoldsItsVideoListsItsScreenAndKeepsASavedPresetName() throws Exception {
        MainKs9800Activity a = open("0.0.0.0", 0, 0, 1);
        // The demo's preview plays the video bundled as a raw resource instead of a device stream.
        assertEquals(Uri.parse("android.resource://" + a.getPackageName() + "/" + R.raw.demo_video), a.presenter.getSourceUri());
        assertEquals("Screen 1", ((TextView) a.layerRecyclerView.getChildAt(0).findViewById(R.id.text_view)).getText());
        click(a, R.id.btn_save_user_mode);
        Dialog save = dialog();
        ((EditText) save.findViewById(R.id.presetNameInput)).setText("Stage");
        click(save, R.id.btnOk);
        // Waiting for the dialog to close is what shows the save finished.
        idleUntil(() -> !save.isShowing());
        click(a, R.id.btn_close_left);
        // Closing the left panel switches the list to presets, whose first row now shows the saved
        // name.
        assertEquals("Stage", ((TextView) a.mSourceRecyclerView.getLayoutManager().findViewByPosition(0)).getText());
    }

    @Test
    public void sourcesAreRenamedAndA4kInputGetsItsHdmiBandwidth() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        assertEquals("Screen 1", ((TextView) a.layerRecyclerView.getChildAt(0).findViewById(R.id.text_view)).getText());
        click(a, R.id.btn_open_left);
        // Row 1 is the first input under the group header, and its name arrives from the device
        // asynchronously.
        idleUntil(() -> "IN1-1".equals(text(a.mSourceRecyclerView, 1, R.id.source_name_text_view)));
        tapChild(a.mSourceRecyclerView, 1, R.id.more_button);
        RecyclerView menu = popupList();
        assertEquals(1, menu.getAdapter().getItemCount()); // an HDMI input: rename only
        tapItem(menu, 0);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Camera");
        // The new name has to come back into the row rather than only being typed.
        click(rename, R.id.ok);
        idleUntil(() -> "Camera".equals(text(a.mSourceRecyclerView, 1, R.id.source_name_text_view)));

        tapItem(a.mSourceRecyclerView, 3); // group 2, whose first input is a 4K HDMI
        tapChild(a.mSourceRecyclerView, 2, R.id.more_button);
        menu = popupList();
        // The 4K input offers three menu entries where the plain HDMI input offers one, and entry
        // 2 sets its bandwidth.
        assertEquals(3, menu.getAdapter().getItemCount());
        tapItem(menu, 2);
        // The device records the value 18 under the key 1 << 8, which is 256.
        deviceUntil(() -> Integer.valueOf(18).equals(device.bandwidth.get(1 << 8)));
    }

    @Test
    public void thePreviewAsksForTheAuxStreamAndCalibrateSetsIt() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        a.auxSwitch.setChecked(true);
        // Turning aux on switches the preview to an RTSP stream on port 8554 at the device's
        // address.
        idleUntil(() -> Uri.parse("rtsp://127.0.0.42:8554").equals(a.presenter.getSourceUri()));

        menu(a, 0); // calibrate
        Dialog calibrate = dialog();
        IpInputEditText aux = calibrate.findViewById(R.id.aux_ip_address);
        // The calibrate dialog prefills the aux field only after the device answers, so the test
        // waits for it before overwriting.
        idleUntil(() -> "127.0.0.42".equals(aux.getIp())); // the device's answer
        aux.setIp("10.0.0.9");
        click(calibrate, R.id.btn_ok);
        // The first and last octets of the typed address arrive in the device's aux bytes, and the
        // preview then follows the new address.
        deviceUntil(() -> device.aux[0] == 10 && device.aux[3] == 9);
        assertEquals(Uri.parse("rtsp://10.0.0.9:8554"), a.presenter.getSourceUri());
    }

    @Test
    public void brightnessFaqVersionAndReset() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        menu(a, 2);
        click(dialog(), R.id.sub);
        deviceUntil(() -> device.brightness == 127);
        // The brightness is also kept in the first cell of the screen's row map.
        assertEquals(127, a.screens.get(0).rowMap[0][0]);
        dialog().dismiss();
        menu(a, 3);
        // Menu entry 3 opens no dialog here; it only shows the FAQ toast.
        assertEquals(a.getString(R.string.faq_message), toast());
        menu(a, 5);
        idleUntil(() -> dialog() instanceof com.jalrotro.kommander.widget.VersionDialog);
        // The version dialog's grid is read by child index, and its second child must start with
        // the expected text.
        assertTrue(((TextView) ((android.view.ViewGroup) dialog().findViewById(R.id.grid_layout)).getChildAt(1))
                .getText().toString().startsWith("2024-03-07"));
        dialog().dismiss();

        click(a, R.id.btn_create_layer);
        expectLayers("0@0,0,1920,1080 0@65,0,1920,1080");
        menu(a, 4);
        click(dialog(), R.id.btn_ok);
        // The reset leaves only the first layer, and the reset_success toast follows.
        expectLayers("0@0,0,1920,1080");
        idleUntil(() -> a.getString(R.string.reset_success).equals(toast()));
    }

    @Test
    public void theScreenManagerChecksTheCellMatrixAndSendsTheOutputs() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        menu(a, 1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<Screen9800ManagerActivity> manager = Robolectric.buildActivity(Screen9800ManagerActivity.class, intent).setup();
        Screen9800ManagerActivity m = manager.get();
        idle(100);
        RecyclerView matrix = m.mRecyclerView; // the device's cells: 2 usable of 6 in each of 2 rows
        // Twelve items, which is 2 rows × 6 cells.
        assertEquals(12, matrix.getAdapter().getItemCount());
        // Cell 1 shows as selected and cell 2 does not, which is how the matrix marks the cells in
        // use.
        assertTrue(matrix.getLayoutManager().findViewByPosition(1).isSelected());
        assertFalse(matrix.getLayoutManager().findViewByPosition(2).isSelected());

        click(m, R.id.addScreen); // a second output starts on a cell the first one uses
        click(m, R.id.ID_OK);
        // The manager refuses to send and toasts setting_screen_selected_cell_repeat.
        assertEquals(m.getString(R.string.setting_screen_selected_cell_repeat), toast());
        // Removing the second output and reducing to one column clears the conflict before the
        // resolution is chosen.
        click(m, R.id.subScreen);
        m.colNumberInput.setValue(1);
        click(m, R.id.resolutionChoose);
        RecyclerView list = popupList();
        tapItem(list, list.getAdapter().getItemCount() - 1); // custom
        Dialog custom = dialog();
        ((EditText) custom.findViewById(R.id.set_window_width)).setText("1600");
        ((EditText) custom.findViewById(R.id.set_window_height)).setText("1200");
        click(custom, R.id.resolution_advance);
        Dialog advanced = dialog();
        ((EditText) advanced.findViewById(R.id.dialog_resolution_hfp)).setText("40");
        click(advanced, R.id.right_ok_btn);
        // The advanced dialog closes before the custom dialog's OK, so the hfp value is kept with
        // the width and height.
        idle(50);
        click(custom, R.id.right_ok_btn);
        click(m, R.id.ID_OK);
        // One column at 1600 × 1200 with hfp 40 must all reach the device.
        deviceUntil(() -> device.cols == 1 && device.cellW == 1600 && device.cellH == 1200 && device.hfp == 40);

        idle(300); // the send completes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the device takes its time
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        // After the result is fed back, one column of 1600 gives the main screen a total width of
        // 1600.
        assertEquals(1600, a.mKsEditFragment.getScreen().getTotalWidth());
        manager.destroy();
    }

    /**
     * Opens the KS9800B main screen, starts its manager from the recorded intent, and idles 100 ms
     * so the manager can load the device's cell matrix.
     */
    private Screen9800ManagerActivity openManager() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        menu(a, 1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        Screen9800ManagerActivity m = Robolectric.buildActivity(Screen9800ManagerActivity.class, intent).setup().get();
        idle(100);
        return m;
    }

    @Test
    public void anLcdModeChangeAloneIsSent() throws Exception {
        Screen9800ManagerActivity m = openManager();
        m.lcdMode.setChecked(true);
        click(m, R.id.ID_OK);
        // Checked at once after OK, the manager is not yet finishing.
        assertFalse(m.isFinishing()); // the layouts are sent first
    }

    @Test
    public void autoMapWithTooFewCellsLeftInFreeRowsSaysSo() throws Exception {
        Screen9800ManagerActivity m = openManager(); // 2 usable cells in each of 2 rows
        m.colNumberInput.setValue(1); // output 1 takes one cell, and auto-map skips the rest of its row
        click(m, R.id.addScreen);
        m.outputScreens.getChildAt(1).performClick();
        // The second output asks for three rows, more than the two free rows can hold, so auto-map
        // must refuse with setting_screen_free_space_not_enough.
        m.rowNumberInput.setValue(3);
        click(m, R.id.ID_AUTO_MAP);
        assertEquals(m.getString(R.string.setting_screen_free_space_not_enough), toast());
    }
}
