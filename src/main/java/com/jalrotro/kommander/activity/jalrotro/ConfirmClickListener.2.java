package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ToggleFrame;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

/**
 * OK handler for the power-off-all confirmation; a progress dialog stays up while the command is
 * in flight.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SettingsMenuHandler menuHandler;

    ConfirmClickListener(SettingsMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    /**
     * The reply's isOn() decides success, and screens are refreshed only then. The progress dialog
     * is dismissed on either path.
     */
    private void onConfirmResult(Dialog dialog, ToggleFrame cmd) {
        if (cmd.isOn()) {
            ToastUtil.showRes(R.string.Shutdown_of_all_screens);
            menuHandler.activity.refreshScreens();
        } else {
            ToastUtil.showRes(R.string.Operation_failed);
        }
        dialog.dismiss();
    }

    /**
     * An error closes the progress dialog without a message, so it never stays open.
     */
    private static void onConfirmError(Dialog dialog, Throwable cause) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 关闭全部屏幕
        dialog.dismiss();
        Dialog progressDialog = new CenteredDialog(menuHandler.activity.context);
        progressDialog.show();
        ToggleFrame powerOffAll = ToggleFrame.create();
        menuHandler.activity.client.send(powerOffAll).subscribe(
                cmd -> onConfirmResult(progressDialog, cmd),
                error -> onConfirmError(progressDialog, error)
        );
    }
}
