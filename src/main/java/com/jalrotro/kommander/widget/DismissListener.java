/*
 * Closes the owning save dialog whenever the overwrite prompt is dismissed, whether by a button or
 * in any other way.
 */
package com.jalrotro.kommander.widget;

import android.content.DialogInterface;

/**
 * 关闭提示框
 */
class DismissListener implements DialogInterface.OnDismissListener {
    final SavePresetDialog dialog;

    DismissListener(SavePresetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface alertDialog) {
        dialog.dismiss();
    }
}
