package com.jalrotro.kommander.activity.zk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;

import devices.MediaServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the media-server stand-in on one of this area's loopback addresses (127.0.0.30-39),
 * and the app's way to its main screen: the Connect screen joined by ip (as ToolbarHelper opens it),
 * the Login screen with user name and password, back to Connect, which starts the main screen.
 */
class MediaScreens {
    final String ip;
    final MediaServer server;
    final List<ActivityController<?>> controllers = new ArrayList<>();
    ConnectActivity connect;

    MediaScreens(String ip, int supportMode) throws Exception {
        this.ip = ip;
        server = new MediaServer(InetAddress.getByName(ip), "admin", "123");
        server.supportMode = supportMode;
        server.start();
        // the phone is on Wi-Fi (the screens' reconnect loops wait for it)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Logs in from the Connect screen and returns the main screen the app starts. */
    FragmentActivity login() throws Exception {
        connect = start(ConnectActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
                .putExtra("ip", ip).putExtra("username", "admin"));
        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        LoginActivity login = start(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.input_password)).setText("123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(connect).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent main = shadowOf(connect).getNextStartedActivity();
        shadowOf(connect).clearNextStartedActivities();
        FragmentActivity activity = start(Class.forName(main.getComponent().getClassName()).asSubclass(FragmentActivity.class), main);
        idle();
        return activity;
    }

    /** Logs in to the editor (MainActivity) and waits for its project. */
    EditorKommanderFragment openEditor() throws Exception {
        EditorKommanderFragment editor = (EditorKommanderFragment) login().getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        waitFor(() -> editor.projectInfo != null);
        return editor;
    }

    void close() throws Exception {
        // replies still on their way are taken in while the screens are up
        for (int i = 0; i < 6; i++) {
            idle();
            Thread.sleep(50);
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) controllers.get(i).pause().stop().destroy();
        }
        server.close();
    }

    /** Runs the main looper and its clock until the condition holds (replies arrive on it), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        idle();
        if (!condition.getAsBoolean()) {
            Toast toast = ShadowToast.getLatestToast();
            TextView text = toast == null ? null : toast.getView().findViewById(R.id.message);
            fail("condition not met in time" + (text == null ? "" : "; last message: " + text.getText()));
        }
    }

    /** A tap on a button; ButterKnife's click listeners take the next tap once the looper ran. */
    static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogMessage() {
        Dialog dialog = shownDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
