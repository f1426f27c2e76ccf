package com.jalrotro.kommander.activity.jalrotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.widget.SelectPopup;

import devices.KexDevice;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the KEX screen as a user would: a KexDevice stand-in on the kex loopback range, then
 * Connect → Login with an address and no user name (probe: TCP 1702 → KEX) → MainKexActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public abstract class KexTestBase {
    protected KexDevice device;
    protected MainKexActivity screen;

    /** Starts a stand-in of this type (after the set-up given) and logs in to it up to the loaded main screen. */
    protected MainKexActivity open(String ip, String type, Runnable setUp) throws Exception {
        device = new KexDevice(InetAddress.getByName(ip), type);
        setUp.run();
        device.start();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class,
                new Intent(MyApp.getInstance(), ConnectActivity.class).putExtra("ip", ip)).setup().get();
        Intent login = shadowOf(connect).getNextStartedActivityForResult().intent;
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.btn_login).performClick();
        waitFor(loginScreen::isFinishing);
        shadowOf(connect).receiveResult(login, Activity.RESULT_OK, null);
        screen = Robolectric.buildActivity(MainKexActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.screens != null);
        click(R.id.btn_close_left); // opens the source/preset panel
        click(R.id.btn_open_right); // opens the layer panel
        return screen;
    }

    protected MainKexActivity open(String ip) throws Exception {
        return open(ip, "KEX", () -> { });
    }

    @After
    public void closeDevice() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // re-enables ButterKnife's clicks for the next test
        if (screen != null) screen.closeable.close();
        if (device != null) device.close();
    }

    /** Runs the main looper until the condition holds or 10 s pass (replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a reply come back and its screen update happen (1 s). */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    protected static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** A click, then the main looper runs (ButterKnife takes one click per looper turn). */
    protected static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    protected void reload() throws InterruptedException {
        click(R.id.btn_refresh);
    }

    /** A finger on a view inside a parent: down, then up (a tap) or a move by dx after 500 ms and up. */
    protected static void touch(ViewGroup parent, View child, int dx) {
        int[] p = new int[2], c = new int[2];
        parent.getLocationOnScreen(p);
        child.getLocationOnScreen(c);
        float x = c[0] - p[0] + child.getWidth() / 2f, y = c[1] - p[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + (dx == 0 ? 50 : 600), MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps window i of the editor, which selects it. */
    protected void select(int i) {
        touch(screen.mKsEditFragment, screen.mKsEditFragment.getChildAt(i), 0);
    }

    /** Types a number into one of the layer panel's fields. */
    protected void type(int field, String value) throws InterruptedException {
        EditText edit = screen.findViewById(field).findViewById(R.id.mTextView);
        edit.requestFocus();
        edit.setText(value);
        settle();
    }

    /** Opens the settings menu and taps its entry pos. */
    protected Dialog settings(int pos) throws InterruptedException {
        click(R.id.settings);
        SelectPopup popup = (SelectPopup) shadowOf(MyApp.getInstance()).getLatestPopupWindow();
        touch(popup.recyclerView, popup.recyclerView.getChildAt(pos), 0);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The texts a user sees in a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    protected List<String> texts(int id) {
        return texts(screen.findViewById(id));
    }
}
