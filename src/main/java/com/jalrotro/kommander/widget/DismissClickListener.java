/*
 * Dismisses the prompt whose button was clicked. In the save dialog, that prompt's DismissListener
 * then closes the save dialog as well.
 */
package com.jalrotro.kommander.widget;

import android.content.DialogInterface;

/**
 * 确认取消
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final SavePresetDialog dialog;

    DismissClickListener(SavePresetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface alertDialog, int which) {
        alertDialog.dismiss();
    }
}
