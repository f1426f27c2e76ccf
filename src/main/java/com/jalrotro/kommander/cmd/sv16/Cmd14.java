/*
 * Set command 0x14 that sends flag and source bytes; source 8 goes out as 255, the value
 * Cmd93.backupSources turns back into 8.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd14 extends CmdSet {
    public static Cmd14 create(int flag, int source) {
        return new Cmd14(0x14, (byte) flag, (byte) (source == 8 ? 255 : source));
    }

    public Cmd14(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd14(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
