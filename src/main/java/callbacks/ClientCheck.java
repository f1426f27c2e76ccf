package callbacks;

import com.jalrotro.kommander.http.WSClient;

/**
 * A check on the WSClient of a login, handed to WSClient.connectWithCallback.
 */
public interface ClientCheck {
    Boolean check(WSClient client);
}
