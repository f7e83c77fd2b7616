package com.syrevio.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the P2P protocol: ECB without padding, over whole 16-byte blocks. The key is the first
 * bits / 8 of the keyLen key bytes, zero-filled when shorter, so a view password "123456" is that
 * 6-byte key padded to 16 bytes and a longer one is cut.
 *
 * AES_Encrypt / AES_Decrypt return the number of bytes written to out, or a negative error.
 *
 * IOCTRL form (IoctrlEnc / IoctrlDec), as a stream IO packet carries it behind its 4-byte head: a
 * 16-byte AVIOCtrlHead (type, payload size, XOR key in byte 4) encrypted as one AES-128 block,
 * then the payload XORed with the key byte.
 */
public class AESCodec {
    private static final int ERR_PARAM = -1;
    private static final int ERR_CIPHER = -2;
    private static final int ERR_SIZE = -3;

    private static final int BLOCK = 16;

    /**
     * javax.crypto keeps no state between calls, so there is nothing to set up; kept for the
     * callers' init/deinit pairing.
     */
    public static void AES_Init() {
    }

    public static void AES_Deinit() {
    }

    private static int crypt(int mode, int bits, byte[] in, int inOff, int len, byte[] key, int keyLen, byte[] out, int outOff) {
        if ((bits != 128 && bits != 192 && bits != 256) || len <= 0 || len % BLOCK != 0
                || in.length < inOff + len || out.length < outOff + len) {
            return ERR_PARAM;
        }
        byte[] aesKey = new byte[bits / 8];
        System.arraycopy(key, 0, aesKey, 0, Math.min(Math.min(keyLen, key.length), aesKey.length));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            return ERR_CIPHER;
        }
    }

    public static int AES_Encrypt(int bits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        return crypt(Cipher.ENCRYPT_MODE, bits, in, 0, inLen, key, keyLen, out, 0);
    }

    public static int AES_Decrypt(int bits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        return crypt(Cipher.DECRYPT_MODE, bits, in, 0, inLen, key, keyLen, out, 0);
    }

    /**
     * Writes the IOCTRL packet of ctrlCode carrying in to out, which needs in.length + 16 bytes.
     * Returns its length or a negative error.
     */
    public static int IoctrlEnc(byte[] key, int ctrlCode, byte[] in, byte[] out) {
        byte xorKey = (byte) (ctrlCode + in.length);
        Arrays.fill(out, 0, BLOCK, (byte) 0);
        out[0] = (byte) ctrlCode;
        out[1] = (byte) (ctrlCode >>> 8);
        out[2] = (byte) in.length;
        out[3] = (byte) (in.length >>> 8);
        out[4] = xorKey;
        for (int i = 0; i < in.length; i++) {
            out[BLOCK + i] = (byte) (in[i] ^ xorKey);
        }
        int ret = crypt(Cipher.ENCRYPT_MODE, 128, out, 0, BLOCK, key, key.length, out, 0);
        return ret < 0 ? ret : BLOCK + in.length;
    }

    /**
     * Decrypts the IOCTRL packet at offset of packet in place and returns its payload size, or
     * ERR_SIZE when the head or the payload it announces does not fit in packet (what a wrong key
     * gives).
     */
    public static int IoctrlDec(byte[] key, byte[] packet, int offset) {
        if (packet.length < offset + BLOCK) {
            return ERR_SIZE;
        }
        int ret = crypt(Cipher.DECRYPT_MODE, 128, packet, offset, BLOCK, key, key.length, packet, offset);
        if (ret < 0) {
            return ret;
        }
        int size = (packet[offset + 2] & 0xFF) | (packet[offset + 3] & 0xFF) << 8;
        if (offset + BLOCK + size > packet.length) {
            return ERR_SIZE;
        }
        for (int i = offset + BLOCK; i < offset + BLOCK + size; i++) {
            packet[i] ^= packet[offset + 4];
        }
        return size;
    }
}
