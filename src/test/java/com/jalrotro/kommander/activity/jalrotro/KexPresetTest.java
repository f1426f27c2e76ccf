/*
 * Tests the KEX preset panel against a KexDevice whose presets map is filled before the device
 * starts. Listing, recalling, renaming and saving are each checked against the device's state
 * afterward, along with an error reply from the device.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The KEX screen's presets: the device's list, recall, rename and save. */
public class KexPresetTest extends KexTestBase {
    /**
     * Each KEX test class uses its own loopback address.
     */
    static final String IP = "127.0.0.63";
    /**
     * Two windows with windowUID 5 and 6: A at x = 0 and B at x = 1920, each 1920 by 1080.
     */
    static final String TWO_WINDOWS = "[{\"windowId\":1,\"windowUID\":5,\"name\":\"A\",\"crop\":{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080},"
            + "\"position\":{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080},\"source\":{\"slot\":1,\"channel\":2,\"crop\":0}},"
            + "{\"windowId\":2,\"windowUID\":6,\"name\":\"B\",\"crop\":{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080},"
            + "\"position\":{\"x\":1920,\"y\":0,\"w\":1920,\"h\":1080},\"source\":{\"slot\":2,\"channel\":1,\"crop\":0}}]";

    /**
     * The user-mode button switches the shared rv_sources list from sources to presets.
     */
    RecyclerView presets() throws InterruptedException {
        click(R.id.userModeBtn);
        return screen.findViewById(R.id.rv_sources);
    }

    /**
     * The name is put into the JSON unescaped, so it must not contain quotes or backslashes.
     */
    void preset(int id, String name, String windows) {
        device.presets.put(id, json("{\"presetId\":" + id + ",\"name\":\"" + name + "\",\"windows\":" + windows + "}"));
    }

    @Test
    public void recallLoadsThePresetAndReloads() throws Exception {
        // The set-up runs before device.start, so the presets already exist when the screen first
        // loads.
        open(IP, "KEX", () -> {
            preset(1, "P1", "[]");
            preset(2, "Two", TWO_WINDOWS);
        });
        RecyclerView list = presets();
        // Presets are listed in id order.
        assertEquals("[P1, Two]", texts(list).toString());
        list.getChildAt(1).performClick();
        // Recall is asynchronous: the editor gets the preset's windows only after the device
        // replies.
        waitFor(() -> screen.mKsEditFragment.getChildCount() == 2);
        assertEquals(2, device.activePresetId);
        assertEquals(2, screen.mKsEditFragment.getChildCount());
        // 6 is the windowUID of window B in TWO_WINDOWS, and item 1 of the first screen holds that
        // value as its frame.
        assertEquals(6, screen.screens.get(0).items.get(1).frame);
    }

    @Test
    public void renameReachesTheDevice() throws Exception {
        open(IP, "KEX", () -> preset(1, "P1", "[]"));
        // A long press on a preset row opens the rename dialog.
        presets().getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(" Stage ");
        dialog.findViewById(R.id.ok).performClick();
        settle();
        // The surrounding spaces of " Stage " are trimmed before the name is sent.
        assertEquals("Stage", device.presets.get(1).get("name").getAsString());
        reload();
        assertEquals("[Stage]", texts(presets()).toString());
    }

    @Test
    public void saveOffersTheSmallestFreeId() throws Exception {
        open(IP, "KEX", () -> {
            preset(1, "P1", "[]");
            preset(2, "P2", "[]");
            // Ids 1, 2 and 4 are taken, so the smallest free id is 3 and the suggested name is
            // "Preset 3".
            preset(4, "P4", "[]");
        });
        click(R.id.btn_save_user_mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Preset 3", ((TextView) dialog.findViewById(R.id.presetNameInput)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Preset 3", device.presets.get(3).get("name").getAsString());
        // The saved preset carries the editor's current single window.
        assertEquals(1, device.presets.get(3).getAsJsonArray("windows").size());
        // The new preset appears after P4 because the list follows id order.
        assertEquals("[P1, P2, P4, Preset 3]", texts(presets()).toString());
    }

    @Test
    public void aReplyOtherThanOkIsShown() throws Exception {
        open(IP, "KEX", () -> preset(7, "Gone", "[]"));
        RecyclerView list = presets();
        device.presets.clear(); // deleted on the device behind the app's back
        list.getChildAt(0).performClick();
        // The device's reply text itself is what the toast shows.
        waitFor(() -> "no such preset".equals(toast()));
        assertEquals("no such preset", toast());
        // After the failure, the list is reloaded from the device and is now empty.
        assertEquals("[]", texts(presets()).toString());
    }
}
