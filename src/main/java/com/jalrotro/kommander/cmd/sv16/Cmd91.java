/*
 * Query 0x91; presets() returns the reply array as held.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd91 extends CmdGet {
    public Cmd91(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public byte[] presets() {
        return bytes;
    }

    public Cmd91() {
        super(0x91);
    }
}
