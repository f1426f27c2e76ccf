package app.result;

import com.jalrotro.kommander.model.KapolloDevice;

import java.io.Closeable;

/**
 * The one slot that hands the open connection (UdpConnection, TcpClient, DeviceConnection,
 * UdpCommandClient or WSClient) from the connect screens to the main screen, and from a main screen
 * to the dialogs and screens it opens: the giver calls register, the taker get.
 */
public abstract class ServiceLocator {
    private static Closeable service;

    public static void register(Closeable connection) {
        service = connection;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get() {
        return (T) service;
    }

    /**
     * No screen of this app loads the server's device list, so no device is known by guid.
     */
    public static KapolloDevice getDevice(String guid) {
        return null;
    }
}
