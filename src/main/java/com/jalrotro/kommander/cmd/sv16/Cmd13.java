/*
 * Set command 0x13 that sends the layer slot flag plus a move code: createTop sends 1, createUp 2,
 * createBottom 3 and createDown 4.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd13 extends CmdSet {
    public static Cmd13 createUp(int flag) {
        return new Cmd13(0x13, (byte) flag, (byte) 0x02);
    }

    public static Cmd13 createDown(int flag) {
        return new Cmd13(0x13, (byte) flag, (byte) 0x04);
    }

    public static Cmd13 createTop(int flag) {
        return new Cmd13(0x13, (byte) flag, (byte) 0x01);
    }

    public static Cmd13 createBottom(int flag) {
        return new Cmd13(0x13, (byte) flag, (byte) 0x03);
    }

    public Cmd13(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd13(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
