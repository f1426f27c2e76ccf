/*
 * Set command 0x02 carrying an output resolution and refresh rate.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.DisplayConfig.Resolution;

public class Cmd2 extends CmdSet {
    public static Cmd2 create(Resolution resolution, int frequency) {
        int type = frequency;
        // 60, 50 and 30 become codes 0, 1 and 2, the order Cmd82.frame reads back; any other
        // frequency is sent as its own value.
        switch (frequency){
            case 60: type = 0;break;
            case 50: type = 1;break;
            case 30: type = 2;break;
        }
        // Code 255 sends mode byte 2 with width and height as high/low byte pairs; other codes
        // send mode 1 and the code, e.g. code 5 at 50 gives {1, 5, 1}.
        if (resolution.code == 255) {
            return new Cmd2(0x02, new byte[]{2, (byte) (resolution.width >> 8),
                    (byte) resolution.width, (byte) (resolution.height >> 8),
                    (byte) resolution.height, (byte) type});
        }

        return new Cmd2(0x02, new byte[]{1, (byte) resolution.code, (byte) type});
    }       // 设置分辨率

    public Cmd2(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd2(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
