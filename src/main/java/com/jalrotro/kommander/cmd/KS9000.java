/*
 * Static decoders for two controller replies that fill the shared KSData.getCurrent() model and
 * announce it on the default EventBus. process15 reads a nested source table of groups made of
 * 5-byte entries and posts a GroupListEvent. process5 reads a grid layout from a header, column
 * widths, row heights, 28-byte layer records, 5 skipped bytes and a 6-byte map per grid cell. It
 * then sorts the layers by order and posts a CardListEvent.
 */
package com.jalrotro.kommander.cmd;

import app.frame.Frame;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;

import event.CardListEvent;
import event.GroupListEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KS9000 {

    /**
     * Byte 0 is the group count and byte 1 the selected index. Each group is a signed count byte
     * followed by that many 5-byte entries.
     */
    public static void process15(byte[] data) {
        if (data.length < 3) {
            return;
        }
        int l1 = data[0] & 0xff;
        int l2 = data[1] & 0xff;
        // The selected index is stored before any group is checked, so a truncated payload still
        // changes it even though the table is not replaced.
        KSData.getCurrent().selectedIndex = l2;
        List<List<Source>> st = new ArrayList<>(l1);
        // byte 2 is not used
        int i = 3;
        for (int x = 0; x < l1; x++) {
            if (i >= data.length) {
                return;
            }
            int l = data[i++];
            // A group with 3 entries needs its count byte plus 15 more bytes.
            if (l < 0 || i + l * 5 > data.length) {
                return;
            }
            List<Source> sl = new ArrayList<>(l);
            st.add(sl);
            for (int y = 0; y < l; y++) {
                int type = data[i++] & 0xff;
                int channel = Frame.pack16(data[i++], data[i++]);
                int xv = Frame.pack16(data[i++], data[i++]);
                Source s = new Source(type, 0, channel, xv);
                // start records the group index and end the position inside that group.
                s.start = x;
                s.end = y;
                sl.add(s);
            }
        }

        KSData.getCurrent().sourceTable = st;
        EventBus.getDefault().post(new GroupListEvent(st));
    }

    /**
     * Bytes 0-2 hold the row count, column count and config type, and bytes 3-9 match the KS5000E
     * header. From there on, the layer records, the cell maps and the sorting differ.
     */
    public static void process5(byte[] data) {
        if (data.length < 10) {
            return;
        }
        int i = 0;
        int rowCount = data[i++];
        int columnCount = data[i++];
        int configType = data[i++];
        if (rowCount < 0 || columnCount < 0 || data.length < 10 + (rowCount + columnCount) * 2) {
            return;
        }

        int layerCount ;
        int indexSize = rowCount * columnCount;

        GridConfig gridConfig = new GridConfig();
        gridConfig.type = 0;

        gridConfig.spans = new int[indexSize];
        gridConfig.rowMap = new byte[indexSize][3];
        gridConfig.colMap = new byte[indexSize][3];

        {
            gridConfig.setKey(new DisplayConfig.Resolution(
                Frame.pack16(data[i++], data[i++]),
                Frame.pack16(data[i++], data[i++]),
                configType & 0xFF
            ));
            layerCount = Frame.pack16(data[i++], data[i++]);
            i++; // byte 9 is not used
        }
        {
            gridConfig.colWidths = new int[columnCount];
            for (int c = 0; c < columnCount; c++) {
                gridConfig.colWidths[c] = Frame.pack16(data[i++], data[i++]);
            }

            gridConfig.rowHeights = new int[rowCount];
            for (int r = 0; r < rowCount; r++) {
                gridConfig.rowHeights[r] = Frame.pack16(data[i++], data[i++]);
            }
        }

        // Long arithmetic keeps a large layer count from wrapping. For example, 2 rows, 3 columns
        // and 1 layer need 20 + 28 + 5 + 36 = 89 bytes.
        if (layerCount < 0 || i + layerCount * 28L + 5 + indexSize * 6L > data.length) {
            return;
        }

        for (int l = 0; l < layerCount; l++) {
            Layer layer = new Layer();
            // Layer record: mode nibble, group, source, flag (2 bytes), order (2 bytes), crop
            // nibble, an 8-byte crop and a 12-byte position.
            layer.mode = data[i] & 0x0f;
            gridConfig.items.add(layer);

            layer.groupId = data[i + 1] & 0xff;
            layer.sourceId = data[i + 2] & 0x0FF;

            layer.flag = Frame.pack16(data[i + 3], data[i + 4]);
            layer.order = Frame.pack16(data[i + 5], data[i + 6]);

            layer.isCrop = (data[i+7] & 0xF) != 0;
            {
                int v1 = Frame.pack16(data[i + 8], data[i + 9]);
                // Twelve-bit value built from the low nibble and the next byte. For example, bytes
                // 0x1F and 0x40 give 0xF40, which is 3904.
                int v2 = ((data[i + 10] & 0xF) << 8) | (data[i + 11] & 0xFF);
                int v3 = ((data[i + 12] & 0xF) << 8) | (data[i + 13] & 0xFF);
                int v4 = Frame.pack16(data[i + 14], data[i + 15]);
                layer.crop = new Bound(v1, v2, v3, v4);
            }
            {
                // The position uses four 24-bit values packed by Frame.pack24.
                int v1 = Frame.pack24(data[i + 16], data[i + 17], data[i + 18]);
                int v2 = Frame.pack24(data[i + 19], data[i + 20], data[i + 21]);
                int v3 = Frame.pack24(data[i + 22], data[i + 23], data[i + 24]);
                int v4 = Frame.pack24(data[i + 25], data[i + 26], data[i + 27]);
                layer.pos = new Bound(v1, v2, v3, v4);
            }
            i += 28;
        }
        {
            // five bytes that are not used
            i += 5;
        }
        {

            // spans is used here only for its length, rows × columns. Each cell reads three rowMap
            // bytes and then three colMap bytes into freshly zeroed arrays.
            for(int s = 0;s < gridConfig.spans.length;s++){
                {
                    byte[] h = gridConfig.rowMap[s];
                    h[0] += data[i++];
                    h[1] += data[i++];
                    h[2] += data[i++];
                }
                {
                    byte[] h = gridConfig.colMap[s];
                    h[0] += data[i++];
                    h[1] += data[i++];
                    h[2] += data[i++];
                }
            }
        }

        // Layers are sorted by ascending order value after all records are read, so their list
        // position no longer follows payload order.
        Collections.sort(gridConfig.items, (o1, o2) -> {
            return o1.order - o2.order;
        });

        KSData.getCurrent().layouts = Arrays.asList(gridConfig);
        EventBus.getDefault().post(new CardListEvent(KSData.getCurrent().layouts));

    }
}
