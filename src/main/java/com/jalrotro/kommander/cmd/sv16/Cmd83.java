/*
 * Query 0x83 whose reply is a count byte followed by pairs of pack16 values.
 */
package com.jalrotro.kommander.cmd.sv16;

import static app.frame.Frame.pack16;

public class Cmd83 extends CmdGet {
    public Cmd83(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
    public int[][] screenSize() {
        int count = bytes[0] & 0xff;
        // A count of 0 is read as 4 pairs; each pair takes four bytes, so the reply needs 1 + 4 *
        // count bytes, e.g. 9 for count 2.
        if (count == 0) count = 4;
        int[][] screenSize = new int[count][2];
        int index = 1;
        for (int i = 0; i < count; i++) {
            screenSize[i][0] = pack16(bytes[index++], bytes[index++]);
            screenSize[i][1] = pack16(bytes[index++], bytes[index++]);
        }
        return screenSize;
    }

    public Cmd83() {
        super(0x83);
    }
}
