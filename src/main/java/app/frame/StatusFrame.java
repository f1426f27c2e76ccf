/*
 * Sends command 1 with zero arguments and a timeout of 6, overriding kind() to return 1.
 */
package app.frame;

public class StatusFrame extends Frame {
    private StatusFrame() {
        buildFrameInts(1, 0, 0);
        this.timeout = 6L;
    }

    public static StatusFrame create() {
        return new StatusFrame();
    }

    @Override
    public int kind() {
        return 1;
    }
}
