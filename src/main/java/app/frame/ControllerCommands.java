/*
 * Static factories for controller commands: per-layer settings go out as short frames carrying
 * layer.flag, and the grid layout goes out as a two-byte-length frame whose type is then set to 0.
 */
package app.frame;

import logging.Logger;
import app.result.PayloadWriter;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

public abstract class ControllerCommands {
    public static Frame setPower(Layer layer) {
        // Same command code 107 as ProtocolCommands.buildInputOn, but only layer.flag is sent, as
        // the first argument.
        return new Frame(107, layer.flag, 0);
    }

    public static Frame setLogo(int value) {
        Frame frame = new Frame(32, 200, value);
        // Replaces the type byte with 23 and recomputes the checksum, keeping command 32 and the
        // arguments 200 and value.
        frame.setTypeByte(23);
        Logger.log(frame.getBuffer());
        return frame;
    }

    public static Frame setInput(Layer layer) {
        return new Frame(104, layer.flag, 0);
    }

    public static Frame setMute(Layer layer) {
        return new Frame(106, layer.flag, 0);
    }

    public static Frame buildLayout(GridConfig gridConfig) {
        // The payload is row and column counts, resolution code, winCol, winRow, then width,height
        // words row by row. These are the same bytes as ScreenCommands.buildScreenConfig, framed
        // here with a two-byte length.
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
        Frame frame = new Frame(85, payloadWriter.toBytes());
        frame.setTypeByte(0);
        return frame;
    }
}
