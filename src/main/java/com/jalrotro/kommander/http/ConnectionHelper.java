/*
 * Treats a transport as local only when it is a UdpConnection created without a host.
 */
package com.jalrotro.kommander.http;

public abstract class ConnectionHelper {
    public static boolean isLocalDevice(Transport connection) {
        if (connection instanceof UdpConnection) {
            return ((UdpConnection) connection).local;
        }
        return false;
    }
}
