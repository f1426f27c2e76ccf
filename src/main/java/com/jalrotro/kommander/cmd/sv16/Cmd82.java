package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.DisplayConfig.Resolution;

import static app.frame.Frame.pack16;

public class Cmd82 extends CmdGet {
    public Cmd82(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public int frame() {
        // Byte 5 indexes the table, as Cmd2 sends it: 0 reads 60, 1 reads 50, 2 reads 30, and
        // other values throw.
        return new int[]{60, 50, 30}[bytes[5]];
    }

    public Resolution resolution() {
        // Byte 0 is the code. Bytes 1-4 hold big-endian width and height.
        return new Resolution(pack16(bytes[1], bytes[2]),
                pack16(bytes[3], bytes[4]), bytes[0] & 0xff);
    }

    public Cmd82() {
        super(0x82);
    }
}
