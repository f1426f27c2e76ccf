/*
 * Confirms a dialog's OK by closing it, showing a loading dialog, sending a ToggleFrame request
 * through the activity's serverClient and reporting the outcome as a toast. Each of the two
 * package constructors picks a pair of success and failure string resources. One takes its
 * activity from a SettingsMenuListener's ks field and the other from a SettingsMenuHandler's
 * activity field. Source data is reloaded only when the returned frame reports on, and both the
 * result path and the error path close the loading dialog.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ToggleFrame;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

/**
 * OK handler for the reset dialog (MainKs8Activity's status reset) and for the power-off-all
 * confirmation (MainKs9000Activity). It shows a loading dialog while the toggle request runs.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final KsBaseActivity activity;
    final int successRes;
    final int failureRes;

    ConfirmClickListener(SettingsMenuListener menu) {
        this(menu.ks, R.string.execute_success, R.string.execute_failure);
    }

    ConfirmClickListener(SettingsMenuHandler menuHandler) {
        this(menuHandler.activity, R.string.Shutdown_of_all_screens, R.string.Operation_failed);
    }

    private ConfirmClickListener(KsBaseActivity activity, int successRes, int failureRes) {
        this.activity = activity;
        this.successRes = successRes;
        this.failureRes = failureRes;
    }

    /**
     * A completed request whose frame has isOn() false still counts as a failure. Only success
     * calls loadSourceData, and it does so after the toast and before the dialog is dismissed.
     */
    private void showResult(Dialog progressDialog, ToggleFrame result) {
        if (result.isOn()) {
            ToastUtil.showRes(successRes);
            activity.loadSourceData();
        } else {
            ToastUtil.showRes(failureRes);
        }
        progressDialog.dismiss();
    }

    /**
     * Closes the loading dialog after an error. The caller shows the failure toast.
     */
    private static void dismissOnError(Dialog progressDialog, Throwable error) {
        progressDialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // The confirmation dialog is closed first, so only the loading dialog stays on screen
        // while the request is pending.
        dialog1.dismiss();
        Dialog ldialog = new CenteredDialog(activity);
        ldialog.show();

        activity.serverClient
                .sendRequest(ToggleFrame.create())
                .subscribe(result -> {
                    showResult(ldialog, (ToggleFrame) result);
                }, error -> {
                    ToastUtil.showRes(failureRes);
                    dismissOnError(ldialog, (Throwable) error);
                });
    }
}
