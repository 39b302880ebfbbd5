package com.evlario.printersdk.utils;

public class IUtils {
    /**
     * The first len bytes as upper-case hex, a space after each byte; empty for len <= 0.
     */
    public static String bytesToHexString(byte[] src, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < src.length; i++) {
            sb.append(String.format("%02X ", src[i] & 0xFF));
        }
        return sb.toString();
    }
}
