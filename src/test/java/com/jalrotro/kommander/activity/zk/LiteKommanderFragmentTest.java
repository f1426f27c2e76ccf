/*
 * Runs the lite remote screen against a local media server started with support mode 4. setUp logs
 * in, takes the LiteKommanderFragment from contentContainer and waits until its project has
 * arrived. The tests click controls, then wait on the grid's play marks, the fragment's project or
 * the server's recorded fields. Two tests also act on the server's side of the link: a second
 * WebSocket client that seizes the session, and a dropped connection that the fragment must
 * replace with a new client.
 */
package com.jalrotro.kommander.activity.zk;

import static com.jalrotro.kommander.activity.zk.MediaScreens.dialogMessage;
import static com.jalrotro.kommander.activity.zk.MediaScreens.shownDialog;
import static com.jalrotro.kommander.activity.zk.MediaScreens.click;
import static com.jalrotro.kommander.activity.zk.MediaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.MainLiteActivity;
import com.jalrotro.kommander.http.WSClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/** The lite remote (MainLiteActivity, mode 4) against the media-server stand-in on 127.0.0.31. */
@RunWith(RobolectricTestRunner.class)
public class LiteKommanderFragmentTest {
    MediaScreens screens;
    MainLiteActivity activity;
    LiteKommanderFragment lite;

    @Before
    public void setUp() throws Exception {
        screens = new MediaScreens("127.0.0.31", 4);
        activity = (MainLiteActivity) screens.login();
        lite = (LiteKommanderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The project arrives asynchronously after login, and the grid and labels are built from
        // it.
        waitFor(() -> lite.projectInfo != null);
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
    }

    private View preset(int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Throws if the position is not bound in the grid.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean marked(int position) {
        // A visible iv_playstate is the mark of the preset that is currently playing.
        return preset(position).findViewById(R.id.iv_playstate).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheProjectAndATappedPresetPlaysOnTheServer() throws Exception {
        assertEquals("Stand-in project", ((TextView) activity.findViewById(R.id.tv_project_name)).getText().toString());
        assertEquals("127.0.0.31", ((TextView) activity.findViewById(R.id.tv_device_ip)).getText().toString());
        assertEquals("Preset 2", ((TextView) preset(1).findViewById(R.id.tv_name)).getText().toString());
        // Before any click, the first preset carries the mark.
        assertTrue(marked(0));

        click(preset(1));
        waitFor(() -> marked(1));
        assertEquals("p2", screens.server.outPutingPrePlanId);
        assertEquals("p1", screens.server.editingPrePlanId); // onlySetReal: the edited preset stays
        // Only one preset is marked at a time.
        assertFalse(marked(0));
    }

    @Test
    public void blackScreenMuteAndVolumeAreSetOnTheServerAndItsPushesShow() throws Exception {
        View black = activity.findViewById(R.id.btn_black_screen), mute = activity.findViewById(R.id.btn_action_mute);
        click(black);
        waitFor(black::isSelected);
        assertTrue(screens.server.blackScreen);
        // Black screen leaves the button usable, so it can be switched off again.
        assertTrue(black.isEnabled());

        click(mute);
        waitFor(mute::isSelected);
        assertTrue(screens.server.mute);

        SeekBar volume = activity.findViewById(R.id.volume_seekbar);
        volume.setProgress(80);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Waiting on the fragment's project shows that the new volume came back into the app, not
        // just that it was sent.
        waitFor(() -> lite.projectInfo.getVolume() == 80);
        assertEquals(80, screens.server.volume);
    }

    @Test
    public void globalPlayPauseStopSetEveryFileOnTheServer() throws Exception {
        click(activity.findViewById(R.id.btn_pause));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_Pause"));
        // Global pause is sent with onlySetReal true, like a preset preview.
        assertTrue(screens.server.lastParams.get("KommanderMsg_Pause").get("onlySetReal").getAsBoolean());
        click(activity.findViewById(R.id.btn_stop));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_Stop"));
        click(activity.findViewById(R.id.btn_play));
        waitFor(() -> screens.server.lastParams.containsKey("KommanderMsg_Play"));
        // Whatever Pause and Stop did before, Play leaves every program file at state 1.
        for (JsonElement file : screens.server.programFiles) {
            assertEquals(1, screens.server.playStates.get(file.getAsJsonObject().get("id").getAsString()).get("state").getAsInt());
        }
    }

    @Test
    public void aPresetTheServerNoLongerHasShowsItsError() throws Exception {
        screens.server.mediaLibs.get(1).getAsJsonObject().getAsJsonArray("data").remove(1);
        click(preset(1));
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("no such preplan p2"));
        // A failed preview leaves the server's output preset at p1.
        assertEquals("p1", screens.server.outPutingPrePlanId);
    }

    @Test
    public void anotherPhoneTakingTheServerShowsWhoAndDisconnects() throws Exception {
        // A second client logs in with seize set under the device id "Other phone". Its handlers
        // are empty, because only its login matters.
        WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.31:1702")) {
            public void onOpen(ServerHandshake h) {
                send("{\"KommanderMsg\":\"KommanderMsg_Authentication\",\"identificationID\":\"1\",\"params\":"
                        + "{\"username\":\"admin\",\"password\":\"123\",\"deviceid\":\"Other phone\",\"seize\":true}}");
            }
            public void onMessage(String message) {
            }
            public void onClose(int code, String reason, boolean remote) {
            }
            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns once the handshake is done, and onOpen has sent the login by
        // then.
        other.connectBlocking();
        waitFor(() -> dialogMessage() != null);
        // The dialog names the device that took over.
        assertEquals(activity.getString(R.string.unknown_disconnect, "Other phone"), dialogMessage());
        other.close();

        // Confirming the dialog starts ConnectActivity and finishes the lite screen.
        click(shownDialog().findViewById(R.id.btn_ok));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDroppedLinkReconnectsAndTheNewClientIsTheOneToClose() throws Exception {
        // The current client is kept so it can be compared after the reconnect.
        WSClient old = lite.wsClient;
        screens.server.drop();
        waitFor(() -> lite.wsClient != old && lite.wsClient.isOpen());
        assertTrue(old.isClosed());
        // activity.closeable must point at the new client, so closing the activity closes the live
        // link and not the dead one.
        assertSame(lite.wsClient, activity.closeable);
        assertNotSame(old, activity.closeable);
        // The device address shows again once the new link is up.
        waitFor(() -> "127.0.0.31".equals(((TextView) activity.findViewById(R.id.tv_device_ip)).getText().toString()));
    }
}
