package com.jalrotro.kommander.activity.jalrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.widget.IpInputEditText;

import devices.SvDevice;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the SV tests: an SV stand-in on 127.0.0.5x, reached from the Connect screen as a user does. */
abstract class SvScreens {
    SvDevice device;

    void start(String ip, boolean sv8p) throws Exception {
        device = new SvDevice(InetAddress.getByName(ip), sv8p);
        device.start();
    }

    /** Starts the stand-in unless started, then Connect → add → Login (IP only) → the main screen the probe picks, with its state shown. */
    <T extends Activity> T connect(String ip, boolean sv8p, Class<T> main) throws Exception {
        if (device == null) start(ip, sv8p);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle();
        tap(connect.findViewById(R.id.recycler_view), 0);
        Intent login = shadowOf(connect).getNextStartedActivityForResult().intent;
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((IpInputEditText) loginScreen.findViewById(R.id.input_ip)).setIp(ip);
        loginScreen.findViewById(R.id.btn_login).performClick();
        waitFor(loginScreen::isFinishing);
        shadowOf(connect).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(main.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(main, next).setup().get();
        waitFor(() -> ((KsBaseActivity) (Object) activity).mKsEditFragment.getScreen() != null);
        return activity;
    }

    @After
    public void closeDevice() throws Exception {
        if (device != null) device.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on it), at most 10 s, then a
     * little longer so that the reply to what the device just did is taken in before the next step.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Taps a list row as a finger would, through its window. */
    static void tap(RecyclerView list, int position) {
        KsTestBase.tapItem(list, position);
    }

    /** Presses a window of the edit canvas at its centre and drags it by (dx, dy) pixels. */
    static void drag(ViewGroup canvas, View window, float dx, float dy) {
        float x = window.getLeft() + window.getWidth() / 2f - canvas.getScrollX();
        float y = window.getTop() + window.getHeight() / 2f - canvas.getScrollY();
        long t = SystemClock.uptimeMillis() - 1000;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** A short press at (x, y) of the edit canvas: selects the window on top there, or none. */
    static void press(ViewGroup canvas, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void click(Activity activity, int id) {
        KsTestBase.click(activity, id);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Opens the settings popup and taps its entry. */
    static void menu(Activity activity, int position) {
        click(activity, R.id.settings);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((RecyclerView) popup.getContentView(), position);
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
