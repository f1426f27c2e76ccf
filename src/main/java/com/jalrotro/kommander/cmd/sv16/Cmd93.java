/*
 * Query 0x93 whose reply bytes come back either as received or, through backupSources, with 255
 * rewritten to 8.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd93 extends CmdGet {
    public Cmd93(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public byte[] backupSources() {
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0xff;
            // Rewrites the held array in place, so later presets() calls also see 8.
            if (val == 255) bytes[i] = 8;
        }
        return bytes;
    }

    public byte[] presets() {
        return bytes;
    }

    public Cmd93() {
        super(0x93);
    }
}
