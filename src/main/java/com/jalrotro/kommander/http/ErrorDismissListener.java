package com.jalrotro.kommander.http;

import reactive.ResultEmitter;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final ResultEmitter emitter;

    ErrorDismissListener(ResultEmitter it) {
        this.emitter = it;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        this.emitter.onError(new KommanderError(-4));
    }
}
