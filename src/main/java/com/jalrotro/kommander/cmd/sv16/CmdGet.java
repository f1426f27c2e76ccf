/*
 * Query commands; the int-only form sends one 0xFF byte as payload, and the (int, int) form sends
 * one chosen byte.
 */
package com.jalrotro.kommander.cmd.sv16;

public class CmdGet extends CmdBase {
    public CmdGet(int cmd, int val) {
        super(cmd, (byte) val);
    }

    public CmdGet(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public CmdGet(int cmd) {
        super(cmd, (byte) -1);
    }
}
