/*
 * Decodes two big-endian bytes, e.g. {0x01, 0x2C}, into the short 300.
 */
package com.peldebex.protocol;

public class ByteUtil {

    public static short readShort(byte[] buffer) {
        int i = (buffer[0] << 8) & 0xFF00 | buffer[1] & 0x00ff;
        return (short)i;
    }
}
