package com.jalrotro.kommander.activity.jalrotro;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.sv16.Cmde;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

/**
 * OK handler for the reset confirmation. It sends Cmde and reloads data after a successful reset.
 */
class ResetClickListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menuItemClickListener;

    ResetClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation closes first, so only the loading dialog stays on screen while the
        // device resets.
        dialog.dismiss();
        Dialog loading = new CenteredDialog(menuItemClickListener.activity.context);
        loading.show();
        menuItemClickListener.activity.transport.send(Cmde.create())
                .W(result -> onResetResult(loading, result), error -> onResetError(loading, error));
    }

    /**
     * A failed send only dismisses the loading dialog and shows no message.
     */
    private static void onResetError(Dialog loading, Throwable error) {
        loading.dismiss();
    }

    private void onResetResult(Dialog loading, Cmde result) {
        if (result.isOk()) {
            ToastUtil.showRes(R.string.reset_success);
            // Data is reloaded only after a successful reset. A refusal only shows a toast.
            menuItemClickListener.activity.reloadData();
        } else {
            ToastUtil.showRes(R.string.reset_fail);
        }
        loading.dismiss();
    }
}
