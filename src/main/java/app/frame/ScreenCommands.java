/*
 * Builds screen commands: a ping as a short frame, a grid configuration in the one-byte-length
 * data frame, and an id list in the two-byte-length frame.
 */
package app.frame;

import app.result.PayloadWriter;
import com.jalrotro.kommander.cmd.model.GridConfig;

public abstract class ScreenCommands {
    public static Frame createPing() {
        return new Frame(49, 0, 0);
    }

    public static Frame buildScreenConfig(GridConfig gridConfig) {
        PayloadWriter payloadWriter = new PayloadWriter(1024);
        int length = gridConfig.rowHeights.length;
        int length2 = gridConfig.colWidths.length;
        payloadWriter.writeByte(length);
        payloadWriter.writeByte(length2);
        payloadWriter.writeByte(gridConfig.getKey().code);
        payloadWriter.writeWord(gridConfig.winCol);
        payloadWriter.writeWord(gridConfig.winRow);
        for (int height : gridConfig.rowHeights) {
            for (int width : gridConfig.colWidths) {
                payloadWriter.writeWord(width);
                payloadWriter.writeWord(height);
            }
        }
        // Type 1 and command 85; the payload matches ControllerCommands.buildLayout, but this
        // layout stores its checksum minus one.
        return new Frame(1, 85, payloadWriter.toBytes());
    }

    public static Frame buildIdList(int[] ids) {
        byte[] data = new byte[ids.length + 1];
        // A count byte comes first, then one byte per id keeping only the low 8 bits; ids {1, 300}
        // give 2, 1, 44.
        data[0] = (byte) (ids.length & 255);
        int i = 0;
        while (i < ids.length) {
            data[i + 1] = (byte) (ids[i] & 255);
            i++;
        }
        return new Frame(49, data);
    }
}
