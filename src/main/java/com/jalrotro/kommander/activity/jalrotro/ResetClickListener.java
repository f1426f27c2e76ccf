/*
 * Handles the OK button of a reset confirmation for either of two menu listeners. Exactly one of
 * its two fields is set, chosen by the constructor used. onClick closes the confirmation, shows a
 * loading dialog, sends the reset request for that branch and subscribes. The matching
 * onResetResult overload or onResetError then shows a toast and closes the loading dialog.
 */
package com.jalrotro.kommander.activity.jalrotro;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import app.frame.ToggleFrame;

import com.jalrotro.kommander.cmd.sv16.Cmde;

/**
 * OK handler for the reset confirmation: MainKs9800Activity sends a ToggleFrame and reconnects,
 * MainSv16Activity (menuItemClickListener set) sends Cmde and reloads data after a successful reset.
 */
class ResetClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the first constructor and null otherwise.
     */
    final SettingsMenuListener settings;
    /**
     * Set only by the second constructor; onClick tests it for null to choose the branch.
     */
    final MenuItemClickListener menuItemClickListener;

    ResetClickListener(SettingsMenuListener menuListener) {
        this.settings = menuListener;
        this.menuItemClickListener = null;
    }

    ResetClickListener(MenuItemClickListener menuItemClickListener) {
        this.settings = null;
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation closes before the request is sent, so it is not left open during the
        // wait.
        dialog.dismiss();
        if (menuItemClickListener != null) {
            // Only the loading dialog stays on screen while the device resets.
            Dialog loading = new CenteredDialog(menuItemClickListener.activity);
            loading.show();
            menuItemClickListener.activity.socketClient.sendCommandAsync(Cmde.create())
                    .subscribe(result -> onResetResult(loading, (Cmde) result),
                            error -> onResetError(loading, (Throwable) error));
            // Returning here keeps the settings branch from also running, since settings is null
            // in this case.
            return;
        }
        Dialog d = new CenteredDialog(settings.ks);
        d.show();
        settings.ks.serverClient.sendRequest(ToggleFrame.create())
                .subscribe(toggleFrame -> onResetResult(d, (ToggleFrame) toggleFrame),
                        error -> onResetError(d, (Throwable) error));
    }

    /**
     * The returned frame's isOn flag is read as the reset outcome, and the connection is reopened
     * only on success.
     */
    private void onResetResult(Dialog d, ToggleFrame toggleFrame) {
        if (toggleFrame.isOn()) {
            ToastUtil.showRes(R.string.reset_success);
            settings.ks.reconnect();
        } else {
            ToastUtil.showRes(R.string.reset_fail);
        }
        // The dialog is dismissed after the toast in both outcomes.
        d.dismiss();
    }

    /**
     * The cast in the onClick lambda picks this overload. On success, source data is reloaded on
     * the activity.
     */
    private void onResetResult(Dialog loading, Cmde result) {
        if (result.isOk()) {
            ToastUtil.showRes(R.string.reset_success);
            menuItemClickListener.activity.loadSourceData();
        } else {
            ToastUtil.showRes(R.string.reset_fail);
        }
        loading.dismiss();
    }

    /**
     * Errors close the progress dialog and show the failure message.
     */
    private static void onResetError(Dialog d, Throwable throwable) {
        ToastUtil.showRes(R.string.reset_fail);
        d.dismiss();
    }
}
