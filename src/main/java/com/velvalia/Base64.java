package com.velvalia;

import java.nio.charset.StandardCharsets;

/**
 * Base64 without line breaks, as device IDs, QR codes and the AES helpers carry it.
 */
public class Base64 {

    public static String base64Encode(String str) {
        return base64Encode(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64Encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException when the range is not valid Base64. */
    public static byte[] base64Decode(byte[] data, int offset, int len) {
        return android.util.Base64.decode(data, offset, len, android.util.Base64.NO_WRAP);
    }
}
