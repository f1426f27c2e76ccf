/*
 * Sends command 16 with one argument; toggled() answers a reply by resending its first argument
 * byte, with second argument 1, under type 2.
 */
package app.frame;

public class ChannelFrame extends Frame {
    private ChannelFrame(int i) {
        buildFrameInts(16, i, 0);
    }

    public static ChannelFrame create(int i) {
        return new ChannelFrame(i);
    }

    @Override
    public int kind() {
        return 1;
    }

    public ChannelFrame toggled() {
        ChannelFrame channelFrame = new ChannelFrame();
        // The type must be set before buildFrameInts, because buildFrame copies this.type into
        // byte 1 and the checksum.
        channelFrame.type = (byte) 2;
        channelFrame.buildFrameInts(16, this.payload[0], 1);
        return channelFrame;
    }

    public boolean isTypeTwo() {
        return this.type == 2;
    }

    public boolean isMaxed() {
        return (this.payload[1] & 255) == 255;
    }

    private ChannelFrame() {
    }
}
