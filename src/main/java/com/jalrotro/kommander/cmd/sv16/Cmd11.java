/*
 * Builds set command 0x11 with a single byte; create keeps only the low 8 bits of val.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd11 extends CmdSet {
    public static Cmd11 create(int val) {
        return new Cmd11(0x11, (byte) val);
    }

    public Cmd11(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd11(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
