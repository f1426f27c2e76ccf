/*
 * Turns any dismissal of an error dialog into a KommanderError -4 on the given emitter; unlike the
 * cancel listener, it does not check whether the emitter is disposed.
 */
package com.jalrotro.kommander.http;

import io.reactivex.ObservableEmitter;

import android.content.DialogInterface;

import com.jalrotro.kommander.model.KommanderError;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final ObservableEmitter emitter;

    ErrorDismissListener(ObservableEmitter it) {
        this.emitter = it;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        this.emitter.onError(new KommanderError(-4));
    }
}
