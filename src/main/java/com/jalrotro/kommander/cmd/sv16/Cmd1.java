/*
 * Set command 0x01 with an empty payload by default; its reply counts as success when the first
 * byte is 0xF2, not CmdSet's 0xAA.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd1 extends CmdSet {
    public Cmd1() {
        super((byte) 0x01, new byte[0]);
    }

    @Override
    public boolean isOk() {
        return bytes[0] == (byte) 0xf2;
    }

    public Cmd1(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
