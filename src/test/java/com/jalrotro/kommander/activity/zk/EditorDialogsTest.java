/*
 * Opens editor dialogs from bar buttons or from the "more" popup menu, and checks that each dialog
 * shows the server's state and that its controls change the server's records. Several tests first
 * set fields of screens.server, such as light, mediaLibs or schedules, or call its handle with a
 * message, so that the state exists before the dialog opens. moreMenu is the shared route into the
 * popup.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.shownDialog;
import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.model.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The editor's "more" menu and the dialogs of its bar on a tablet, against the media-server
 * stand-in on 127.0.0.35: screens off, labels, linkage (user mode), brightness, lottery, schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class EditorDialogsTest {
    MediaScreens screens;
    MainActivity activity;
    EditorKommanderFragment editor;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.35", 1);
        editor = screens.openEditor();
        activity = (MainActivity) editor.getActivity();
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    /** Opens the "more" menu and taps its entry at the position; returns the menu's entries. */
    RecyclerView moreMenu(int position) throws Exception {
        click(activity.findViewById(R.id.moreInfo));
        // Takes the latest popup window recorded by the application shadow, which is the one the
        // click just opened; its content view is the list itself.
        RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The row's view holder may not exist right after the popup opens; clicking before it does
        // would dereference null.
        waitFor(() -> menu.findViewHolderForAdapterPosition(position) != null);
        click(menu.findViewHolderForAdapterPosition(position).itemView);
        return menu;
    }

    @Test
    public void moreMenuShowsLabelsAndTurnsTheScreensOff() throws Exception {
        // Entry 0 turns labels on. The second call opens a fresh popup whose first row now reads
        // show_prop_label_no, and taps entry 2, which turns the screens off.
        moreMenu(0);
        assertTrue(editor.mKommanderEditFragment.isLabelsEnabled());
        RecyclerView menu = moreMenu(2);
        assertEquals(activity.getString(R.string.show_prop_label_no), ((TextView) menu.getChildAt(0)).getText().toString());
        // Monitor 0's isclose flag on the server is the screens-off result.
        waitFor(() -> screens.server.monitors.get(0).getAsJsonObject().get("isclose").getAsBoolean());
    }

    @Test
    public void linkageDialogShowsAndSetsTheUserMode() throws Exception {
        // Entry 3 opens the linkage dialog. The first mode row must be selected once shown; then
        // the row at position 4 is tapped, and OK must give userMode 5 and close the dialog.
        moreMenu(3);
        Dialog dialog = shownDialog();
        RecyclerView modes = dialog.findViewById(R.id.liandong_dialog_recycler_view);
        waitFor(() -> modes.findViewHolderForAdapterPosition(0) != null && modes.findViewHolderForAdapterPosition(0).itemView.isSelected());
        EditorResourcesTest.tap(modes.findViewHolderForAdapterPosition(4).itemView);
        click(dialog.findViewById(R.id.liandong_dialog_btn_ok));
        waitFor(() -> screens.server.userMode == 5 && !dialog.isShowing());
    }

    @Test
    public void brightnessDialogShowsTheScreenValuesAndSetsThem() throws Exception {
        // Set before the menu opens, so the dialog's "-20" can only come from the server's value.
        screens.server.light = -20;
        moreMenu(4);
        // Waits until the shown dialog is the brightness one, since shownDialog may still return
        // none or another dialog right after the click.
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.seekBarBright) != null);
        Dialog dialog = shownDialog();
        assertEquals("-20", ((TextView) dialog.findViewById(R.id.seekBarBrightText)).getText().toString());
        // One press of add moves the brightness from -20 to -19, while the server's contrast is
        // left at 0.
        click(dialog.findViewById(R.id.btnBrightAdd));
        waitFor(() -> screens.server.light == -19);
        assertEquals(0, screens.server.contrast);
    }

    @Test
    public void lotteryDialogStartsTheDrawOnTheServer() throws Exception {
        View button = activity.findViewById(R.id.btnLottery);
        // The lottery button starts gone. It must become visible and enabled after media m4, of
        // type 16777216, is added to the first library and the server handles a replace putting m4
        // into window f2.
        assertEquals(View.GONE, button.getVisibility());
        screens.server.mediaLibs.get(0).getAsJsonObject().getAsJsonArray("data")
                .add(JsonParser.parseString("{\"id\":\"m4\",\"name\":\"Draw\",\"type\":16777216,\"url\":\"\"}"));
        JsonObject replace = new JsonObject();
        replace.addProperty("mediaId", "m4");
        replace.addProperty("windowsId", "f2");
        screens.server.handle("KommanderMsg_ReplaceWindowsForWindows", replace);
        waitFor(() -> button.getVisibility() == View.VISIBLE && button.isEnabled());

        click(button);
        Dialog dialog = shownDialog();
        View start = dialog.findViewById(R.id.btnLottery);
        click(start);
        // Starting the draw sets the server's lotteryState to 1 and disables the dialog's start
        // button; after dismissing, the bar's lottery button is disabled as well.
        waitFor(() -> screens.server.lotteryState == 1 && !start.isEnabled());
        click(dialog.findViewById(R.id.btn_dissmiss));
        assertFalse(button.isEnabled());
    }

    @Test
    public void scheduleDialogListsTheSchedulesOfADay() throws Exception {
        // Tomorrow is today's epoch day plus one, so the test holds on any run date. It is
        // serialized with Gson into the same JSON form as the model class.
        LocalDate today = LocalDate.now(), tomorrow = LocalDate.ofEpochDay(today.toEpochDay() + 1);
        String tomorrowJson = new Gson().toJson(tomorrow);
        // Daily has no date limit; Once has bHaveDateLimite with start and end both tomorrow, so
        // only Daily belongs to today.
        screens.server.schedules.add(JsonParser.parseString("{\"taskName\":\"Daily\",\"preplanName\":\"Preset 1\",\"exectime\":{\"hour\":8,\"minute\":30}}"));
        screens.server.schedules.add(JsonParser.parseString("{\"taskName\":\"Once\",\"preplanName\":\"Preset 2\",\"exectime\":{\"hour\":20,\"minute\":0},"
                + "\"endTime\":{\"hour\":21,\"minute\":0},\"bHaveDateLimite\":true,\"startDate\":" + tomorrowJson + ",\"endDate\":" + tomorrowJson + "}"));

        click(activity.findViewById(R.id.btnSchedule));
        Dialog dialog = shownDialog();
        RecyclerView list = dialog.findViewById(R.id.kommand_schedule2_recycler_view);
        // Today lists only Daily, showing its start time 08:30. Both the adapter count and the
        // laid-out children must reach 1.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("08:30", ((TextView) list.getChildAt(0).findViewById(R.id.kommand_schedule2_time)).getText().toString());
        // The date header must read as today.toString("") renders it.
        assertEquals(today.toString(""), ((TextView) dialog.findViewById(R.id.kommand_schedule_date)).getText().toString());

        // The right-day arrow moves to tomorrow, where both schedules show. The dated one is
        // second; it shows the span 20:00-21:00 and its preplanName as the description.
        click(dialog.findViewById(R.id.kommand_schedule_date_right_day));
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("20:00-21:00", ((TextView) list.getChildAt(1).findViewById(R.id.kommand_schedule2_time)).getText().toString());
        assertEquals("Preset 2", ((TextView) list.getChildAt(1).findViewById(R.id.kommand_schedule2_desc)).getText().toString());
    }
}
