/*
 * Decodes a single-layout reply into one GridConfig with its layers plus one group of eight
 * sources, stores both in KSData and posts a GroupListEvent then a CardListEvent. One cursor reads
 * the payload front to back, apart from per-layer lookups by source id and a second cursor over
 * the source size block.
 */
package com.jalrotro.kommander.cmd;

import org.greenrobot.eventbus.EventBus;

import event.CardListEvent;
import event.GroupListEvent;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;

import java.util.ArrayList;
import java.util.Arrays;

import logging.Logger;

import static app.frame.Frame.pack16;

public class KS9000Separ {

    public void process5(byte[] msg) {
        Logger.log(msg);
        int p = 0;

        // Default types for the eight sources; slots 6 and 7 are replaced by the nibbles of the
        // byte after the layer count, so 0x53 gives fs[6] = 3 and fs[7] = 5.
        int[] fs = new int[]{2, 4, 1, 3, 1, 3, 2, 2};
        int length = msg[p++] & 0xFF;
        int size = msg[p++] & 0xFF;

        GridConfig config = new GridConfig();
        config.rowHeights = new int[length];
        config.colWidths = new int[size];

        int display = msg[p++];
        int width = pack16(msg[p++], msg[p++]);
        int height = pack16(msg[p++], msg[p++]);

        // Only the display byte's low nibble reaches the Resolution key.
        DisplayConfig.Resolution key = new DisplayConfig.Resolution(width, height, display & 0x0F);
        config.setKey(key);

        int count = pack16(msg[p++], msg[p++]);
        fs[6] = msg[p] & 0x0F;
        fs[7] = (msg[p++] & 0xF0) >> 4;

        for (int i = 0; i < size; i++) {
            config.colWidths[i] = pack16(msg[p++], msg[p++]);
        }
        for (int i = 0; i < length; i++) {
            config.rowHeights[i] = pack16(msg[p++], msg[p++]);
        }

        config.items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Layer layer = new Layer();
            config.items.add(layer);

            // Each layer record starts with a byte not read here, then the source id and a flag
            // stored one lower, so a flag byte of 1 gives 0 and 0 gives -1.
            int sourceId = msg[p + 1] & 0xFF;
            layer.sourceId = sourceId;
            layer.groupId = 0;
            layer.flag = (msg[p + 2] & 0xFF) - 1;

            // Crop comes from this source's 8-byte slot in a table at offset 9, so source ids
            // above 7 read past that table; crop y and width keep only 12 bits.
            int f1 = pack16(msg[p + 9 + sourceId * 8], msg[p + 10 + sourceId * 8]);
            int f2 = pack16((byte) (msg[p + 11 + sourceId * 8] & 0x0F), msg[p + 12 + sourceId * 8]);
            int f3 = pack16((byte) (msg[p + 13 + sourceId * 8] & 0x0F), msg[p + 14 + sourceId * 8]);
            int f4 = pack16(msg[p + 15 + sourceId * 8], msg[p + 16 + sourceId * 8]);
            Bound crop = new Bound(f1, f2, f3, f4);
            layer.crop = crop;
            layer.isCrop = crop.width != 0 || crop.height != 0;

            // crop and position are each picked from a table of eight 8-byte entries, one per source
            p = p + 17 + sourceId * 8 + (7 - sourceId) * 8;
            f1 = pack16(msg[p++], msg[p++]);
            f2 = pack16(msg[p++], msg[p++]);
            f3 = pack16(msg[p++], msg[p++]);
            f4 = pack16(msg[p++], msg[p++]);
            Bound pos = new Bound(f1, f2, f3, f4);
            layer.pos = pos;
        }
        config.cols = msg[p++] & 0xFF;
        config.rows = msg[p++] & 0xFF;
        config.layers = msg[p++] & 0xFF;
        config.enabled = msg[p++] != 0;
        config.outW = msg[p++] & 0xFF;
        config.outH = msg[p++] & 0xFF;
        config.bright = msg[p++] & 0xFF;

        // Rotation is the third of the next five bytes, which are otherwise skipped.
        config.rotate = msg[p + 2] & 0xFF;
        p += 5;

        config.offsets = new int[6];
        for (int i = 0; i < 6; i++) {
            config.offsets[i] = msg[p++] & 0x0F;
        }
        config.mode = msg[p++];
        p += 1;
        config.sourceCount = msg[p++] & 0xFF;

        // eight 4-byte source sizes come first, then eight 3-byte source entries
        int q = p + 9;
        p += 9 + 32;
        ArrayList<Source> sources = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) {
            Source s = new Source();
            s.start = 0;
            s.end = i;

            s.type = fs[i];
            int w = pack16(msg[q++], msg[q++]);
            int h = pack16(msg[q++], msg[q++]);
            s.width = w;
            s.height = h;

            byte a = msg[p++];
            byte b = msg[p++];
            byte c = msg[p++];
            s.data = new byte[]{a, b, c};
            sources.add(s);
        }

        // All eight sources form one group, matching start = 0 on each.
        KSData.getCurrent().sourceTable = Arrays.asList(sources);
        KSData.getCurrent().layouts = Arrays.asList(config);

        EventBus.getDefault().post(new GroupListEvent(KSData.getCurrent().sourceTable));
        EventBus.getDefault().post(new CardListEvent(KSData.getCurrent().layouts));

        Logger.log("process", p);
    }

}
