package com.jalrotro.kommander.activity.jalrotro;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import app.frame.ToggleFrame;

class ResetClickListener implements DialogInterface.OnClickListener {
    final SettingsMenuListener settings;

    ResetClickListener(SettingsMenuListener menuListener) {
        this.settings = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation dialog is closed before the progress dialog appears.
        dialog.dismiss();
        Dialog d = new CenteredDialog(settings.activity.context);
        d.show();
        settings.activity.serverClient.send(ToggleFrame.create())
                .W(toggleFrame -> onResetResult(d, (ToggleFrame) toggleFrame),
                        error -> onResetError(d, (Throwable) error));
    }

    /**
     * The device reconnects only when the reply reports success. The progress dialog is closed in
     * every case.
     */
    private void onResetResult(Dialog d, ToggleFrame toggleFrame) {
        if (toggleFrame.isOn()) {
            ToastUtil.showRes(R.string.reset_success);
            settings.activity.reconnect();
        } else {
            ToastUtil.showRes(R.string.reset_fail);
        }
        d.dismiss();
    }

    /**
     * Errors close the progress dialog without showing a message.
     */
    private static void onResetError(Dialog d, Throwable throwable) {
        d.dismiss();
    }
}
