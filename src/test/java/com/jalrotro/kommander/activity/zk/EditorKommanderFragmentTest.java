/*
 * Each test acts on a MainActivity control and then waits on the server's recorded state, such as
 * playStates, lastParams, flags or values. Some tests go the other way and call
 * screens.server.handle, so a server push changes the app. Per-file tests first select a file with
 * a tap scaled from project units, waiting for both the server's selectFile and the per-file seek
 * bar layout. The last two tests break the link from the server side: a drop should leave a new
 * open WSClient held by the activity, and a close should end in the disconnect dialog and
 * ConnectActivity.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.dialogMessage;
import static com.jalrotro.kommander.activity.zk.MediaScreens.shownDialog;
import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.activity.WebBrowserActivity;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The editor (MainActivity) on a tablet, so with the tablet bar, against the media-server stand-in
 * on 127.0.0.32: the project, the mode switch, the global and per-file controls, the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class EditorKommanderFragmentTest {
    MediaScreens screens;
    MainActivity activity;
    EditorKommanderFragment editor;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.32", 1);
        editor = screens.openEditor();
        activity = (MainActivity) editor.getActivity();
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    /**
     * Returns the server's whole JSON object for the file with that id, or null once it is gone;
     * the delete test waits for that null.
     */
    JsonObject serverFile(String id) {
        for (int i = 0; i < screens.server.programFiles.size(); i++) {
            JsonObject f = screens.server.programFiles.get(i).getAsJsonObject();
            if (f.get("id").getAsString().equals(id)) return f;
        }
        return null;
    }

    /** A tap on the canvas at a point of the 1920x1080 project canvas. */
    static void tap(KommanderEditFragment canvas, float x, float y) {
        // Project-to-pixel mapping taken at each call from the current view size: the smaller axis
        // ratio, assuming the project canvas is 1920x1080.
        float scale = Math.min(canvas.getWidth() / 1920f, canvas.getHeight() / 1080f);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so this is a zero-length tap.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
    }

    ProgramFile select(String id, float x, float y) throws Exception {
        tap(editor.mKommanderEditFragment, x, y);
        // Also waits for seekBarLayout to be visible, so the per-file bar is shown before the test
        // clicks its buttons.
        waitFor(() -> id.equals(screens.server.selectFile) && editor.seekBarLayout.getVisibility() == View.VISIBLE);
        return editor.mKommanderEditFragment.getSelect();
    }

    @Test
    public void loadsTheProjectAndInPreviewModeCopiesAndOutputs() throws Exception {
        RecyclerView tags = editor.mTagRecyclerView, media = editor.mRecyclerView;
        assertEquals(activity.getString(R.string.lib_font), ((TextView) tags.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("Preset 2", ((TextView) media.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals(2, editor.projectInfo.getProgramFiles().size());
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.mSeekBar)).getProgress());
        RadioGroup mode = activity.findViewById(R.id.rg_real_mode);
        assertEquals(R.id.mode_full, mode.getCheckedRadioButtonId());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPvwCopy).getVisibility());

        // Switching to app mode must show btnPvwCopy, set the server's realMode to false and hide
        // the black-screen button that the full mode offers.
        click(activity.findViewById(R.id.mode_app));
        waitFor(() -> activity.findViewById(R.id.btnPvwCopy).getVisibility() == View.VISIBLE);
        assertFalse(screens.server.realMode);
        assertEquals(R.id.mode_app, mode.getCheckedRadioButtonId());
        assertEquals(View.GONE, activity.findViewById(R.id.btnBlackScreen).getVisibility());

        click(activity.findViewById(R.id.btnPvwCopy));
        // lastParams is looked up by message name, so each wait checks that this message was sent.
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_CopyOutPutToEdit"));
        click(activity.findViewById(R.id.btn_shuchu));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_OutPutToEchoWindow"));
    }

    @Test
    public void globalControlsSetTheServerAndItsPushesShow() throws Exception {
        click(activity.findViewById(R.id.btn_pause));
        // Waits for the pause button to be enabled again; then f2's play state on the server is
        // read as 2.
        waitFor(() -> activity.findViewById(R.id.btn_pause).isEnabled());
        assertEquals(2, screens.server.playStates.get("f2").get("state").getAsInt());

        View black = activity.findViewById(R.id.btnBlackScreen), mute = activity.findViewById(R.id.btnMute);
        click(black);
        waitFor(black::isSelected);
        assertTrue(screens.server.blackScreen);
        click(mute);
        waitFor(mute::isSelected);
        assertTrue(screens.server.mute);

        SeekBar volume = activity.findViewById(R.id.mSeekBar);
        volume.setProgress(30);
        // The listener's onStopTrackingTouch is called directly, as at the end of a finger drag;
        // after it the server's volume must be 30.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitFor(() -> screens.server.volume == 30);

        // the server's own operator sets the volume: the push moves the bar
        JsonObject set = new JsonObject();
        set.addProperty("volume", 70);
        screens.server.handle("KommanderMsg_Volume", set);
        waitFor(() -> volume.getProgress() == 70);
    }

    @Test
    public void perFileControlsActOnTheSelectedFile() throws Exception {
        ProgramFile file = select("f1", 480, 270);
        assertEquals("f1", file.getId());
        assertEquals("00:01:00:000", ((TextView) activity.findViewById(R.id.totalTimeView)).getText().toString());

        click(activity.findViewById(R.id.btnPlay));
        waitFor(() -> screens.server.playStates.get("f1").get("state").getAsInt() == 1);
        View mute = activity.findViewById(R.id.btnActionMute);
        click(mute);
        waitFor(mute::isSelected);
        assertTrue(serverFile("f1").get("bMute").getAsBoolean());
        click(activity.findViewById(R.id.btnPageDown));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_NextPage"));
        assertEquals("f1", screens.server.lastParams.get("KommanderMsg_NextPage").get("id").getAsString());

        SeekBar seek = activity.findViewById(R.id.seekBar);
        // Progress is in the same unit as curPos: 30000 is half of f1's one-minute total, as shown
        // by 00:01:00:000.
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> screens.server.playStates.get("f1").get("curPos").getAsLong() == 30000);

        // Delete removes f1 from the server and leaves one file in the model.
        click(activity.findViewById(R.id.btnActionDelete));
        waitFor(() -> serverFile("f1") == null);
        assertEquals(1, editor.projectInfo.getProgramFiles().size());
    }

    @Test
    public void aPageTurnOnAFileWithoutMediaTurnsThatFile() throws Exception {
        // Clears the selected file's media in the model; the page-turn message must still carry
        // that file's id.
        select("f1", 480, 270).setMedia(null);
        click(activity.findViewById(R.id.btnPageDown));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_NextPage"));
        assertEquals("f1", screens.server.lastParams.get("KommanderMsg_NextPage").get("id").getAsString());
    }

    @Test
    public void aWebPageFileOpensTheBrowserWhichSendsEachNavigation() throws Exception {
        // A server-side replace puts media m3 into f1. Type 4096 in the model confirms the app
        // took the push before the file is selected.
        JsonObject replace = new JsonObject();
        replace.addProperty("mediaId", "m3");
        replace.addProperty("windowsId", "f1");
        screens.server.handle("KommanderMsg_ReplaceWindowsForWindows", replace);
        waitFor(() -> editor.projectInfo.getProgramFileById("f1").getMedia().getType() == 4096);
        select("f1", 480, 270);

        click(activity.findViewById(R.id.btnActionWeb));
        // Robolectric records started activities without launching them, so the browser is started
        // by hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        WebBrowserActivity browser = screens.start(WebBrowserActivity.class, intent);
        WebView web = browser.findViewById(R.id.webView);
        // Calls doUpdateVisitedHistory on the browser's WebViewClient as a navigation would. The
        // new URL must reach both the model's media and the server's file.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://example.test/next", false);
        waitFor(() -> "http://example.test/next".equals(editor.projectInfo.getProgramFileById("f1").getMedia().getUrl()));
        assertEquals("http://example.test/next", serverFile("f1").getAsJsonObject("media").get("url").getAsString());
    }

    @Test
    public void aDroppedLinkReconnectsAndTheNewClientIsTheOneToClose() throws Exception {
        // old is kept to check that a new client replaces it and that the old one ends up closed.
        WSClient old = editor.wsClient;
        screens.server.drop();
        waitFor(() -> editor.wsClient != old && editor.wsClient.isOpen());
        assertTrue(old.isClosed());
        // The activity's closeable must be the new client object itself, not the closed one.
        assertSame(editor.wsClient, activity.closeable);
    }

    @Test
    public void theServerClosingTheLinkShowsTheDisconnectDialog() throws Exception {
        // A full close rather than a drop: the connection_break dialog must appear, and its OK
        // must start ConnectActivity.
        screens.server.close();
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.error_connection_break), dialogMessage());
        click(shownDialog().findViewById(R.id.btn_ok));
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
