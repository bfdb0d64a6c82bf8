/*
 * Converts between primitive numbers and byte arrays. Byte order differs by type: int conversion
 * is big-endian, high byte first, while short and long conversion are little-endian, low byte
 * first. The decode methods return 0 for a null or empty array.
 */
package com.melvira.paper.ext;

/**
 * 字节与其他类型变量之间的互相转换类
 */
public class TransformUtils {

    public static int bytes2Int(byte[] b) {
        // A non-empty array needs at least four bytes; a shorter one throws on the missing index.
        if (b == null || b.length == 0) {
            return 0;
        }
        int s1 = b[0] & 0xff;
        int s2 = b[1] & 0xff;
        int s3 = b[2] & 0xff;
        int s4 = b[3] & 0xff;

        // For {0x01, 0x02, 0x03, 0x04} the result is 0x01020304.
        return (s1 << 24) | (s2 << 16) | (s3 << 8) | s4;
    }

    public static short bytes2Short(byte[] b) {
        if (b == null || b.length == 0) {
            return 0;
        }
        int s0 = b[0] & 0xff;
        int s1 = b[1] & 0xff;

        // The first byte is the low one, so {0x34, 0x12} gives 0x1234.
        return (short) (s0 | (s1 << 8));
    }

    public static byte[] short2Bytes(short s) {
        byte mask = (byte) 0xff;
        int temp = s;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            // byteValue keeps the low 8 bits, and the shift moves on to the next byte, so b[0]
            // holds the lowest byte.
            b[i] = Integer.valueOf(temp & mask).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public static long bytes2Long(byte[] b) {
        if (b == null || b.length == 0) {
            return 0;
        }
        long s0 = b[0] & 0xff;
        long s1 = b[1] & 0xff;
        long s2 = b[2] & 0xff;
        long s3 = b[3] & 0xff;

        long s4 = b[4] & 0xFF;
        long s5 = b[5] & 0xFF;
        long s6 = b[6] & 0xFF;
        long s7 = b[7] & 0xFF;

        // Each part is a long, so shifts of 32 and more keep their bits; b[0] is the lowest byte.
        return s0 | s1 << 8 | s2 << 16 | s3 << 24 |
                s4 << 32 | s5 << 40 | s6 << 48 | s7 << 56;
    }

    public static byte[] long2Bytes(long values) {
        byte mask = (byte) 0xff;
        long temp = values;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = Long.valueOf(temp & mask).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    /**
     * 整型转换为字节数组（高位在前）
     */
    public static byte[] int2Bytes(int value) {
        // This is the inverse of bytes2Int, so 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }
}
