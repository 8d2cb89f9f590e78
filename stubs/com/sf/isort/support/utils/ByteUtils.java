package com.sf.isort.support.utils;

/**
 * Stand-in for the sorting machine's support library (com.sf.isort.support), which is not served:
 * only the members this project calls.
 */
public class ByteUtils {

    /**
     * Writes the low length bytes of value at destIndex, most significant first unless littleEndian.
     */
    public static void fill(byte[] dest, int destIndex, long value, int length, boolean littleEndian) {
        for (int i = 0; i < length; i++) {
            int shift = littleEndian ? i * 8 : (length - 1 - i) * 8;
            dest[destIndex + i] = (byte) (value >>> shift);
        }
    }

    public static void fill(byte[] dest, int destIndex, byte[] src, int srcIndex, int length) {
        System.arraycopy(src, srcIndex, dest, destIndex, length);
    }
}
