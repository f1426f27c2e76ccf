/*
 * Decodes device reply payloads into the shared KSData state and announces the results on the
 * default EventBus. process15 builds the source table and cell mask and posts a GroupListEvent.
 * process5 builds the list of GridConfig layouts with their layers and posts a CardListEvent.
 * processbe turns a JSON payload into a KsNameModel event, and gen fills the same fields with a
 * fixed sample setup sized by a port count. The byte parsers walk each message with one cursor p,
 * so fields must be read in exactly this order, and a message shorter than its fields throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jalrotro.kommander.cmd;

import event.CommandMessage;
import event.CardListEvent;
import event.GroupListEvent;

import org.greenrobot.eventbus.EventBus;

import app.result.JsonUtils;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger;

import static app.frame.Frame.pack16;
import static app.frame.Frame.pack24;

public class KS9000Pro {
    /**
     * Builds two groups of two 1920x1080 sources (type 16, index 17), a 15x6 cell mask whose first
     * two rows are set, and one grid whose index is port - 1 with one layer per port; port 0 gives
     * index -1 and no layers.
     */
    public static void gen(int port) {
        List<List<Source>> table = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            List<Source> group = new ArrayList<>();
            table.add(group);
            for (int j = 0; j < 2; j++) {
                int w = 1920;
                int h = 1080;
                Source s = new Source(16, 17, w, h);
                // start holds the group index and end the position within the group, the same
                // scheme process15 uses.
                s.start = i;
                s.end = j;
                group.add(s);
            }
        }
        KSData.getCurrent().sourceTable = table;

        int n = 15;
        int m = 6;
        boolean[][] b_pic_block = new boolean[n][m];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                b_pic_block[i][j] = i < 2;
            }
        }
        KSData.getCurrent().cellMask = b_pic_block;
        EventBus.getDefault().post(new GroupListEvent(table));

        List<GridConfig> list = new ArrayList<>();
        GridConfig grid = new GridConfig();
        list.add(grid);
        grid.id = 0;
        grid.spans = new int[4];
        grid.rowMap = new byte[4][3];
        grid.colMap = new byte[4][3];

        grid.index = port - 1;
        int w = 1920;
        int h = 1080;
        grid.setKey(DisplayConfig.VideoTiming.create(w, h, 16, 60));

        grid.colWidths = new int[2];
        for (int i = 0; i < 2; i++) {
            grid.colWidths[i] = w;
        }
        grid.rowHeights = new int[2];
        for (int i = 0; i < 2; i++) {
            grid.rowHeights[i] = h;
        }
        for (int i = 0; i < grid.spans.length; i++) {
            grid.spans[i] = i;
        }
        for (int i = 0; i < port; i++) {
            Layer layer = new Layer();
            layer.winId = i;
            grid.items.add(layer);
            layer.groupId = 0;
            // Layers alternate between sources 0 and 1 and tile two columns of 1920x1080 cells;
            // for i = 3, sourceId is 1 and pos is (1920, 1080).
            layer.sourceId = i % 2;
            layer.flag = i;
            layer.order = i;

            layer.isCrop = false;
            layer.crop = new Bound(0, 0, 0, 0);
            layer.pos = new Bound(layer.sourceId * 1920, i / 2 * 1080, 1920, 1080);
        }

        for (GridConfig g : list) {
            byte[][] rowMap = g.rowMap;
            byte[][] colMap = g.colMap;
            for (int i = 0; i < g.spans.length; i++) {
                // Adding 128 to a zero byte narrows to -128 under compound assignment, so every
                // map entry ends up -128, whereas process5 adds bytes read from the message.
                rowMap[i][0] += 128;
                rowMap[i][1] += 128;
                rowMap[i][2] += 128;
                colMap[i][0] += 128;
                colMap[i][1] += 128;
                colMap[i][2] += 128;
            }
        }

        for (GridConfig g : list) {
            // Layers are kept in ascending order; the subtraction comparator is exact while orders
            // stay small, as they do here.
            g.items.sort((o1, o2) -> o1.order - o2.order);
        }
        KSData.getCurrent().layouts =list;

        EventBus.getDefault().post(new CardListEvent(list));
    }

    /**
     * Payload: a group count, a column byte and a row byte, then per group a source count and six
     * bytes per source (type, index, 16-bit width, 16-bit height), then the mask dimensions with
     * one byte per cell, and optionally a marked trailer carrying dimension limits.
     */
    public static void process15(byte[] msg) {
        int p = 0;
        int n = msg[p++] & 0xFF;
        int cols = msg[p++];
        int rows = msg[p++];
        int sum = 0;
        List<List<Source>> table = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int n1 = msg[p++];
            // sum counts sources over all groups so the trailer can skip three bytes for each of
            // them.
            sum += n1;
            List<Source> g = new ArrayList<>(n1);
            table.add(g);
            // cell numbers run on through the group, starting at i * 6 + 1
            int n2 = i * 6 + 1;
            for (int j = 0; j < n1; j++) {
                int sourceType = msg[p++] & 0xFF;
                int sourceIndex = msg[p++] & 0xFF;
                int width = pack16(msg[p++], msg[p++]);
                int height = pack16(msg[p++], msg[p++]);

                Source s = new Source(sourceType, sourceIndex, width, height);
                s.start = i;
                s.end = j;
                // A source whose factor exceeds 1 takes two consecutive cells; in group 1 with
                // factors 1, 2, 1 the cells are [7,7], [8,9] and [10,10].
                int span = s.getFactor() > 1 ? 2 : 1;
                s.cells = new int[]{n2, n2 + span - 1};
                n2 += span;
                g.add(s);
            }
        }
        KSData.getCurrent().sourceTable = table;

        int n1 = msg[p++];
        int n2 = msg[p++];
        boolean[][] b_pic_block = new boolean[n1][n2];
        for (int i = 0; i < n1; i++) {
            for (int j = 0; j < n2; j++) {
                b_pic_block[i][j] = msg[p++] != 0;
            }
        }

        // The trailer is used only when the second and third bytes after the mask are 0xFF and 3;
        // it then skips a 4-byte header plus three bytes per source to reach a second 0xFF, 4
        // marker.
        if (p + 4 <= msg.length && (msg[p + 1] & 0xFF) == 0xFF && msg[p + 2] == 0x3) {
            int i = p + 4 + sum * 3;
            if (i + 1 < msg.length && (msg[i] & 0xFF) == 0xFF && msg[i + 1] == 0x4) {
                Logger.log("画面限制");
                // The byte after the marker is the limit count and the limits start two bytes
                // later; with count 3 they are read from i + 4 to i + 6.
                int i2 = msg[i + 2] & 0xFF;
                int[] ints = new int[i2];
                for (int k = 0; k < ints.length; k++) {
                    ints[k] = msg[i + k + 2 + 2] & 0xFF;
                }
                KSData.getCurrent().dimensions = ints;
                Logger.log(i2, n, Arrays.copyOfRange(msg, i + 4 + i2, msg.length));
            }
        }

        KSData.getCurrent().cellMask = b_pic_block;

        KServer server = KSData.getCurrent().server;
        if (server != null) {
            // Servers of type 2 get a row limit of 6, and a GW20A widens maxCols in steps of five
            // with the group count: 7 groups give 10, 11 or more give 15.
            if (server.getType() == 2) {
                KSData.getCurrent().maxRows = 6;
                if ("GW20A".equals(server.getProductName())) {
                    if (table.size() > 10) {
                        KSData.getCurrent().maxCols = 15;
                    } else if (table.size() > 5) {
                        KSData.getCurrent().maxCols = 10;
                    } else {
                        KSData.getCurrent().maxCols = 5;
                    }
                }
            }
        }

        EventBus.getDefault().post(new GroupListEvent(table));
    }

    /**
     * Reads a 16-bit group id, an entry count, then 12 bytes per entry: two single bytes, four
     * 16-bit values and two more single bytes.
     */
    public static void process16(byte[] msg) {
        int p = 0;
        int groupId = pack16(msg[p++], msg[p++]);
        int n = msg[p++] & 0xFF;
        for (int i = 0; i < n; i++) {
            int pn = msg[p++];
            int sid = msg[p++];

            int st = pack16(msg[p++], msg[p++]);

            int num = pack16(msg[p++], msg[p++]);
            int v0 = pack16(msg[p++], msg[p++]);
            int v1 = pack16(msg[p++], msg[p++]);

            int pic = msg[p++];
            int fps = msg[p++];
        }
    }

    public static void processc0(byte[] msg) {
        processbe(msg);
    }

    public static void processbe(byte[] msg) {
        // The bytes are decoded with the platform default charset; a payload that fails to parse
        // is logged and dropped, and a null result is not posted.
        Logger.log(new String(msg));
        try {
            KsNameModel model = JsonUtils.getGson().fromJson(new String(msg), KsNameModel.class);
            if (model != null) {
                EventBus.getDefault().post(model);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Forwards the raw payload unparsed, tagged with command 0x32, to CommandMessage subscribers.
     */
    public void process32(byte[] msg) {
        EventBus.getDefault().post(new CommandMessage(0x32, msg));
    }

    /**
     * Payload: a grid count, a header and size lists per grid, then all grids' span bytes, a
     * 16-bit layer count with 30-byte layer records, five more bytes, and six map bytes per span
     * for each grid.
     */
    public void process5(byte[] msg) {
        int p = 0;
        int n = msg[p++];
        List<GridConfig> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            GridConfig grid = new GridConfig();
            grid.id = i;
            list.add(grid);
            int cols = msg[p++];
            int rows = msg[p++];
            int l = cols * rows;
            grid.spans = new int[l];
            grid.rowMap = new byte[l][3];
            grid.colMap = new byte[l][3];
            int index = msg[p++];
            int index1 = msg[p++];
            int refresh = msg[p++] & 0xFF;
            int rotate = msg[p++] & 0xFF;
            int version = msg[p++] & 0xFF;
            grid.index = msg[p++] & 0xFF;
            // two bytes not read here
            p += 2;

            int hf = pack16(msg[p++], msg[p++]);
            int hs = pack16(msg[p++], msg[p++]);
            int hb = pack16(msg[p++], msg[p++]);
            int hActive = pack16(msg[p++], msg[p++]);
            int vf = pack16(msg[p++], msg[p++]);
            int vs = pack16(msg[p++], msg[p++]);
            int vb = pack16(msg[p++], msg[p++]);
            int vActive = pack16(msg[p++], msg[p++]);
            // two bytes not read here
            p += 2;

            // The pixel clock keeps 28 bits because the first byte's top nibble is dropped, so
            // bytes 1A 02 03 04 give 0x0A020304.
            int code = (msg[p++] & 0x0F) << 24 | (msg[p++] & 0xFF) << 16 | (msg[p++] & 0xFF) << 8 | msg[p++] & 0xFF;

            DisplayConfig.VideoTiming timing = new DisplayConfig.VideoTiming(hActive, vActive, rotate);
            timing.hFrontPorch = hf;
            timing.hSyncWidth = hs;
            timing.hBackPorch = hb;
            timing.vFrontPorch = vf;
            timing.vSyncWidth = vs;
            timing.vBackPorch = vb;
            timing.refreshRate = refresh;
            timing.pixelClock = code;
            grid.setKey(timing);
            grid.version = version;

            // colWidths takes one 16-bit value per row count and rowHeights one per column count,
            // so the cursor moves 2 * (rows + cols) bytes.
            grid.colWidths = new int[rows];
            for (int j = 0; j < rows; j++) {
                grid.colWidths[j] = pack16(msg[p++], msg[p++]);
            }
            grid.rowHeights = new int[cols];
            for (int j = 0; j < cols; j++) {
                grid.rowHeights[j] = pack16(msg[p++], msg[p++]);
            }
        }

        // Span bytes follow all grid headers in grid order, cols * rows bytes per grid as sized
        // above.
        for (GridConfig grid : list) {
            for (int i = 0; i < grid.spans.length; i++) {
                grid.spans[i] = msg[p++] & 0xFF;
            }
        }

        byte size1 = msg[p++];
        byte size2 = msg[p++];
        int n2 = pack16(size1, size2);
        for (int i = 0; i < n2; i++) {
            Layer layer = new Layer();
            // The low nibble picks the grid by its position in list, so it must be below the grid
            // count or get throws IndexOutOfBoundsException.
            int winId = msg[p++] & 0x0F;
            layer.winId = winId;
            list.get(winId).items.add(layer);

            layer.groupId = msg[p++] & 0xFF;
            layer.sourceId = msg[p++] & 0xFF;
            layer.flag = pack16(msg[p++], msg[p++]);
            layer.order = pack16(msg[p++], msg[p++]);

            layer.isCrop = (msg[p++] & 0x0F) != 0;
            int x = pack16(msg[p++], msg[p++]);
            // Crop y and width keep only 12 bits, while crop x and height use full 16-bit values
            // and the position uses four 24-bit values.
            int y = (msg[p++] & 0x0F) << 8 | msg[p++] & 0xFF;
            int w = (msg[p++] & 0x0F) << 8 | msg[p++] & 0xFF;
            int h = pack16(msg[p++], msg[p++]);
            layer.crop = new Bound(x, y, w, h);

            x = pack24(msg[p++], msg[p++], msg[p++]);
            y = pack24(msg[p++], msg[p++], msg[p++]);
            w = pack24(msg[p++], msg[p++], msg[p++]);
            h = pack24(msg[p++], msg[p++], msg[p++]);
            layer.pos = new Bound(x, y, w, h);
        }

        // These five bytes keep the cursor aligned; their values are not stored.
        int id = msg[p++];
        byte rid = msg[p++];
        int t = msg[p++];
        int b = msg[p++];
        byte m = msg[p++];

        for (GridConfig grid : list) {
            byte[][] rowMap = grid.rowMap;
            byte[][] colMap = grid.colMap;
            for (int i = 0; i < grid.spans.length; i++) {
                // The maps start zeroed, so += stores each byte as read, three for rowMap then
                // three for colMap per span.
                rowMap[i][0] += msg[p++];
                rowMap[i][1] += msg[p++];
                rowMap[i][2] += msg[p++];
                colMap[i][0] += msg[p++];
                colMap[i][1] += msg[p++];
                colMap[i][2] += msg[p++];
            }
        }

        for (GridConfig grid : list) {
            grid.items.sort((o1, o2) -> o1.order - o2.order);
        }
        KSData.getCurrent().layouts = list;

        EventBus.getDefault().post(new CardListEvent(list));
    }
}
