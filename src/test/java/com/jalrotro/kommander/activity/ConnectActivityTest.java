package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;

import devices.MediaServer;
import devices.SvDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The saved servers of the Connect screen, the device id, auto-connect and the toolbar's server switch. */
public class ConnectActivityTest extends ConnectHarness {

    /** Adds the media server, then disconnects back to the Connect screen. */
    private Activity savedMediaServer(String ip) {
        mediaServer(ip);
        Activity main = add(start(), ip, "admin", "123");
        // Disconnecting from the main screen starts Connect again. destroy ends the main screen as
        // the system would, and next builds the Connect screen it started.
        main.findViewById(R.id.btn_disconnect).performClick();
        destroy(main);
        return next(main);
    }

    @Test
    public void tapOnASavedServerConnectsToIt() {
        Activity connect = savedMediaServer("127.0.0.20");
        touch(cell(connect, 1), false);
        waitUntil(connect::isFinishing);

        assertTrue(next(connect) instanceof MainActivity);
    }

    @Test
    public void longPressSelectAllAndDeleteEmptiesTheSavedList() {
        Activity connect = savedMediaServer("127.0.0.21");
        // A long press on the saved cell switches the grid into edit mode, which shows the edit
        // bar.
        touch(cell(connect, 1), true);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.layout_edit_bar).getVisibility());
        // After this tap on cell 0 in edit mode, the delete button shows the bare action_delete
        // text, with no count.
        touch(cell(connect, 0), false);
        assertEquals(connect.getString(R.string.action_delete), text(connect.getWindow().getDecorView(), R.id.btn_delete));
        connect.findViewById(R.id.btn_select_all).performClick();
        idleFor(100);
        // Select all counts one item, the saved server only. The add cell is not counted.
        assertEquals("Delete (1)", text(connect.getWindow().getDecorView(), R.id.btn_delete));
        connect.findViewById(R.id.btn_delete).performClick();
        idleFor(100);

        assertTrue(KommanderMgr.getInstance().getServerList().isEmpty());
        // With the saved list emptied, only the add cell is left in the grid.
        assertEquals(1, ((RecyclerView) connect.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void newDeviceIdIsShownAndSentAtLogin() {
        MediaServer server = mediaServer("127.0.0.22");
        Activity connect = start();
        connect.findViewById(R.id.device_id).performClick();
        // dialog returns null when no dialog is showing, so the input dialog must already be up.
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.editText)).setText("tablet 7");
        input.findViewById(R.id.ok).performClick();
        assertEquals("Device ID: tablet 7", text(connect.getWindow().getDecorView(), R.id.device_id));

        add(connect, "127.0.0.22", "admin", "123");
        assertEquals("tablet 7", server.sessions.values().iterator().next());
    }

    @Test
    public void withAutoLoginTheNextStartOpensTheLastServer() {
        Activity connect = savedMediaServer("127.0.0.23");
        // Auto-login is switched on in the settings dialog and nothing is done after it, so the
        // setting must already be stored by the time start runs.
        connect.findViewById(R.id.settings).performClick();
        ((CompoundButton) dialog().findViewById(R.id.auto_login)).setChecked(true);

        // On the next start from the launcher, the screen after Welcome is MainActivity itself,
        // not Connect.
        assertTrue(start() instanceof MainActivity);
    }

    @Test
    public void toolbarIpLabelSwitchesToAnotherSavedServer() throws Exception {
        started(new SvDevice(at("127.0.0.24"), false)).start();
        Activity connect = savedMediaServer("127.0.0.25");
        CloseableActivity sv16 = add(connect, "127.0.0.24", "", "");
        sv16.findViewById(R.id.text_ip).performClick();
        idleFor(100);
        // Tapping the ip label opens a popup window, and its list of saved servers is read from
        // the application's latest popup.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recycler_view);
        assertEquals("127.0.0.25", text(list.getChildAt(1), R.id.server_ip));
        touch(list.getChildAt(1), false);
        waitUntil(sv16::isFinishing);

        CloseableActivity main = next(sv16);
        assertTrue(main instanceof MainActivity);
        // The new main screen holds a different closeable from the one it replaced, so switching
        // servers opened a new connection.
        assertNotSame(sv16.closeable, main.closeable);
        assertEquals("127.0.0.25", KommanderMgr.getInstance().getCurrentServer().getIp());
    }
}
