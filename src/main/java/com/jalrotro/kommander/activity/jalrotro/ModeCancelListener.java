/*
 * Switches the screen selector to the spinner mode from getModeB, stores it in Settings and
 * rebuilds the tabs; all three steps are skipped when that mode is already active. The dialog is
 * dismissed either way. It is attached to the screen mode dialog's OK slot, labelled mode_b.
 */
package com.jalrotro.kommander.activity.jalrotro;

import android.content.DialogInterface;

import app.result.Settings;

class ModeCancelListener implements DialogInterface.OnClickListener {
    final SettingsMenuListener settingsListener;

    ModeCancelListener(SettingsMenuListener settingsMenuListener) {
        this.settingsListener = settingsMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (settingsListener.activity.currentMode != MainKexActivity.getModeB()) {
            settingsListener.activity.currentMode = MainKexActivity.getModeB();
            Settings.getInstance().setMode(settingsListener.activity.currentMode);
            MainKexActivity.refreshScreenTabs(settingsListener.activity);
        }
        dialog.dismiss();
    }
}
