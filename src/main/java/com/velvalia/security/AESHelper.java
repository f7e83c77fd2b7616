/*
 * Converts strings to and from a text form that is Base64 with its characters reversed, optionally
 * wrapped in AES-CBC with PKCS5 padding under a fixed key and IV. Encoding runs aesEncodeString,
 * then aesEncode and encryptAes, then encodeReversedBase64. Decoding mirrors this through
 * decodeReversedBase64, aesDecode and decryptAes, and Packet.getString turns the plaintext bytes
 * into a string. decodeString skips the cipher and only un-reverses and decodes. No state is kept,
 * and each cipher call builds a new Cipher.
 */
package com.velvalia.security;

import com.p2p.extend.Packet;
import com.velvalia.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

    public static String decodeString(String encodedString) {
        if (encodedString != null && encodedString.length() > 0) {
            byte[] bytes = decodeReversedBase64(encodedString);
            return new String(bytes, StandardCharsets.UTF_8);
        } else {
            return "";
        }
    }

    /**
     * Null or empty input returns an empty string without decrypting; a failed decryption passes
     * null on to Packet.getString.
     */
    public static String aesDecodeString(String encodedString) {
        if (encodedString != null && encodedString.length() > 0) {
            byte[] encoded = decodeReversedBase64(encodedString);
            byte[] decoded = aesDecode(encoded);
            return Packet.getString(decoded);
        } else {
            return "";
        }
    }

    public static byte[] aesDecode(byte[] encodedBytes) {
        return decryptAes(getIv(), getKey(), encodedBytes);
    }

    /**
     * For example, "abc" is 3 UTF-8 bytes, padded and encrypted to one 16-byte block,
     * Base64-encoded to 24 characters, then reversed.
     */
    public static String aesEncodeString(String str) {
        if (str != null && str.length() > 0) {
            byte[] encoded = aesEncode(str);
            return encodeReversedBase64(encoded);
        } else {
            return "";
        }
    }

    /**
     * str must be non-null; aesEncodeString checks this, but direct callers must check it
     * themselves.
     */
    public  static byte[] aesEncode(String str) {
        return encryptAes(getIv(), getKey(), str.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] encryptAes(byte[] ivBytes, byte[] keyBytes, byte[] content) {
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipherAES.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return cipherAES.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decryptAes(byte[] ivBytes, byte[] keyBytes, byte[] content) {
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipherAES.init(Cipher.DECRYPT_MODE, key, iv);
            return cipherAES.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encodeReversedBase64(byte[] input) {
        // Encode input bytes to Base64
        String base64 = Base64.base64Encode(input);
        // Reverse the Base64 string
        StringBuilder sb = new StringBuilder(base64);
        // decodeReversedBase64 must undo this reversal before Base64 decoding.
        sb.reverse();
        return sb.toString();
    }
    private static byte[] getKey() {
        // getBytes() here uses the platform default charset, unlike the explicit UTF-8 elsewhere.
        return "12345678901234567890123456789012".getBytes();
    }
    private static byte[] getIv() {
        return "1234567890abcdef".getBytes();
    }
    private static byte[] decodeReversedBase64(String encoded) {
        // Reverse the input Base64 string
        StringBuilder sb = new StringBuilder(encoded);
        sb.reverse();
        byte[] tmpBytes = sb.toString().getBytes(StandardCharsets.UTF_8);

        // Decode the reversed Base64 bytes
        return Base64.base64Decode(tmpBytes, 0, tmpBytes.length);
    }
}
