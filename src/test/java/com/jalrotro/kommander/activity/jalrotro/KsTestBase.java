package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.IpInputEditText;

import devices.KsDevice;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the KS screens as a user would, against a KsDevice stand-in on the ks loopback range
 * (127.0.0.40-49): taps, list rows, canvas gestures and dialogs, waiting on the paused main looper
 * for the replies.
 */
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public abstract class KsTestBase {
    protected KsDevice device;
    protected ActivityController<? extends Activity> controller;

    /**
     * Starts a stand-in with this device code and reaches its main screen as a user does:
     * Connect, the add cell, Login with the IP only, the "new" (mode 1) or "old" (mode 4, lite)
     * choice the app asks for a KS processor, then the screen the probe's type picks, its state
     * loaded. Code 0 starts no stand-in: 0.0.0.0 opens the app's own demo, which asks for no mode.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(String ip, int code, int sub, int mode) throws Exception {
        if (code != 0) {
            device = new KsDevice(InetAddress.getByName(ip), code, sub);
            device.start();
        }
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        tapItem(connect.findViewById(R.id.recycler_view), 0);
        Intent login = shadowOf(connect).getNextStartedActivityForResult().intent;
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((IpInputEditText) loginScreen.findViewById(R.id.input_ip)).setIp(ip);
        click(loginScreen, R.id.btn_login);
        if (device != null) {
            idleUntil(() -> dialog() != null && dialog().findViewById(R.id.btn_new_mode) != null && dialog().isShowing());
            // Picked once the probe's other transports have given up (KEX: 2 s): a quicker pick ends
            // the probe while UdpCommandClient still waits, and the interrupted wait puts a server
            // without type into KSData (reported to the lead).
            idle(2500);
            click(dialog(), mode == 4 ? R.id.btn_old_mode : R.id.btn_new_mode);
        }
        idleUntil(loginScreen::isFinishing);
        shadowOf(connect).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
        Intent main = shadowOf(connect).getNextStartedActivity();
        shadowOf(connect).clearNextStartedActivities(); // the login screen's intent
        controller = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class), main).setup();
        T activity = (T) controller.get();
        if (activity instanceof KsBaseActivity)
            idleUntil(() -> ((KsBaseActivity) activity).mKsEditFragment.getChildCount() > 0);
        return activity;
    }

    @After
    public void closeDevice() {
        idle(50); // lets ButterKnife's click debounce re-enable clicks for the next test
        if (controller != null) controller.pause().stop().destroy();
        if (device != null) device.close();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 8);
    }

    protected static void idleUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in's state holds (frames without a reply are sent on a worker). */
    protected void deviceUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            synchronized (device) {
                return condition.getAsBoolean();
            }
        });
    }

    /** A finger tap on a view of the screen, then the time a panel it opens takes to slide in. */
    protected static void click(Activity activity, int id) {
        touch(activity.findViewById(id), false);
        idle(250);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(50);
    }

    /** Opens the screen's settings menu and taps its entry at position. */
    protected static void menu(Activity activity, int position) {
        click(activity, R.id.settings);
        tapItem(popupList(), position);
        idle(100);
    }

    /** Saves 10.0.0.9 as the aux address in the settings dialog, the menu's first entry. */
    protected void setAuxIp(Activity activity) {
        menu(activity, 0);
        Dialog settings = dialog();
        ((IpInputEditText) settings.findViewById(R.id.aux_ip_address)).setIp("10.0.0.9");
        click(settings, R.id.btn_ok);
        deviceUntil(() -> device.aux[0] == 10 && device.aux[3] == 9);
    }

    protected static String toast() {
        idle(100);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The stand-in's windows as "source@x,y,w,h", bottom first. */
    protected String deviceLayers() {
        synchronized (device) {
            StringBuilder b = new StringBuilder();
            for (KsDevice.Layer l : device.layers)
                b.append(b.length() > 0 ? " " : "").append(l.source).append('@').append(l.pos[0]).append(',')
                        .append(l.pos[1]).append(',').append(l.pos[2]).append(',').append(l.pos[3]);
            return b.toString();
        }
    }

    /** Waits until the stand-in's windows read so (frames without a reply go out on a worker). */
    protected void expectLayers(String layers) {
        long end = System.currentTimeMillis() + 5000;
        while (!layers.equals(deviceLayers()) && System.currentTimeMillis() < end) idle(20);
        assertEquals(layers, deviceLayers());
    }

    protected static Dialog dialog() {
        idle(50);
        return ShadowDialog.getLatestDialog();
    }

    protected static RecyclerView popupList() {
        idle(50);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (RecyclerView) popup.getContentView();
    }

    /** Taps the item at position of a list (laid out first when it sits in a popup). */
    protected static void tapItem(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        touch(list.getLayoutManager().findViewByPosition(position), false);
    }

    protected static void longPressItem(RecyclerView list, int position) {
        layout(list);
        touch(list.getLayoutManager().findViewByPosition(position), true);
    }

    /** Taps a view inside a list row (a row's child click view). */
    protected static void tapChild(RecyclerView list, int position, int childId) {
        layout(list);
        View child = list.getLayoutManager().findViewByPosition(position).findViewById(childId);
        touch(child, false);
    }

    private static void layout(RecyclerView list) {
        if (list.getWidth() == 0) {
            View root = list.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        idle(20);
    }

    /** A finger on the view where its window's frame, drawn first (panels slide as it draws), shows it. */
    private static void touch(View target, boolean longPress) {
        View root = target.getRootView();
        root.draw(new Canvas());
        int[] at = new int[2], in = new int[2];
        target.getLocationOnScreen(at);
        root.getLocationOnScreen(in);
        float rawX = at[0] + target.getWidth() / 2f, rawY = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, rawX, rawY, in));
        if (longPress) idle(700);
        if (!longPress) root.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, rawX, rawY, in));
        idle(50);
    }

    /** An event at a screen point, delivered in the coordinates of a view at origin. */
    private static MotionEvent event(long down, long t, int action, float rawX, float rawY, int[] origin) {
        MotionEvent e = MotionEvent.obtain(down, t, action, rawX, rawY, 0);
        e.setLocation(rawX - origin[0], rawY - origin[1]);
        return e;
    }

    /** A gesture on the layer canvas, in content units of the screen shown (as the user drags). */
    protected static void drag(ViewGroup canvas, float x0, float y0, float x1, float y1) {
        View first = canvas.getChildAt(0);
        float scale = first.getWidth() / (float) ((Layer) first.getTag()).pos.width;
        float sx = -canvas.getScrollX(), sy = -canvas.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // apart from the last gesture
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * scale + sx, y0 * scale + sy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1 * scale + sx, y1 * scale + sy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x1 * scale + sx, y1 * scale + sy, 0));
        idle(50);
    }

    /** A tap on the canvas at a point in content units. */
    protected static void tapCanvas(ViewGroup canvas, float x, float y) {
        View first = canvas.getChildAt(0);
        float scale = first.getWidth() / (float) ((Layer) first.getTag()).pos.width;
        float px = x * scale - canvas.getScrollX(), py = y * scale - canvas.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle(50);
    }
}
