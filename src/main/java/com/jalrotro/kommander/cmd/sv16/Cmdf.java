/*
 * Set command 0x0f for a single layer. Byte 0 is the layer's slot flag and byte 1 is 1 when isShow
 * is true, else 0. Bytes 2 to 20 are the same 19-byte record Cmd12 writes for each slot.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Layer;

public class Cmdf extends CmdSet {
    public static Cmdf create(Layer w, boolean isShow) {
        byte[] data = new byte[21];
        data[0] = (byte) w.flag;
        data[1] = (byte) (isShow ? 1 : 0);
        // Each 16-bit field goes high byte first, e.g. width 1080 (0x0438) becomes 0x04, 0x38;
        // values above 65535 lose their upper bits.
        data[2] = (byte) (w.pos.x >> 8);
        data[3] = (byte) w.pos.x;
        data[4] = (byte) (w.pos.y >> 8);
        data[5] = (byte) w.pos.y;
        data[6] = (byte) (w.pos.width >> 8);
        data[7] = (byte) w.pos.width;
        data[8] = (byte) (w.pos.height >> 8);
        data[9] = (byte) w.pos.height;
        // sourceId keeps only its low 8 bits.
        data[10] = (byte) w.sourceId;
        // Layers in slots 0 and 1 send 0 and later slots send 1, as in Cmd12.
        data[11] = (byte) (w.flag < 2 ? 0 : 1);
        data[12] = (byte) (w.isCrop ? 1 : 0);
        data[13] = (byte) (w.crop.x >> 8);
        data[14] = (byte) w.crop.x;
        data[15] = (byte) (w.crop.y >> 8);
        data[16] = (byte) w.crop.y;
        data[17] = (byte) (w.crop.width >> 8);
        data[18] = (byte) w.crop.width;
        data[19] = (byte) (w.crop.height >> 8);
        data[20] = (byte) w.crop.height;
        return new Cmdf(0x0f, data);
    }	// 设置窗口参数

    public Cmdf(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmdf(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
