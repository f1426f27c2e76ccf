/*
 * Turns the brightness and contrast dialog's delayed messages into device commands, one at a time.
 * The dialog's sending flag is set before each request and cleared on a reply or an error. While
 * the flag is set, an arriving message is re-posted 300 ms later instead of being sent.
 */
package com.jalrotro.kommander.widget;

import app.result.OptionalValue;

import android.os.Handler;
import android.os.Message;

import com.jalrotro.kommander.model.KommanderMsg;

class BrightContrastHandler extends Handler {
    final ScreenBrightContrastSettingDialog dialog;

    BrightContrastHandler(ScreenBrightContrastSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // 上一次请求未完成时延后发送
        if (dialog.sending) {
            // The hasMessages check keeps at most one retry waiting for each what.
            if (!hasMessages(msg.what)) {
                sendEmptyMessageDelayed(msg.what, 300);
            }
            return;
        }
        dialog.sending = true;
        KommanderMsg cmd = null;
        if (msg.what == 1) {
            // Seek bar progress 0..200 becomes -100..100, so progress 150 sends 50.
            cmd = KommanderMsg.setScreenLight(dialog.mSeekBar.getProgress() - 100);
        } else { // == 2
            cmd = KommanderMsg.setScreenContrast(dialog.mSeekBar2.getProgress() - 100);
        }
        dialog.client.requestAs(cmd, Object.class).subscribe(opt -> onSetSuccess((OptionalValue) opt), e -> onSetError((Throwable) e));
    }

    private void onSetSuccess(OptionalValue opt) {
        dialog.sending = false;
    }

    private void onSetError(Throwable throwable) {
        dialog.sending = false;
    }
}
