package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ToggleFrame;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

/**
 * OK handler for the reset dialog. It shows a loading dialog while the toggle request runs.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SettingsMenuListener menu;

    ConfirmClickListener(SettingsMenuListener menu) {
        this.menu = menu;
    }

    private void showResult(Dialog progressDialog, ToggleFrame result) {
        // On success the activity reloads screens so the view matches the device.
        if (result.isOn()) {
            ToastUtil.showRes(R.string.execute_success);
            menu.activity.refreshScreen();
        } else {
            ToastUtil.showRes(R.string.execute_failure);
        }
        progressDialog.dismiss();
    }

    /**
     * Errors only close the loading dialog. No toast is shown.
     */
    private static void dismissOnError(Dialog progressDialog, Throwable error) {
        progressDialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // The confirm dialog closes before the loading dialog opens.
        dialog1.dismiss();
        Dialog ldialog = new CenteredDialog(menu.activity.context);
        ldialog.show();

        menu.activity.api
                .sendRequest(ToggleFrame.create())
                .subscribe(result -> {
                    // The result is cast to ToggleFrame, so the response must be of that type.
                    showResult(ldialog, (ToggleFrame) result);
                }, error -> {
                    dismissOnError(ldialog, error);
                });
    }
}
