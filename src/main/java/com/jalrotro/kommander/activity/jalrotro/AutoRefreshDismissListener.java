/*
 * Reapplies the auto-refresh interval when the auto-refresh dialog closes. It copies the interval
 * stored in Settings into the activity, then reschedules the pending refresh so the new value
 * takes effect at once.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.result.Settings;

import android.content.DialogInterface;

class AutoRefreshDismissListener implements DialogInterface.OnDismissListener {
    final SettingsMenuListener settingsListener;

    AutoRefreshDismissListener(SettingsMenuListener settingsMenuListener) {
        this.settingsListener = settingsMenuListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainKexActivity.setRefreshInterval(settingsListener.activity, Settings.getInstance().getAutoRefresh());
        MainKexActivity.restartAutoRefresh(settingsListener.activity);
    }
}
