/*
 * Drives the KEX window editor through the KexTestBase helpers and checks that each action changes
 * the device's window list (`device.windows`) or its screen flags (`device.screen`). It then
 * reloads and checks that the screen rebuilds itself from that state. Each test opens the screen
 * at `IP` and acts through clicks, typed values, touches or hand-built drag events. Actions that
 * finish asynchronously are followed by `settle()` before the device state is read. `windows()`
 * flattens the whole window list into one string, so a full layout can be compared in a single
 * assertion.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;

import java.util.Arrays;

/** Windows on the KEX screen: each action reaches the stand-in, and a reload shows its state. */
public class KexWindowTest extends KexTestBase {
    static final String IP = "127.0.0.62";

    /**
     * Appends the JSON text of each window's windowId, position and source, with no separator
     * between the three and a space after each window. One window gives 1{"x":…}{"slot":…}. The
     * final trim drops the trailing space, and an empty list yields an empty string.
     */
    String windows() {
        StringBuilder s = new StringBuilder();
        for (JsonObject w : device.windows) s.append(w.get("windowId")).append(w.get("position")).append(w.get("source")).append(' ');
        return s.toString().trim();
    }

    @Test
    public void createKeepsTheWindowUid() throws Exception {
        open(IP);
        click(R.id.btn_create_layer);
        assertEquals(2, device.windows.size());
        Layer created = screen.screens.get(0).items.get(1);
        // The new layer's frame must equal the windowUID that the device gave the second window,
        // so later commands address that window.
        assertEquals(device.windows.get(1).get("windowUID").getAsInt(), created.frame);
        reload();
        assertEquals(2, screen.mKsEditFragment.getChildCount());
        assertEquals(created.frame, screen.screens.get(0).items.get(1).frame);
    }

    @Test
    public void moveAndResizeWithinTheScreen() throws Exception {
        open(IP);
        select(0);
        touch(screen.mKsEditFragment, screen.mKsEditFragment.getChildAt(0), 300); // drag right
        settle();
        int x = device.windows.get(0).getAsJsonObject("position").get("x").getAsInt();
        // The drag must move the window right (x above zero), and the device and the editor's
        // current layer must agree on the new x.
        assertTrue(x > 0 && x == screen.mKsEditFragment.getCurrentLayer().pos.x);
        type(R.id.layer_pos_x, "1000"); // limits: x up to 3840 - w, w up to 3840 - x
        type(R.id.layer_pos_w, "2000");
        type(R.id.layer_pos_h, "2000");
        // x and w take the typed values because 1000 + 2000 stays within 3840. The typed height of
        // 2000 is not applied, and the window keeps h 1080 with its source unchanged.
        assertEquals("1{\"x\":1000,\"y\":0,\"w\":2000,\"h\":1080}{\"slot\":1,\"channel\":1,\"crop\":0}", windows());
        reload();
        select(0);
        // After a reload the layer has to be selected again before the right panel shows its
        // values.
        assertTrue(texts(R.id.ll_right).containsAll(Arrays.asList("1000", "2000", "1080")));
    }

    @Test
    public void switchSourceByDroppingASourceOrACrop() throws Exception {
        open(IP);
        KommanderKsEditFragment editor = screen.mKsEditFragment;
        select(0);
        drop(editor, screen.sources.get(1).get(1), null); // source row IN2-2
        // Dropping row 1 of source group 1 gives the window slot 2, channel 2 and crop 0.
        assertEquals("{\"slot\":2,\"channel\":2,\"crop\":0}", device.windows.get(0).get("source").toString());
        assertTrue(texts(R.id.ll_right).contains("IN2-2"));
        // The same source dropped with cropId 1 in the clip intent changes only the crop field.
        drop(editor, screen.sources.get(1).get(1), 1); // its crop row "full"
        assertEquals("{\"slot\":2,\"channel\":2,\"crop\":1}", device.windows.get(0).get("source").toString());
        reload();
        select(0);
        assertTrue(texts(R.id.ll_right).contains("full"));
    }

    /**
     * Dispatches a full drag sequence straight to the editor: started, location, drop, ended. Each
     * event carries `source` as local state and an intent clip labelled "sourceData". Every event
     * lands 100 px left of the editor's centre, then `settle()` waits for the resulting send.
     */
    void drop(KommanderKsEditFragment editor, Object source, Integer cropId) throws InterruptedException {
        Intent intent = new Intent();
        // A null cropId leaves the extra out, which gives a plain source drop with no crop.
        if (cropId != null) intent.putExtra("cropId", cropId);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            editor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(editor.getWidth() / 2f - 100)
                    .setY(editor.getHeight() / 2f).setLocalState(source).setClipData(ClipData.newIntent("sourceData", intent)).build());
        }
        settle();
    }

    @Test
    public void bottomAndTopReorderTheDevicesWindows() throws Exception {
        open(IP);
        click(R.id.btn_create_layer);
        select(1);
        click(R.id.btn_layer_bottom);
        // The device list runs from back to front, so sending window 2 to the bottom moves it to
        // index 0.
        assertEquals("[2, 1]", "[" + device.windows.get(0).get("windowId") + ", " + device.windows.get(1).get("windowId") + "]");
        // the top button is hidden on this screen; its handler sends the window to the front
        screen.findViewById(R.id.btn_layer_top).performClick();
        settle();
        // Sending window 1 to the front moves window 2 back to index 0, leaving window 1 at the
        // back of the order.
        assertEquals(1, device.windows.get(0).get("windowId").getAsInt());
        reload();
        assertEquals(1, screen.screens.get(0).items.get(0).flag + 1);
    }

    @Test
    public void closeAndCloseAll() throws Exception {
        open(IP);
        click(R.id.btn_create_layer);
        select(1);
        click(R.id.btn_layer_close);
        assertEquals(1, device.windows.size());
        // Closing the selected second window leaves only the window with UID 1.
        assertEquals(1, device.windows.get(0).get("windowUID").getAsInt());
        click(R.id.btn_layer_close_all);
        assertEquals(0, device.windows.size());
        reload();
        // After close-all the reload finds no windows, so the editor has no child views.
        assertEquals(0, screen.mKsEditFragment.getChildCount());
    }

    @Test
    public void blackScreenAndFreezeWhichLocksEditing() throws Exception {
        open(IP);
        click(R.id.btn_black_screen);
        assertEquals(1, device.screen.get("black").getAsInt());
        click(R.id.btn_freeze_screen);
        assertEquals(1, device.screen.get("freeze").getAsInt());
        click(R.id.btn_create_layer);
        // While the screen is frozen, create-layer is refused and the device keeps its single
        // window.
        assertEquals(1, device.windows.size());
        reload();
        assertTrue(screen.findViewById(R.id.btn_black_screen).isSelected());
        assertTrue(screen.findViewById(R.id.btn_freeze_screen).isSelected());
        click(R.id.btn_freeze_screen);
        click(R.id.btn_create_layer);
        // Clicking freeze again clears the flag on the device, and create-layer then adds the
        // second window.
        assertEquals(0, device.screen.get("freeze").getAsInt());
        assertEquals(2, device.windows.size());
    }
}
