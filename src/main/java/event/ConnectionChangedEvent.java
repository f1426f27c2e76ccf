package event;

/**
 * EventBus event from WSClient: the connection dropped. connected true asks the screen to reconnect;
 * false means the server closed it, with its reason in data (a JSONObject, may be null).
 */
public class ConnectionChangedEvent {
    public final boolean legacyPort;
    public final boolean connected;
    public final Object data;

    private ConnectionChangedEvent(boolean legacyPort, boolean connected, Object data) {
        this.legacyPort = legacyPort;
        this.connected = connected;
        this.data = data;
    }

    public static ConnectionChangedEvent create(boolean legacyPort, boolean connected, Object data) {
        return new ConnectionChangedEvent(legacyPort, connected, data);
    }
}
