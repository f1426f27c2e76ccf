package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0x0e: resets the device. It carries no payload, like Cmd1. The reply is 0xaa when the
 * reset was accepted.
 */
public class Cmde extends CmdSet {
    public static Cmde create() {
        return new Cmde(0x0e, new byte[0]);
    }

    public Cmde(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmde(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
