/*
 * Runs a factory reset once the user confirms. It closes the confirm dialog and shows a
 * CenteredDialog while the reset command is pending. On success it shows the reload-success toast
 * and clears the activity's local device state through resetDevice. On failure it shows the
 * reset-failed toast, and both outcomes dismiss the waiting dialog.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.command.CommandJson;

import android.app.Dialog;
import android.content.DialogInterface;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.CenteredDialog;

class ResetDeviceListener implements DialogInterface.OnClickListener {
    final SettingsMenuListener settingsListener;

    ResetDeviceListener(SettingsMenuListener settingsMenuListener) {
        this.settingsListener = settingsMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Dialog dialog1 = new CenteredDialog(settingsListener.activity);
        dialog1.show();
        MainKexActivity.getApi(settingsListener.activity)
                .sendCheckAsync(CommandJson.factoryResetJson())
                .subscribe(x -> onResetSuccess(dialog1, (Boolean) x), e -> onResetError(dialog1, (Throwable) e));
    }



    private void onResetSuccess(Dialog dialog1, Boolean x) {
        ToastUtil.showRes(R.string.reload_success);

        settingsListener.activity.resetDevice();
        dialog1.dismiss();
    }

    private static void onResetError(Dialog dialog1, Throwable e) {
        ToastUtil.showRes(R.string.reset_failed);

        dialog1.dismiss();
    }
}
