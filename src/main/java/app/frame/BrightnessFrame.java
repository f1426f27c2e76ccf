/*
 * Sends command 17 with one argument and a timeout of 10; after parseReply, payload[1] holds the
 * reply's second argument byte.
 */
package app.frame;

public class BrightnessFrame extends Frame {
    private BrightnessFrame(int i) {
        buildFrameInts(17, i, 0);
        this.timeout = 10L;
    }

    public static BrightnessFrame create(int i) {
        return new BrightnessFrame(i);
    }

    @Override
    public int kind() {
        return 1;
    }

    public boolean isMax() {
        return (this.payload[1] & 255) == 255;
    }

    public boolean isLocked(int i) {
        // Selector 7 counts as unlocked only at 238; any other selector needs 255.
        if (i == 7) {
            return (this.payload[1] & 255) != 238;
        }
        return (this.payload[1] & 255) != 255;
    }
}
