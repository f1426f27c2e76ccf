/*
 * Drives the editor's phone bar through real clicks and checks the outcome in the fields the local
 * media server records: play states, the last command's params, the selected file, volumes and
 * preset ids. setUp logs in with support mode 1 and keeps the editor fragment and its activity,
 * and tearDown closes screens. Replies come back through the main looper, so each step clicks and
 * then polls with waitFor rather than asserting at once.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor on a phone, so with the phone bar, against the media-server stand-in on 127.0.0.36:
 * play/pause/stop act on the whole program or on the selected file, the volume popup, a tap on a
 * preset previews it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPhoneBarTest {
    MediaScreens screens;
    MainActivity activity;
    EditorKommanderFragment editor;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.36", 1);
        editor = screens.openEditor();
        activity = (MainActivity) editor.getActivity();
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    /**
     * Reads the "state" integer the server keeps for a program file id. These tests read 2 as
     * paused and 1 as playing. An id missing from playStates throws a NullPointerException.
     */
    int state(String file) {
        return screens.server.playStates.get(file).get("state").getAsInt();
    }

    /**
     * Clicking btnActionMute is what opens the popup, and the shadow application returns the
     * newest popup it saw. A popup must therefore be dismissed before the next call, or a stale
     * one could come back.
     */
    PopupWindow volumePopup() {
        click(activity.findViewById(R.id.btnActionMute));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void playPauseStopActOnTheProgramOrOnTheSelectedFile() throws Exception {
        click(activity.findViewById(R.id.btnPause));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_Pause"));
        // With nothing selected, Pause reaches both files f1 and f2.
        waitFor(() -> state("f1") == 2 && state("f2") == 2);

        // The point 1440,270 falls on f2's window, and the wait on selectFile confirms that the
        // tap selected it.
        EditorKommanderFragmentTest.tap(editor.mKommanderEditFragment, 1440, 270);
        waitFor(() -> "f2".equals(screens.server.selectFile));
        click(activity.findViewById(R.id.btnPlay));
        waitFor(() -> state("f2") == 1);
        // f1 is still paused, so with a file selected, Play changes only that file.
        assertEquals(2, state("f1"));
    }

    @Test
    public void theVolumePopupSetsTheProgramOrTheSelectedFilesVolume() throws Exception {
        PopupWindow popup = volumePopup();
        SeekBar bar = popup.getContentView().findViewById(R.id.seekBar);
        assertEquals(50, bar.getProgress());
        bar.setProgress(0);
        // setProgress alone is not a user drag, so the test calls onStopTrackingTouch itself, as
        // the end of a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> screens.server.volume == 0);
        View mute = popup.getContentView().findViewById(R.id.iv_mute);
        // A volume of 0 turns on the mute icon in the same popup.
        assertTrue(mute.isSelected());
        popup.dismiss();

        // The point 480,270 selects f1, and from then on the popup acts on that file.
        EditorKommanderFragmentTest.tap(editor.mKommanderEditFragment, 480, 270);
        waitFor(() -> "f1".equals(screens.server.selectFile));
        SeekBar fileBar = volumePopup().getContentView().findViewById(R.id.seekBar);
        fileBar.setProgress(30);
        shadowOf(fileBar).getOnSeekBarChangeListener().onStopTrackingTouch(fileBar);
        // f1 is the first entry of the server's programFiles, and its "volume" is polled in place.
        JsonElement f1 = screens.server.programFiles.get(0);
        waitFor(() -> f1.getAsJsonObject().get("volume").getAsInt() == 30);
        // The program volume stays at the 0 set earlier, so the file bar never touched it.
        assertEquals(0, screens.server.volume);
    }

    @Test
    public void aTapOnAPresetPreviewsIt() throws Exception {
        click(editor.mRecyclerView.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> "p2".equals(screens.server.outPutingPrePlanId));
        // On the editor, previewing a preset also makes it the edited one, unlike the lite remote.
        assertEquals("p2", screens.server.editingPrePlanId);
    }
}
