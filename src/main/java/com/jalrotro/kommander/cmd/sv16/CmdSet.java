/*
 * Set commands; isOk counts a reply whose first byte is 0xAA as success, and Cmd1 overrides that
 * value.
 */
package com.jalrotro.kommander.cmd.sv16;

public class CmdSet extends CmdBase {

    public boolean isOk() {
        return bytes[0] == (byte) 0xaa;
    }

    public CmdSet(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public CmdSet(int cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
