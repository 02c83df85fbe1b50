package com.lormevio.push.utils;

/**
 * 标准 Base64 编解码（RFC 2045 字母表，带 = 补位），基于 android.util.Base64。
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes to Base64 text on one line, without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes Base64 text; line breaks in the input are skipped. Throws IllegalArgumentException
     * on bad input.
     */
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
