package com.jalrotro.kommander.http;

import reactive.ResultEmitter;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

class CancelDismissListener implements DialogInterface.OnDismissListener {
    final ResultEmitter emitter;

    CancelDismissListener(ResultEmitter emitter2) {
        this.emitter = emitter2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!this.emitter.isDisposed()) {
            this.emitter.onError(new KommanderError(-4));
        }
    }
}
