/*
 * Checks whether a server answers within 1500 ms, picking the probe by the server's type. A
 * positive type uses InetAddress.isReachable; any other type tries a TCP connect to port 1702.
 * Both paths report a failure as false instead of throwing.
 */
package app.result;

import com.jalrotro.kommander.model.KServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class NetworkReachability {
    public static boolean isServerReachable(KServer server) {
        if (server.getType().intValue() > 0) {
            try {
                // isReachable tries ICMP echo or a TCP probe of the echo port, depending on
                // privileges. An unknown host or an I/O error falls through to false.
                return InetAddress.getByName(server.getIp()).isReachable(1500);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;

        } else {
            return isHostReachable(server.getIp(), 1702);
        }
    }

    public static boolean isHostReachable(String host, int port) {
        Socket socket = new Socket();
        try {
            // The timeout covers only the connect. Any exception, such as an unresolved host or a
            // refused connection, gives false.
            socket.connect(new InetSocketAddress(host, port), 1500);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
