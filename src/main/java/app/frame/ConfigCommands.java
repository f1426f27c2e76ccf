/*
 * Static factories turn settings, layer lists and grid layouts into Frame objects, keeping no
 * state between calls. Simple settings use the eight-byte short frame. Layer lists and screen
 * modes are written through PayloadWriter into the one-byte-length data frame, Frame(type,
 * command, data). Where the type byte must differ from the default, setTypeByte is applied after
 * construction so the checksum stays correct.
 */
package app.frame;

import logging.Logger;
import app.result.PayloadWriter;
import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

public abstract class ConfigCommands {
    public static Frame setEnabled(boolean enabled) {
        return new Frame(48, enabled ? 1 : 0, 0);
    }

    public static Frame buildItemList(List<Layer> list) {
        // The layer count goes in the type byte position and the command is 102, so three layers
        // give type 3.
        return new Frame(list.size(), 102, packItems(list));
    }

    public static Frame buildScreenMode(GridConfig gridConfig) {
        PayloadWriter payloadWriter = new PayloadWriter(24);
        // The header is row count, column count, then the resolution code. Cells follow as
        // width,height words row by row: a 2x3 grid writes six pairs, each row's height paired
        // with every column width.
        payloadWriter.writeByte(gridConfig.rowHeights.length);
        payloadWriter.writeByte(gridConfig.colWidths.length);
        DisplayConfig.Resolution key = gridConfig.getKey();
        payloadWriter.writeByte(key.code);
        // A single cell is sent as four identical entries
        if (gridConfig.rowHeights.length == 1 && gridConfig.colWidths.length == 1) {
            for (int i = 0; i < 4; i++) {
                payloadWriter.writeWord(gridConfig.colWidths[0]);
                payloadWriter.writeWord(gridConfig.rowHeights[0]);
            }
        } else {
            for (int height : gridConfig.rowHeights) {
                for (int width : gridConfig.colWidths) {
                    payloadWriter.writeWord(width);
                    payloadWriter.writeWord(height);
                }
            }
        }
        payloadWriter.writeWord(key.width);
        payloadWriter.writeWord(key.height);
        payloadWriter.writeByte(gridConfig.sourceCount);
        // Type 0 with command 85 selects the data frame layout, whose checksum is stored minus
        // one; the frame is logged before it is returned.
        Frame frame = new Frame(0, 85, payloadWriter.toBytes());
        Logger.log("change Screen", frame.getBuffer());
        return frame;
    }

    public static Frame buildWindow(int mode, int effect, int time) {
        Frame frame = new Frame(6, effect, time);
        // The type byte becomes 1 when mode is 0 and 2 otherwise.
        frame.setTypeByte(mode == 0 ? 1 : 2);
        return frame;
    }

    public static Frame buildSelect(int value) {
        // Pinning the type to 1 keeps this command independent of any change to Frame.defaultType.
        Frame frame = new Frame(33, value, 0);
        frame.setTypeByte(1);
        return frame;
    }

    public static Frame buildSetting(int index, int value) {
        return new Frame(8, index, value);
    }

    private static byte[] packItems(List<Layer> list) {
        int size = list.size();
        // Reserves 25 bytes per layer; Math.max keeps the initial capacity at 25 for an empty
        // list, which still yields an empty payload.
        PayloadWriter payloadWriter = new PayloadWriter(Math.max(size, 1) * 25);
        for (Layer layer : list) {
            payloadWriter.writeByte(1);
            payloadWriter.writeByte(layer.sourceId);
            // The flag is sent one higher than stored, so flag 0 goes out as 1.
            payloadWriter.writeByte(layer.flag + 1);
            payloadWriter.writeByte(layer.locked ? 1 : 0);
            payloadWriter.writeByte(0);
            payloadWriter.writeByte(layer.srcWidth);
            payloadWriter.writeByte(layer.srcHeight);
            payloadWriter.writeByte(0);
            payloadWriter.writeByte(layer.mode);
            Bound bound = layer.crop;
            if (layer.isCrop) {
                // Bit 12 of the x word marks an active crop
                payloadWriter.writeWord((layer.isCrop ? 4096 : 0) | bound.x);
                payloadWriter.writeWord(bound.y);
                payloadWriter.writeWord(bound.width);
                payloadWriter.writeWord(bound.height);
            } else {
                // Without a crop all four crop words are zero, so bit 12 is clear too.
                payloadWriter.writeWord(0);
                payloadWriter.writeWord(0);
                payloadWriter.writeWord(0);
                payloadWriter.writeWord(0);
            }
            Bound bound2 = layer.pos;
            payloadWriter.writeWord(bound2.x);
            payloadWriter.writeWord(bound2.y);
            payloadWriter.writeWord(bound2.width);
            payloadWriter.writeWord(bound2.height);
        }
        return payloadWriter.toBytes();
    }

    public static Frame buildMode(int mode) {
        return new Frame(7, mode, 0);
    }
}
