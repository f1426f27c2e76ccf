/*
 * Builds set command 0x12, which describes all eight layer slots at once. create(List) places each
 * layer at its flag index, then writes a leading byte of 8 followed by one 19-byte record per
 * slot. Absent slots stay all zero, and the record layout is the one Cmd89 parses.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

public class Cmd12 extends CmdSet {
    public static Cmd12 create() {
        // 153 = 1 + 19 * 8, all zero, including the leading byte that create(List) sets to 8.
        return new Cmd12(0x12, new byte[153]);
    }

    public Cmd12(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd12(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd12 create(List<Layer> layers) {
        Layer[] mayerMap = new Layer[8];
        // Each flag must be 0 to 7 or the array write throws; two layers with the same flag leave
        // only the later one.
        for (Layer layer : layers) mayerMap[layer.flag] = layer;

        int offset = 1;
        byte[] data = new byte[1 + 19 * 8];
        data[0] = 0x08;

        for (int i = 0; i < 8; i++){
            Layer layer = mayerMap[i];
            if (layer == null) {
                // Skipping 19 bytes keeps slot i's record at 1 + 19 * i, so an empty slot stays
                // zero.
                offset += 19;
                continue;
            }
            // Values go high byte first and only the low 16 bits survive, e.g. x 1920 (0x0780) is
            // sent as 0x07, 0x80.
            data[offset++] = (byte) (layer.pos.x >> 8);
            data[offset++] = (byte) layer.pos.x;
            data[offset++] = (byte) (layer.pos.y >> 8);
            data[offset++] = (byte) layer.pos.y;
            data[offset++] = (byte) (layer.pos.width >> 8);
            data[offset++] = (byte) layer.pos.width;
            data[offset++] = (byte) (layer.pos.height >> 8);
            data[offset++] = (byte) layer.pos.height;
            data[offset++] = (byte) layer.sourceId;
            // Slots 0 and 1 send 0 here; every higher slot sends 1.
            data[offset++] = (byte) (layer.flag < 2 ? 0 : 1);
            data[offset++] = (byte) (layer.isCrop ? 1 : 0);
            data[offset++] = (byte) (layer.crop.x >> 8);
            data[offset++] = (byte) layer.crop.x;
            data[offset++] = (byte) (layer.crop.y >> 8);
            data[offset++] = (byte) layer.crop.y;
            data[offset++] = (byte) (layer.crop.width >> 8);
            data[offset++] = (byte) layer.crop.width;
            data[offset++] = (byte) (layer.crop.height >> 8);
            data[offset++] = (byte) layer.crop.height;
        }
        return new Cmd12(0x12, data);
    }
}
