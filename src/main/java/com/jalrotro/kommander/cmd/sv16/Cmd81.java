/*
 * Query 0x81; mode() returns the reply's first byte read unsigned, 0 to 255.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd81 extends CmdGet {
    public Cmd81(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public int mode() {
        return bytes[0] & 0xff;
    }

    public Cmd81() {
        super(0x81);
    }
}
