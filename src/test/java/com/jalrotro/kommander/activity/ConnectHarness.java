package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.WelcomeActivity;

import devices.MediaServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, for the connect tests (stand-ins on 127.0.0.20-29): starts it
 * from the launcher, taps grid cells, fills and sends the login form, follows the screens it
 * opens and waits for the stand-ins' replies on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public abstract class ConnectHarness {
    private final List<AutoCloseable> devices = new ArrayList<>();
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @After
    public void closeDevices() throws Exception {
        for (AutoCloseable device : devices) device.close();
    }

    <T extends AutoCloseable> T started(T device) {
        devices.add(device);
        return device;
    }

    static InetAddress at(String ip) {
        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    MediaServer mediaServer(String ip) {
        MediaServer server = new MediaServer(at(ip), "admin", "123");
        server.start();
        devices.add(server::close);
        return server;
    }

    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            ActivityController<?> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.put(screen.get(), screen);
            return (T) screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system ends a finished screen. */
    void destroy(Activity activity) {
        screens.get(activity).pause().stop().destroy();
    }

    /** The app from its launcher, agreement accepted when asked: the screen it opens next. */
    <T extends Activity> T start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1500);
        Dialog agreement = dialog();
        if (agreement != null && agreement.findViewById(R.id.btn_ok) != null) agreement.findViewById(R.id.btn_ok).performClick();
        waitUntil(welcome::isFinishing);
        return next(welcome);
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a dialog holding the button, and taps it. */
    static void click(int button) {
        waitUntil(() -> dialog() != null && dialog().findViewById(button) != null);
        dialog().findViewById(button).performClick();
    }

    private static MotionEvent event(long down, int action, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0);
    }

    /** A finger tap, or a long press, on a view, dispatched through its window. */
    public static void touch(View target, boolean longPress) {
        View root = target.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, target));
        if (longPress) idleFor(1000);
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, target));
        idleFor(longPress ? 10 : 1100);
    }

    static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(Activity activity, int field, String text) {
        EditText edit = activity.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Connect's "add" cell, then the login form filled in and sent: the login screen. */
    LoginActivity login(Activity connect, String ip, String user, String password) {
        touch(cell(connect, 0), false);
        LoginActivity login = next(connect);
        String[] parts = ip.split("\\.");
        int[] segments = {R.id.ip_input_edittext_1, R.id.ip_input_edittext_2, R.id.ip_input_edittext_3, R.id.ip_input_edittext_4};
        for (int i = 0; i < 4; i++) type(login, segments[i], parts[i]);
        type(login, R.id.input_username, user);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Waits for the login to end, hands its result back to Connect and follows to the main screen. */
    <T extends Activity> T loggedIn(Activity connect, LoginActivity login) {
        waitUntil(login::isFinishing);
        shadowOf(connect).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        return next(connect);
    }

    /** From Connect: adds a server through the login form and opens its main screen. */
    <T extends Activity> T add(Activity connect, String ip, String user, String password) {
        return loggedIn(connect, login(connect, ip, user, password));
    }
}
