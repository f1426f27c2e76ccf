/*
 * Set command 0x0b with one byte: createBlack sends 2 when isLara is true, otherwise 1.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmdb extends CmdSet {
    public static Cmdb createBlack(boolean isLara) {  // 黑屏
        return new Cmdb(0x0b, isLara ? (byte) 2 : (byte) 1);
    }

    public Cmdb(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmdb(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
