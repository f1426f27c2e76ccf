package event;

/**
 * EventBus event: a device reply to a command (e.g. 0x32, the aux IP address), with its data bytes.
 */
public class CommandMessage {
    public final int command;
    public final byte[] data;

    public CommandMessage(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }
}
