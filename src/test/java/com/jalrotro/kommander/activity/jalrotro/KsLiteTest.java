/*
 * Exercises the preset-only screen that open reaches with mode 4. A tapped preset row is recalled
 * onto the KsDevice, a refused recall shows a toast, and a long press renames a row. The settings
 * menu changes the brightness and the number of preset rows.
 */
package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The lite screen a KS processor opens in the "old" mode: presets only. */
@RunWith(RobolectricTestRunner.class)
public class KsLiteTest extends KsTestBase {
    static final String IP = "127.0.0.46";

    private static String name(MainKsLiteActivity a, int position) {
        return ((TextView) a.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.preset_name)).getText().toString();
    }

    @Test
    public void presetsAreRecalledRefusedAndRenamed() throws Exception {
        // A nonzero code starts the KsDevice, and mode 4 picks the old-mode button, which leads to
        // this screen.
        MainKsLiteActivity a = open(IP, 0x11, 0, 4);
        // The device's state is read on its own threads, so this edit holds its lock, as
        // deviceLayers does.
        synchronized (device) {
            device.presets.put(2, new ArrayList<>());
        }
        // Row position 1 recalls preset 2, the one just emptied, so the device is left with no
        // windows.
        tapChild(a.recyclerView, 1, R.id.preset_name);
        expectLayers(""); // preset 2 holds no window
        tapChild(a.recyclerView, 4, R.id.preset_name);
        assertEquals(a.getString(2131689653), toast());

        longPressItem(a.recyclerView, 3);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("News");
        click(rename, R.id.ok);
        assertEquals("News", name(a, 3));
    }

    @Test
    public void brightnessAndPresetCount() throws Exception {
        MainKsLiteActivity a = open(IP, 0x11, 0, 4);
        click(a, R.id.btn_settings);
        tapItem(popupList(), 0);
        click(dialog(), R.id.btn_add);
        deviceUntil(() -> device.brightness == 129);
        dialog().dismiss();

        click(a, R.id.btn_settings);
        tapItem(popupList(), 1);
        Dialog count = dialog();
        ((EditText) count.findViewById(R.id.editText)).setText("0");
        // A count of zero is not accepted, so the list keeps the 20 rows it started with.
        click(count, R.id.btnOk); // refused
        assertEquals(20, a.recyclerView.getAdapter().getItemCount());
        ((EditText) count.findViewById(R.id.editText)).setText("8");
        click(count, R.id.btnOk);
        assertEquals(8, a.recyclerView.getAdapter().getItemCount());
    }
}
