/*
 * Checks the layer editor shared by the KS screens, on a KS9800B at `IP`. It covers the initial
 * device state and the refresh that replaces it, and marquee creation, drags and typed positions,
 * including refused values. It also covers the fit, fill, order and close buttons, sending sources
 * by double tap or drop, preset save, recall and rename, and the back confirmation. Device state
 * is changed only inside `synchronized (device)`, and device-side results are awaited with
 * `deviceUntil`.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.ArrayList;

/** The layer editor all KS screens share (KsBaseActivity, KommanderKsEditFragment), on a KS9800B. */
@RunWith(RobolectricTestRunner.class)
public class KsEditorTest extends KsTestBase {
    static final String IP = "127.0.0.40";

    /**
     * Same lookup as `text` in Ks9800Test: a row that is not laid out makes it throw.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theDeviceStateIsShownAndAPushAfterRefreshReplacesIt() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        Layer layer = (Layer) a.mKsEditFragment.getChildAt(0).getTag();
        assertEquals(1920, layer.pos.width);
        click(a, R.id.btn_open_left);
        idleUntil(() -> a.mSourceRecyclerView.getChildCount() == 4); // group 1 open: 2 headers, 2 inputs
        idleUntil(() -> "IN1-2".equals(row(a.mSourceRecyclerView, 2, R.id.source_name_text_view))); // names from the device
        click(a, R.id.btn_close_left);
        // Closing the left panel shows the preset list, which has 200 entries.
        assertEquals(200, a.mSourceRecyclerView.getAdapter().getItemCount()); // the preset list

        synchronized (device) {
            // The device's first layer is moved and shrunk directly, and refresh must pull back x
            // 100 and height 540.
            device.layers.get(0).pos = new int[]{100, 200, 960, 540};
        }
        click(a, R.id.btn_refresh);
        idleUntil(() -> ((Layer) a.mKsEditFragment.getChildAt(0).getTag()).pos.x == 100);
        assertEquals(540, ((Layer) a.mKsEditFragment.getChildAt(0).getTag()).pos.height);
    }

    @Test
    public void layersAreCreatedMovedTypedAndRefusedOutsideTheScreen() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        KommanderKsEditFragment canvas = a.mKsEditFragment;
        drag(canvas, 2200, 250, 3500, 900); // a marquee on the empty cell
        expectLayers("0@0,0,1920,1080 0@2200,250,1300,650");
        click(a, R.id.btn_create_layer);
        // Create places the new layer 65 px right of and 65 px below the last layer, with the same
        // size.
        expectLayers("0@0,0,1920,1080 0@2200,250,1300,650 0@2265,315,1300,650");

        tapCanvas(canvas, 500, 500);
        drag(canvas, 500, 500, 700, 500);
        // The 200 px drag leaves the first layer at x 199 on the device.
        expectLayers("0@199,0,1920,1080 0@2200,250,1300,650 0@2265,315,1300,650");
        EditText w = a.layerPosW.findViewById(R.id.mTextView); // typed into the position panel
        w.requestFocus();
        w.selectAll();
        for (char c : "1000".toCharArray()) // key by key: 1 and 10, below the minimum, wait for more
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
                w.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_0 + c - '0'));
        // Only the full value 1000 reaches the device, and height and position are kept.
        expectLayers("0@199,0,1000,1080 0@2200,250,1300,650 0@2265,315,1300,650");
        a.layerPosY.setValue(200); // would leave the screen: refused and rolled back
        assertEquals(0, a.layerPosY.getValue());
        // The editor's own layer is rolled back as well, not only the panel value.
        assertEquals(0, canvas.getCurrentLayer().pos.y);
        expectLayers("0@199,0,1000,1080 0@2200,250,1300,650 0@2265,315,1300,650");
    }

    @Test
    public void layerButtonsFitFillOrderAndCloseOnTheDevice() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        KommanderKsEditFragment canvas = a.mKsEditFragment;
        drag(canvas, 2200, 250, 3500, 900);
        expectLayers("0@0,0,1920,1080 0@2200,250,1300,650");
        tapCanvas(canvas, 2500, 500);
        click(a, R.id.btn_fill_window); // fit to its cell
        // Fill snaps the layer to its cell, the second one, at x 1920 with size 1920 × 1080.
        expectLayers("0@0,0,1920,1080 0@1920,0,1920,1080");
        click(a, R.id.btn_layer_bottom);
        expectLayers("0@1920,0,1920,1080 0@0,0,1920,1080");
        click(a, R.id.btn_layer_top);
        expectLayers("0@0,0,1920,1080 0@1920,0,1920,1080");
        click(a, R.id.btn_full_screen);
        // Full screen stretches the layer over both cells, 3840 wide.
        expectLayers("0@0,0,1920,1080 0@0,0,3840,1080");
        click(a, R.id.btn_layer_close);
        expectLayers("0@0,0,1920,1080");
        click(a, R.id.btn_layer_close_all);
        expectLayers("");
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void aSourceGoesToTheSelectedLayerByDoubleTapOrDrop() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        click(a, R.id.btn_open_left);
        tapCanvas(a.mKsEditFragment, 500, 500);
        tapItem(a.mSourceRecyclerView, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a quick second tap
        tapItem(a.mSourceRecyclerView, 2);
        // The double tap on row 2 sends source 1 to the selected first layer.
        deviceUntil(() -> device.layers.get(0).source == 1);

        tapItem(a.mSourceRecyclerView, 3); // the header of group 2 opens it
        longPressItem(a.mSourceRecyclerView, 2); // starts the drag of input 2-1
        // The clip names group 1 and source 0, and the device must show exactly those on the
        // layer.
        Intent source = new Intent().putExtra("groupId", 1).putExtra("sourceId", 0);
        View layer = a.mKsEditFragment.getChildAt(0);
        // The drop point is half the layer's right and bottom edges, which is its centre because
        // this layer starts at 0,0. The editor's scroll is subtracted to turn that into view
        // coordinates.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP})
            a.mKsEditFragment.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(layer.getRight() / 2f - a.mKsEditFragment.getScrollX())
                    .setY(layer.getBottom() / 2f - a.mKsEditFragment.getScrollY())
                    .setClipData(ClipData.newIntent("sourceData", source)).build());
        deviceUntil(() -> device.layers.get(0).group == 1 && device.layers.get(0).source == 0);
    }

    @Test
    public void presetsAreSavedWithOverwritePromptRecalledRefusedAndRenamed() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        click(a, R.id.btn_save_user_mode);
        Dialog first = dialog();
        click(first, R.id.btnOk);
        idleUntil(() -> !first.isShowing()); // saved: the next number is offered
        assertTrue(device.presets.containsKey(1));
        synchronized (device) {
            // An empty preset 2 is added to the device so that the next save, numbered 2, finds it
            // taken.
            device.presets.put(2, new ArrayList<>());
        }
        click(a, R.id.btn_save_user_mode);
        Dialog save = dialog();
        ((EditText) save.findViewById(R.id.presetNameInput)).setText("Stage");
        click(save, R.id.btnOk); // preset 2 is taken: the device asks
        // The save dialog is replaced by the overwrite prompt, and confirming stores the single
        // current layer in preset 2.
        idleUntil(() -> dialog() != save);
        click(dialog(), R.id.btn_ok);
        deviceUntil(() -> device.presets.get(2).size() == 1);

        click(a, R.id.btn_close_left);
        // Preset row 1, the second preset, now shows the saved name.
        assertEquals("Stage", ((TextView) a.mSourceRecyclerView.getLayoutManager().findViewByPosition(1)).getText());
        click(a, R.id.btn_layer_close_all);
        expectLayers("");
        tapItem(a.mSourceRecyclerView, 0); // recall preset 1, pushed back by the device
        idleUntil(() -> a.mKsEditFragment.getChildCount() == 1);
        expectLayers("0@0,0,1920,1080");
        tapItem(a.mSourceRecyclerView, 4); // preset 5 was never saved
        // Recalling an unsaved preset only shows the toast with this numeric resource id.
        assertEquals(a.getString(2131689653), toast());

        // A long press on preset row 2 opens the rename dialog, and the row shows the new name
        // after a short idle.
        longPressItem(a.mSourceRecyclerView, 2);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Talk");
        click(rename, R.id.ok);
        idle(100);
        assertEquals("Talk", ((TextView) a.mSourceRecyclerView.getLayoutManager().findViewByPosition(2)).getText());
    }

    @Test
    public void backAsksBeforeDisconnecting() throws Exception {
        MainKs9800Activity a = open(IP, 0xa0, 7, 1);
        a.onBackPressed();
        Dialog confirm = dialog();
        assertEquals(a.getString(R.string.dlg_close_confirm), ((TextView) confirm.findViewById(R.id.message)).getText());
        // Back alone only asks for confirmation and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(confirm, R.id.btn_ok);
        // Confirming returns to ConnectActivity and finishes the editor.
        assertEquals(ConnectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
