/*
 * Set command 0x07 whose two payload bytes are mode and source, each cut to its low 8 bits.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd7 extends CmdSet {
    public static Cmd7 create(int mode, int source) {
        return new Cmd7(0x07, (byte) mode, (byte) source);
    }

    public Cmd7(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd7(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

}
