/*
 * Fails a dialog-driven confirmation with KommanderError -4 when its dialog is dismissed, unless
 * the emitter has already finished or been disposed, as after a confirming click.
 */
package com.jalrotro.kommander.http;

import io.reactivex.ObservableEmitter;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

class CancelDismissListener implements DialogInterface.OnDismissListener {
    final ObservableEmitter emitter;

    CancelDismissListener(ObservableEmitter emitter2) {
        this.emitter = emitter2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!this.emitter.isDisposed()) {
            this.emitter.onError(new KommanderError(-4));
        }
    }
}
