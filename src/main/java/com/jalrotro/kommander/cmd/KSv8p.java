/*
 * Decodes one binary layout packet into a GridConfig with its window layers and six source
 * entries, stores both on the current KSData and posts events announcing them. A single cursor
 * walks the packet in order: a ten-byte header, column widths, row heights, one 65-byte block per
 * layer, then a 72-byte tail. The total length is checked against the header's counts before the
 * variable part is read. Nothing is published if the packet is short or names an unknown source.
 */
package com.jalrotro.kommander.cmd;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.CardListEvent;
import event.GroupListEvent;
import app.frame.Frame;
import logging.Logger;

public class KSv8p {
    /**
     * Each layer block holds six 8-byte crop slots, and the tail holds six source entries, one per
     * source number.
     */
    private static final int SOURCE_COUNT = 6;
    private static final int HEADER_LENGTH = 10;
    private static final int LAYER_LENGTH = 65;
    private static final int TAIL_LENGTH = 72;

    public void process5(byte[] raw) {
        Logger.log(raw);
        int index = 0;

        // The first six entries become the types of sources 0 to 5; the last two receive the flag
        // byte's low and high nibbles, for example 10 and 3 from 0x3A.
        int[] types = new int[]{2, 2, 2, 2, 16, 4, 0, 0};
        if (raw == null || raw.length < HEADER_LENGTH) {
            return;
        }
        int rowNum = raw[index++] & 0xff;
        int colNum = raw[index++] & 0xff;
        GridConfig layout = new GridConfig();
        layout.rowHeights = new int[rowNum];
        layout.colWidths = new int[colNum];
        byte kindByte = raw[index++]; // 分辨
        int vx = Frame.pack16(raw[index++], raw[index++]); // 窗口尺寸x
        int vy = Frame.pack16(raw[index++], raw[index++]); // 窗口尺寸y
        layout.setKey(new DisplayConfig.Resolution(vx, vy, kindByte & 0xF));
        int num = Frame.pack16(raw[index++], raw[index++]); // 数据源的个数
        // Computed in long so large counts cannot overflow; 2 rows, 3 columns and one layer need
        // 10 + 10 + 65 + 72 = 157 bytes.
        long required = HEADER_LENGTH + 2L * (colNum + rowNum) + (long) LAYER_LENGTH * num + TAIL_LENGTH;
        if (num < 0 || raw.length < required) {
            Logger.log("process", raw.length);
            return;
        }
        byte flag = raw[index++]; // 数据结构标志
        types[6] = flag & 0xF;
        types[7] = (flag & 0xf0) >> 4;

        for (int i = 0; i < colNum; i++) {
            layout.colWidths[i] = Frame.pack16(raw[index++], raw[index++]);
        }
        for (int i = 0; i < rowNum; i++) {
            layout.rowHeights[i] = Frame.pack16(raw[index++], raw[index++]);
        }
        layout.items = new ArrayList<>(num);
        for (int l = 0; l < num; l++) {
            Layer layer = new Layer();
            layout.items.add(layer);
            // The source number also picks the crop slot, and a value of six or more stops parsing
            // before anything is published.
            int type = raw[index + 1] & 0xff; // 数据源
            if (type >= SOURCE_COUNT) {
                Logger.log("process", type);
                return;
            }
            layer.sourceId = type;
            // Group 0 makes Layer.getSource look the source up in the single group published at
            // the end.
            layer.groupId = 0;//客户端做兼容
            // Stored one below the byte, so a byte of 1 gives 0.
            layer.flag = (raw[index + 2] & 0xff) - 1; //窗口序号
            // Crop slots start at offset 9 of the block, so source 2 reads bytes 25 to 32.
            int cropX = Frame.pack16(raw[index + 9 + type * 8], raw[index + 10 + type * 8]); //截取坐标x
            int cropY = Frame.pack16((byte) (raw[index + 11 + type * 8] & 0xF), raw[index + 12 + type * 8]); //截取坐标y
            int cropW = Frame.pack16((byte) (raw[index + 13 + type * 8] & 0xF), raw[index + 14 + type * 8]); //截取长度x
            int cropH = Frame.pack16(raw[index + 15 + type * 8], raw[index + 16 + type * 8]); //截取长度y
            layer.crop = new Bound(cropX, cropY, cropW, cropH);
            layer.isCrop = layer.crop.width != 0 || layer.crop.height != 0;
            // 窗口坐标位于截取坐标表之后
            int posIndex = index + 17 + type * 8 + (5 - type) * 8;
            int px = Frame.pack16(raw[posIndex], raw[posIndex + 1]); // 窗口坐标x
            int py = Frame.pack16(raw[posIndex + 2], raw[posIndex + 3]); // 窗口坐标y
            int px2 = Frame.pack16(raw[posIndex + 4], raw[posIndex + 5]); // .窗口长度x
            int py2 = Frame.pack16(raw[posIndex + 6], raw[posIndex + 7]); // .窗口长度y
            layer.pos = new Bound(px, py, px2, py2);

            // posIndex is always index + 57 whatever the source, so each block advances the cursor
            // by exactly LAYER_LENGTH.
            index = posIndex + 8;
        }
        layout.cols = raw[index] & 0xff;
        layout.rows = raw[index + 1] & 0xff;
        layout.layers = raw[index + 2] & 0xff;
        layout.enabled = raw[index + 3] != 0;
        layout.outW = raw[index + 4] & 0xff;
        layout.outH = raw[index + 5] & 0xff;
        layout.bright = raw[index + 6] & 0xff;
        layout.rotate = raw[index + 9] & 0xff;
        index += 12;
        layout.offsets = new int[SOURCE_COUNT];
        for (int i = 0; i < SOURCE_COUNT; i++) {
            layout.offsets[i] = raw[index] & 0xF;
            index++;
        }
        layout.mode = raw[index];
        layout.sourceCount = raw[index + 2] & 0xff;
        // Six 4-byte width and height pairs start 12 bytes into this part, and the three data
        // bytes per source start 36 bytes in, so the tail totals 12 + 6 + 36 + 18 = 72.
        int sizeIndex = index + 12;
        List<Source> sourceList = new ArrayList<>(SOURCE_COUNT);
        index += 36;
        for (int i = 0; i < SOURCE_COUNT; i++) {
            Source source = new Source();
            source.start = 0;
            source.end = i;
            source.type = types[i];
            source.width = Frame.pack16(raw[sizeIndex], raw[sizeIndex + 1]);
            source.height = Frame.pack16(raw[sizeIndex + 2], raw[sizeIndex + 3]);
            sizeIndex += 4;
            source.data = new byte[]{raw[index], raw[index + 1], raw[index + 2]};
            sourceList.add(source);
            index += 3;
        }

        // Wrapped as one group so the table has the List<List<Source>> shape KSData holds.
        KSData.getCurrent().sourceTable = Arrays.asList(sourceList);
        KSData.getCurrent().layouts = Arrays.asList(layout);
        // Both fields are assigned before either event is posted, so a subscriber to either event
        // sees the new sources and layouts together.
        EventBus.getDefault().post(new GroupListEvent(KSData.getCurrent().sourceTable));
        EventBus.getDefault().post(new CardListEvent(KSData.getCurrent().layouts));
        Logger.log("process", index);
    }

}
