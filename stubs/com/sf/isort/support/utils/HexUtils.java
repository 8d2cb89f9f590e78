package com.sf.isort.support.utils;

/**
 * Stand-in for the sorting machine's support library (com.sf.isort.support), which is not served:
 * only the members this project calls.
 */
public class HexUtils {

    public static String toHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * Two hex digits per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
