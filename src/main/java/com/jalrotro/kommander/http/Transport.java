package com.jalrotro.kommander.http;

import Y0.f_2;

import app.frame.Frame;

import java.io.Closeable;

public interface Transport extends Closeable {
    f_2 sendRequest(Frame frame);

    /**
     * A UdpConnection returns true when it was created without a host.
     */
    boolean isLocal();
}
