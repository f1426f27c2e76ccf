/*
 * Query 0x88 with a single payload byte; the int constructor's argument becomes that byte, not the
 * command, so createBright sends 1.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd88 extends CmdGet {
    public Cmd88(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd88 createBright() {
        return new Cmd88(0x01);
    }   // 查询亮度

    public Cmd88(int cmd) {
        super(0x88, cmd);
    }
}
