/*
 * A closeable link that sends protocol frames as Observables and reports whether it is local.
 */
package com.jalrotro.kommander.http;

import io.reactivex.Observable;

import app.frame.Frame;

import java.io.Closeable;

public interface Transport extends Closeable {
    Observable sendRequest(Frame frame);

    boolean isLocal();
}
