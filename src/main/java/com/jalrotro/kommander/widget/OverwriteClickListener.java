/*
 * Handles the confirm button of the overwrite prompt on the Transport save path. On confirm it
 * sends the toggled form of the device's reply frame. A maxed reply closes the prompt, stores the
 * name locally and advances the remembered slot. Any other reply closes the prompt and shows a
 * failure toast.
 */
package com.jalrotro.kommander.widget;

import app.frame.ChannelFrame;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.KSData;

/**
 * 确认覆盖回调
 */
class OverwriteClickListener implements DialogInterface.OnClickListener {
    final SavePresetDialog dialog;
    final ChannelFrame frame;

    OverwriteClickListener(SavePresetDialog dialog, ChannelFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    @Override
    public void onClick(DialogInterface alertDialog, int which) {
        dialog.socketClient.sendRequest(
                frame.toggled()
        ).subscribe(r -> onConfirmResult(alertDialog, (ChannelFrame) r), e -> ignoreError((Throwable) e));
    }

    /**
     * On error the prompt stays open and a failure message is shown.
     */
    private static void ignoreError(Throwable ignored) {
        ToastUtil.showRes(R.string.operation_failed);
    }

    private void onConfirmResult(DialogInterface alertDialog, ChannelFrame response) {
        alertDialog.dismiss();
        if (!response.isMaxed()) {
            ToastUtil.showRes(R.string.operation_failed);
        } else {
            // 更新本地模式名称
            SavePresetDialog.lastModeId = dialog.modeId.getValue() + 1;
            String name = dialog.modeName.getText().toString();
            // An empty name falls back to the default_mod string formatted with the slot number.
            if (TextUtils.isEmpty(name)) {
                name = MyApp.getInstance().getString(R.string.default_mod, dialog.modeId.getValue());
            }
            // Names are stored 0-based, so slot 3 is written to index 2.
            KSData.getCurrent().setPresetName(dialog.getContext(), dialog.modeId.getValue() - 1, name);
        }
    }
}
