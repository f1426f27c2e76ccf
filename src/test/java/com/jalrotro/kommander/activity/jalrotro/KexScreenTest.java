/*
 * Tests what the KEX screen loads from the device: inputs with their channels and crops, the
 * screen and its windows, the black-screen flag, and presets. It also covers a failed layout load,
 * the KH8 user screen, and the two screen-selector modes, which persist when the screen is opened
 * again.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;

import org.junit.Test;

import java.util.Arrays;

/** The KEX screen's layout load and its screen selector. */
public class KexScreenTest extends KexTestBase {

    @Test
    public void loadsInputsCropsScreensWindowsAndPresets() throws Exception {
        // Both the preset and the black flag are set before the device starts, so the first load
        // sees them.
        open("127.0.0.60", "KEX", () -> {
            device.presets.put(1, json("{\"presetId\":1,\"name\":\"P1\",\"windows\":[]}"));
            device.screen.addProperty("black", 1);
        });
        RecyclerView list = screen.findViewById(R.id.rv_sources);
        // The source list shows each input, its channels, and the resolution.
        assertTrue(texts(list).containsAll(Arrays.asList("IN 1", "IN1-1", "1920x1080", "IN 2", "IN2-2")));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The rows are searched because the channel row's position in the list is not fixed.
            if (texts(row).contains("IN1-1")) row.performClick(); // opens the channel's crops
        }
        // The crops load asynchronously after the channel click.
        waitFor(() -> texts(list).contains("full"));
        assertTrue(texts(list).contains("full"));

        assertEquals("[Screen 1]", texts(R.id.spinner_screen_tab).toString());
        // In the default drop-down mode, the list form of the selector is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.sb_change_mode).getVisibility());
        // The device's black flag of 1 is shown as a selected black-screen button.
        assertTrue(screen.findViewById(R.id.btn_black_screen).isSelected());
        assertEquals(1, screen.mKsEditFragment.getChildCount());
        // Tapping the first window selects it and fills the right panel with its details.
        select(0);
        assertEquals("1", ((TextView) screen.findViewById(R.id.layer_flag)).getText().toString());
        assertTrue(texts(R.id.ll_right).containsAll(Arrays.asList("IN1-1", "1920x1080@60HZ", "1920", "1080")));

        click(R.id.userModeBtn);
        assertEquals("[P1]", texts(list).toString());
    }

    @Test
    public void blackScreenWithNoLoadedScreenDoesNothing() throws Exception {
        // With the screen removed from the device, the layout load fails and screens stays empty,
        // so the black-screen button has nothing to act on.
        open("127.0.0.60", "KEX", () -> device.screen = null); // the layout load fails
        click(R.id.btn_black_screen);
        assertFalse(screen.findViewById(R.id.btn_black_screen).isSelected());
    }

    @Test
    public void kh8LoadsItsUserScreen() throws Exception {
        // KH8 loads one user screen: one column 3840 wide, one row 1080 high, and one window.
        open("127.0.0.61", "KH8", () -> { });
        GridConfig userScreen = screen.screens.get(0);
        assertEquals(1, screen.screens.size());
        assertArrayEquals(new int[]{3840}, userScreen.colWidths);
        assertArrayEquals(new int[]{1080}, userScreen.rowHeights);
        assertEquals(1, userScreen.items.size());
        assertEquals(1, screen.mKsEditFragment.getChildCount());
    }

    @Test
    public void screenModeShowsTheScreensAsAListOrASpinner() throws Exception {
        open("127.0.0.60");
        ((AlertDialog) settings(1)).getCancelButton().performClick(); // "Full list"
        // The mode change is applied only after the looper runs.
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_screen_tab).getVisibility());
        assertEquals("[Screen 1]", texts(R.id.sb_change_mode).toString());
        // Closing both the screen and the device lets open start a fresh pair on the same address.
        screen.closeable.close();
        device.close();
        open("127.0.0.60"); // the screen opened again keeps the mode
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_screen_tab).getVisibility());

        ((AlertDialog) settings(1)).getOkButton().performClick(); // "Drop-down"
        settle();
        // Drop-down mode hides the list form and shows the spinner again.
        assertEquals(View.GONE, screen.findViewById(R.id.sb_change_mode).getVisibility());
        assertEquals("[Screen 1]", texts(R.id.spinner_screen_tab).toString());
    }
}
