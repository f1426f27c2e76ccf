/*
 * Base of every command: a command byte plus a payload array stored without copying. process picks
 * the reply class by name, "Cmd" plus the lowercase hex of the unsigned command byte, so 0x89
 * builds Cmd89 and 0x0b builds Cmdb. That class needs a public (byte, byte[]) constructor, which
 * every subclass here declares.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.model.TcpPackage;

import java.lang.reflect.InvocationTargetException;

public abstract class CmdBase {
    protected byte cmd;
    protected byte[] bytes;

    public CmdBase(int cmd, byte... bytes) {
        // Masking keeps the low 8 bits, so 0x81 is stored as the signed byte -127.
        this.cmd = (byte) (cmd & 0xff);
        this.bytes = bytes;
    }

    public CmdBase(byte cmd, byte... bytes) {
        this.cmd = cmd;
        this.bytes = bytes;
    }

    public static <T extends CmdBase> T process(TcpPackage tcpPackage)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        int ivk = tcpPackage.getCmd() & 0xff;
        String clazz = "com.jalrotro.kommander.cmd.sv16.Cmd" + Integer.toHexString(ivk);
        // The generic cast is unchecked, so a wrong target type fails only where the caller uses
        // the result; a command with no matching class throws ClassNotFoundException.
        return (T) Class.forName(clazz).getConstructor(byte.class, byte[].class)
                .newInstance(tcpPackage.getCmd(), tcpPackage.getBytes());
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }
}
