/*
 * Query 0x89; layers() turns the reply into Layer objects by reading eight fixed 19-byte slot
 * records after a leading byte, the same record layout Cmd12 writes. Each Layer gets its slot
 * index as flag and a sourceType of 6.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.ArrayList;
import java.util.List;

import static app.frame.Frame.pack16;

public class Cmd89 extends CmdGet {
    public Cmd89(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public List<Layer> layers() {
        byte count = bytes[0];
        List<Layer> layers = new ArrayList<>(8);
        int index = 1;
        // The loop always reads eight slots, so the reply needs at least 1 + 19 * 8 = 153 bytes or
        // a read throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 8; i++) {
            Layer layer = new Layer();
            layer.sourceType = 6;
            int x = pack16(bytes[index++], bytes[index++]);
            int y = pack16(bytes[index++], bytes[index++]);
            int w = pack16(bytes[index++], bytes[index++]);
            int h = pack16(bytes[index++], bytes[index++]);
            layer.pos = new Bound(x, y, w, h);
            // sourceId is read unsigned while winId keeps the signed byte, so 0xFF gives 255 and
            // -1 respectively.
            layer.sourceId = bytes[index++] & 0xff;
            layer.winId = bytes[index++];
            layer.flag = i;
            // Only the exact value 1 turns crop on.
            layer.isCrop = bytes[index++] == 1;
            int cX = pack16(bytes[index++], bytes[index++]);
            int cY = pack16(bytes[index++], bytes[index++]);
            int cW = pack16(bytes[index++], bytes[index++]);
            int cH = pack16(bytes[index++], bytes[index++]);
            layer.crop = new Bound(cX, cY, cW, cH);
            // A slot is kept only when its width or height is positive, so the list can hold fewer
            // than 8 layers.
            if (layer.pos.width > 0 || layer.pos.height > 0) {
                layers.add(layer);
            }
        }
        return layers;
    }

    public Cmd89() {
        super(0x89);
    }
}
