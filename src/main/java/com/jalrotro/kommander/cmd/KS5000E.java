/*
 * Decodes raw reply payloads from a display controller and publishes the results on the default
 * EventBus. process31 forwards a length-prefixed slice as a CommandMessage. process5 walks one
 * payload with a running offset: a 10-byte header, column widths, row heights, fixed-size layer
 * records, a status block and a table of 8 groups of 3 source sizes. Only a fully readable payload
 * reaches the shared KSData.getCurrent() model; an early return leaves it unchanged.
 */
package com.jalrotro.kommander.cmd;

import org.greenrobot.eventbus.EventBus;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;

import event.CardListEvent;
import event.CommandMessage;
import event.GroupListEvent;

import app.frame.Frame;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KS5000E {
    /**
     * Byte 0 gives the payload length and the payload starts at byte 1. A first byte above 127 is
     * negative as a signed byte and is dropped. If the length runs past the array,
     * Arrays.copyOfRange pads the copy with zeros.
     */
    public void process31(byte[] data) {
        if (data.length < 1 || data[0] < 0) {
            return;
        }
        int len = data[0];
        EventBus.getDefault().post(new CommandMessage(0x31, Arrays.copyOfRange(data, 1, len + 1)));
    }

    public void process5(byte[] data) {
        Logger.log(data);
        if (data.length < 10) {
            return;
        }
        int rowCount = data[0];
        int columnCount = data[1];
        // The first check covers the 10 header bytes plus two bytes for each column width and row
        // height; it says nothing about the layer records, which are checked one by one.
        if (rowCount < 0 || columnCount < 0 || data.length < 10 + (rowCount + columnCount) * 2) {
            return;
        }
        // byte 2 is not used
        int i = 3;

        GridConfig gridConfig = new GridConfig();
        gridConfig.rowHeights = new int[rowCount];
        gridConfig.colWidths = new int[columnCount];

        // Bytes 3-6 hold the two resolution values and bytes 7-8 hold the layer count.
        gridConfig.setKey(new DisplayConfig.Resolution(Frame.pack16(data[i++], data[i++]), Frame.pack16(data[i++], data[i++])));

        int layerCount = Frame.pack16(data[i++], data[i++]);

        i++; // byte 9 is not used

        // Column widths come before row heights in the payload.
        for (int c = 0; c < columnCount; c++) {
            gridConfig.colWidths[c] = Frame.pack16(data[i++], data[i++]);
        }

        for (int r = 0; r < rowCount; r++) {
            gridConfig.rowHeights[r] = Frame.pack16(data[i++], data[i++]);
        }

        List<Layer> layers = new ArrayList<>(layerCount);
        gridConfig.items = layers;
        for (int l = 0; l < layerCount; l++) {
            // Each layer record spans exactly 209 bytes: 9 leading bytes, 24 crop slots of 8 bytes
            // and an 8-byte position.
            if (i + 209 > data.length) {
                return;
            }
            int inputChannel = data[i+1] & 0xff;
            if (i + 17 + inputChannel * 8 > data.length) {
                return;
            }
            Layer layer = new Layer();
            layer.sourceType = 5;
            layers.add(layer);
            layer.sourceId = inputChannel;
            // Three channels share a group, so channel 7 lands in group 2.
            layer.groupId = inputChannel / 3;
            // The byte is read unsigned and lowered by one, so a stored 0 becomes -1.
            layer.flag = (data[i+2] & 0xff) - 1;
            {
                // source bounds are stored in 24 slots of 8 bytes, one per channel
                int i2 = i + 9 + inputChannel * 8;
                // For the second and third values, only the low four bits of the first byte are
                // kept before packing.
                layer.crop = new Bound(
                    Frame.pack16(data[i2++], data[i2++]),
                    Frame.pack16((byte) (data[i2++] & 0xF), data[i2++]),
                    Frame.pack16((byte) (data[i2++] & 0xF), data[i2++]),
                    Frame.pack16(data[i2++], data[i2++])
                );
                layer.isCrop = layer.crop.width != 0 || layer.crop.height != 0;
                // This skip lands on i + 201 for any channel. For channel 2 the crop slot ends at
                // i + 33, and 21 more slots add 168.
                i2 += (23 - layer.sourceId) * 8;
                layer.pos = new Bound(
                    Frame.pack16(data[i2++], data[i2++]),
                    Frame.pack16(data[i2++], data[i2++]),
                    Frame.pack16(data[i2++], data[i2++]),
                    Frame.pack16(data[i2++], data[i2++])
                );
                i = i2;
            }
        }
        // 126 bytes remain to be read: the 30-byte status block plus 8 groups × 3 sources × 4
        // bytes.
        if (i + 126 > data.length) {
            return;
        }
        {
            int i2 = i;
            gridConfig.cols = data[i2++] & 0xFF;
            gridConfig.rows = data[i2++] & 0xFF;
            gridConfig.layers = data[i2++] & 0xFF;
            gridConfig.enabled = data[i2++] != 0;

            gridConfig.outW = data[i2++] & 0xFF;
            gridConfig.outH = data[i2++] & 0xFF;
            gridConfig.bright = data[i2++] & 0xFF;
            // The status fields are at offsets 0-6, 9, 18 and 20 from the block start. The gaps
            // are skipped, and mode stays a signed byte.
            gridConfig.rotate = data[i2+2] & 0xFF;
            gridConfig.mode = data[i2 + 11];
            gridConfig.sourceCount = data[i2 + 13] & 0xFF;
            // the status block is 30 bytes long
            i2 += 23;

            //groups
            List<Source> gl = new ArrayList<>(8);
            // Within each group, sources take types 2, 3 and 1 in that order.
            int[] types = {2, 3, 1};
            for (int g = 0; g < 8; g++) {
                List<Source> sl = new ArrayList<>(3);
                for (int x = 0; x < 3; x++) {
                    Source source = new Source();
                    source.start = g;
                    // end holds the channel number, so group 4 covers channels 12, 13 and 14.
                    source.end = g * 3 + x;
                    source.type = types[x];
                    source.width = Frame.pack16(data[i2++], data[i2++]);
                    source.height = Frame.pack16(data[i2++], data[i2++]);
                    sl.add(source);
                }

                Source s0 = sl.get(0);
                // The group's selected source defaults to its first entry. Layers are scanned in
                // order, and the first layer whose channel falls in this group picks that source.
                outer:for(Layer layer:layers){
                    for(Source s:sl){
                        if(s.end == layer.sourceId){
                            s0 = s;
                            break outer;
                        }
                    }
                }

                gl.add(new Source(sl, s0));
            }
            // The 8 groups are wrapped as the single entry of the source table, and the grid is
            // the single layout.
            KSData.getCurrent().sourceTable = Arrays.asList(gl);
            KSData.getCurrent().layouts = Arrays.asList(gridConfig);
            KSData.getCurrent().selectedIndex = 12;
            EventBus.getDefault().post(new GroupListEvent(KSData.getCurrent().sourceTable));
            EventBus.getDefault().post(new CardListEvent(KSData.getCurrent().layouts));
        }
    }
}
