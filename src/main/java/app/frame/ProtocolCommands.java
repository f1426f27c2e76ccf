/*
 * Static factories for protocol commands build Frame objects from layers, grid configurations and
 * plain values. Layer power commands share packInfo, which serializes one Layer's ids, flag,
 * order, crop and position. Batch grid uploads write every configuration's header and cell sizes
 * first, then all span bytes. Scalar commands use the eight-byte layout; query, named, clear,
 * power and batch payloads use the two-byte-length layout.
 */
package app.frame;

import logging.Logger;
import app.result.PayloadWriter;
import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

public abstract class ProtocolCommands {
    public static Frame buildQuery() {
        PayloadWriter payloadWriter = new PayloadWriter(4);
        // buildNamed sends four address bytes in this position; both use command 50.
        payloadWriter.writeShort(0);
        return new Frame(50, payloadWriter.toBytes());
    }

    public static Frame buildPowerOn(Layer layer) {
        return new Frame(103, packInfo(layer));
    }

    public static Frame buildPowerOff(Layer layer) {
        return new Frame(102, packInfo(layer));
    }

    public static Frame buildTiming(int group, int start, int end) {
        Frame frame = new Frame(40, start, end);
        // group replaces the type byte, while start and end are the two arguments.
        frame.setTypeByte(group);
        return frame;
    }

    public static Frame buildClear() {
        // Command 192 with data 0xFF, 0, 0; buildClearTo differs only in its last byte.
        return new Frame(192, new byte[]{-1, 0, 0});
    }

    public static Frame buildClearTo(int index) {
        return new Frame(192, new byte[]{-1, 0, (byte) index});
    }

    public static Frame buildInputOn(Layer layer) {
        // winId and flag are the two arguments; buildInputOff (104) and buildSelectInput (106) use
        // the same layout.
        return new Frame(107, layer.winId, layer.flag);
    }

    public static Frame buildHold(int value) {
        // Produces the same bytes as ControllerCommands.setLogo: command 32, arguments 200 and
        // value, type 23.
        Frame frame = new Frame(32, 200, value);
        frame.setTypeByte(23);
        Logger.log(frame.getBuffer());
        return frame;
    }

    public static Frame buildInputOff(Layer layer) {
        return new Frame(104, layer.winId, layer.flag);
    }

    public static Frame buildPlayback(GridConfig gridConfig) {
        return new Frame(105, 0, gridConfig.id);
    }

    public static Frame buildSelectInput(Layer layer) {
        return new Frame(106, layer.winId, layer.flag);
    }

    public static Frame buildBatch(List<GridConfig> list) {
        PayloadWriter payloadWriter = new PayloadWriter(1024);
        payloadWriter.writeByte(list.size());
        for (GridConfig gridConfig : list) {
            int length = gridConfig.rowHeights.length;
            int length2 = gridConfig.colWidths.length;
            payloadWriter.writeByte(length);
            payloadWriter.writeByte(length2);
            // Each configuration's key must be a DisplayConfig.VideoTiming, or this cast throws
            // ClassCastException.
            DisplayConfig.VideoTiming videoTiming = (DisplayConfig.VideoTiming) gridConfig.getKey();
            payloadWriter.writeByte(videoTiming.code);
            // The per-configuration header runs: counts, timing code, a zero byte, version,
            // refresh rate, horizontal values led by winCol, vertical ones led by winRow, then the
            // pixel clock.
            payloadWriter.writeByte(0);
            payloadWriter.writeByte(gridConfig.version);
            payloadWriter.writeByte(videoTiming.refreshRate);
            payloadWriter.writeWord(gridConfig.winCol);
            payloadWriter.writeWord(videoTiming.hFrontPorch);
            payloadWriter.writeWord(videoTiming.hSyncWidth);
            payloadWriter.writeWord(videoTiming.hBackPorch);
            payloadWriter.writeWord(gridConfig.winRow);
            payloadWriter.writeWord(videoTiming.vFrontPorch);
            payloadWriter.writeWord(videoTiming.vSyncWidth);
            payloadWriter.writeWord(videoTiming.vBackPorch);
            payloadWriter.writeShort(videoTiming.pixelClock);
            for (int height : gridConfig.rowHeights) {
                for (int width : gridConfig.colWidths) {
                    payloadWriter.writeWord(width);
                    payloadWriter.writeWord(height);
                }
            }
        }
        // Cell spans of all configurations follow after the headers
        for (GridConfig gridConfig2 : list) {
            // Each configuration needs at least rows times columns span entries; a list holding a
            // 2x2 and a 1x3 grid emits 4 then 3 span bytes, after both headers.
            int length3 = gridConfig2.colWidths.length * gridConfig2.rowHeights.length;
            for (int i = 0; i < length3; i++) {
                payloadWriter.writeByte(gridConfig2.spans[i]);
            }
        }
        Frame frame = new Frame(85, payloadWriter.toBytes());
        // Type 0 is applied after building, because buildShortFrame always writes 1.
        frame.setTypeByte(0);
        return frame;
    }

    public static Frame buildNamed(String str) {
        PayloadWriter payloadWriter = new PayloadWriter(4);
        // The four address bytes go where buildQuery sends zeros, in the order the reply carries them.
        for (String part : str.split("\\.")) {
            payloadWriter.writeByte(Integer.parseInt(part));
        }
        return new Frame(50, payloadWriter.toBytes());
    }

    public static Frame buildReset() {
        return new Frame(5, 0, 0);
    }

    private static byte[] packInfo(Layer layer) {
        // The payload order is winId, groupId, sourceId, flag word, order, crop, position, then
        // five zero bytes.
        PayloadWriter payloadWriter = new PayloadWriter(31);
        payloadWriter.writeByte(layer.winId);
        payloadWriter.writeByte(layer.groupId);
        payloadWriter.writeByte(layer.sourceId);
        payloadWriter.writeWord(layer.flag);
        payloadWriter.writeByte(layer.order);
        Bound bound = layer.crop;
        // Crop values are written only when isCrop is set; otherwise two zero writeShort calls
        // fill the crop area.
        if (layer.isCrop) {
            payloadWriter.writeWord(bound.x);
            payloadWriter.writeWord(bound.y);
            payloadWriter.writeWord(bound.width);
            payloadWriter.writeWord(bound.height);
        } else {
            payloadWriter.writeShort(0);
            payloadWriter.writeShort(0);
        }
        Bound bound2 = layer.pos;
        // Position values are 24-bit, as the device reports them back (pack24).
        payloadWriter.writeWordLe(bound2.x);
        payloadWriter.writeWordLe(bound2.y);
        payloadWriter.writeWordLe(bound2.width);
        payloadWriter.writeWordLe(bound2.height);
        payloadWriter.writeByte(0);
        payloadWriter.writeByte(0);
        payloadWriter.writeByte(0);
        payloadWriter.writeByte(0);
        payloadWriter.writeByte(0);
        return payloadWriter.toBytes();
    }
}
