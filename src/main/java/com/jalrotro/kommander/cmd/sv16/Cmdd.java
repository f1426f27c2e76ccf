package com.jalrotro.kommander.cmd.sv16;

/**
 * Command 0x0d: sets the screen layout mode, the same code Cmd81 reads back: 0 is four columns by
 * one row, 1 is one column by four rows, 2 is two by two. The reply is 0xaa when accepted.
 */
public class Cmdd extends CmdSet {
    public static Cmdd create(int screenMode) {
        return new Cmdd(0x0d, (byte) screenMode);
    }

    public Cmdd(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmdd(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }
}
