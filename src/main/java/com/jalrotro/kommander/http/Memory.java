/*
 * Decodes signed values at an offset; any order other than BIG_ENDIAN is read as little-endian,
 * and the caller must keep offset plus width inside the array.
 */
package com.jalrotro.kommander.http;

import java.nio.ByteOrder;

/**
 * Reads shorts and integers from byte arrays.
 */
public abstract class Memory {

    public static int readInt(byte[] src, int srcOffset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            // Lower bytes are masked with 0xff to stop sign extension; bytes 01 02 03 04 give
            // 0x01020304 here and 0x04030201 in the other branch.
            return src[srcOffset] << 24 |
                    (src[srcOffset + 1] & 0xff) << 16 |
                    (src[srcOffset + 2] & 0xff) << 8 |
                    (src[srcOffset + 3] & 0xff);
        } else {
            return (src[srcOffset] & 0xff) |
                    (src[srcOffset + 1] & 0xff) << 8 |
                    (src[srcOffset + 2] & 0xff) << 16 |
                    (src[srcOffset + 3] & 0xff) << 24;
        }
    }

    public static short readShort(byte[] src, int srcOffset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            return (short) ((src[srcOffset] << 8) | (src[srcOffset + 1] & 0xff));
        } else {
            return (short) ((src[srcOffset + 1] << 8) | (src[srcOffset] & 0xff));
        }
    }

}
