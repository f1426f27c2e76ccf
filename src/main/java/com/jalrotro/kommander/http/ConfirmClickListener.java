/*
 * Handles the OK button of a confirmation dialog: it sets the shared CallState's result to true,
 * dismisses the dialog, then emits true and completes, so the waiting retry runs again with the
 * confirmed flag.
 */
package com.jalrotro.kommander.http;

import io.reactivex.ObservableEmitter;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WSClient.CallState callState;
    final ObservableEmitter emitter;

    ConfirmClickListener(WSClient.CallState state, ObservableEmitter emitter2) {
        this.callState = state;
        this.emitter = emitter2;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        this.callState.result = true;
        d.dismiss();
        this.emitter.onNext(true);
        this.emitter.onComplete();
    }
}
