/*
 * Sends command 4 with a timeout of 40; isOn reads the reply's second argument byte and answers
 * false before any reply.
 */
package app.frame;

public class ToggleFrame extends Frame {
    private ToggleFrame() {
        buildFrameInts(4, 0, 0);
        this.timeout = 40L;
    }

    public static ToggleFrame create() {
        return new ToggleFrame();
    }

    @Override
    public int kind() {
        return 1;
    }

    public boolean isOn() {
        return this.payload != null && (this.payload[1] & 255) == 255;
    }
}
