/*
 * Builds set command 0x10 with a single byte; create keeps only the low 8 bits of val.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd10 extends CmdSet {
    public static Cmd10 create(int val) {
        return new Cmd10(0x10, (byte) val);
    }

    public Cmd10(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd10(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
