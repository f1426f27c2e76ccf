/*
 * Set command 0x03 sending the slot flag, then x and y as high byte followed by low byte; e.g. x
 * 300 becomes 0x01, 0x2C.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd3 extends CmdSet {
    public static Cmd3 create(int flag, int x, int y) {
        return new Cmd3(0x03, new byte[]{(byte) flag,
                (byte) (x >> 8), (byte) x,
                (byte) (y >> 8), (byte) y});
    }

    public Cmd3(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd3(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
