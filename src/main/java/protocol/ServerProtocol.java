package protocol;

/**
 * Rules of the KEX (server type 10): the default ones, layers inside the screen; the named device
 * answers the window requests itself.
 */
public class ServerProtocol extends DefaultCmdProtocol {
    final String serverName;

    public ServerProtocol(String serverName) {
        this.serverName = serverName;
    }
}
