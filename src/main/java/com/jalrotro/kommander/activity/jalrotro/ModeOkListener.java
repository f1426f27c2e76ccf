/*
 * Switches the screen selector to the full-list mode from getModeA, stores it in Settings and
 * rebuilds the tabs; all three steps are skipped when that mode is already active. The dialog is
 * dismissed either way. It is attached to the screen mode dialog's cancel slot, labelled mode_a.
 */
package com.jalrotro.kommander.activity.jalrotro;

import android.content.DialogInterface;

import app.result.Settings;

class ModeOkListener implements DialogInterface.OnClickListener {
    final SettingsMenuListener settingsListener;

    ModeOkListener(SettingsMenuListener settingsMenuListener) {
        this.settingsListener = settingsMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (settingsListener.activity.currentMode != MainKexActivity.getModeA()) {
            settingsListener.activity.currentMode = MainKexActivity.getModeA();
            Settings.getInstance().setMode(settingsListener.activity.currentMode);
            MainKexActivity.refreshScreenTabs(settingsListener.activity);
        }
        dialog.dismiss();
    }
}
