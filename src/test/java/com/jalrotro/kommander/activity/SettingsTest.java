/*
 * Checks the settings dialog on the connect screen. Toggling auto-login and choosing the second
 * language entry are saved in the Settings singleton, and the screen is rebuilt in the new
 * language. Opening the dialog without choosing anything leaves the stored language alone and the
 * activity alive.
 */
package com.jalrotro.kommander.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import app.result.Settings;

import com.jalrotro.kommander.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void pickingChineseBringsTheScreenBackInChinese() {
        // The controller is kept as well as the activity because, after the language change,
        // controller.get() returns the rebuilt instance that the final assertion reads.
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity connect = controller.get();
        assertEquals("Settings", ((TextView) connect.findViewById(R.id.settings)).getText().toString());
        connect.findViewById(R.id.settings).performClick();
        // Running the main looper lets the dialog show before ShadowDialog reports it as the
        // latest.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.auto_login).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner_language)).setSelection(1);
        // Running the looper delivers the spinner selection, which stores the language and
        // recreates the screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Settings.getInstance().isAutoLogin());
        assertEquals("zh-CN", Settings.getInstance().getLanguage());
        // The original instance is destroyed, while the controller now holds a new one with
        // Chinese text.
        assertTrue(connect.isDestroyed());
        assertEquals("设置", ((TextView) controller.get().findViewById(R.id.settings)).getText().toString());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void openingTheDialogChangesNothing() {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("en-GB", Settings.getInstance().getLanguage());
        assertFalse(connect.isDestroyed());
    }
}
