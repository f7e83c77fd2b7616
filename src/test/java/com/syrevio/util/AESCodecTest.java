/*
 * Exercises AESCodec in two forms. The first is a single 16-byte block encrypted and decrypted
 * with AES_Encrypt and AES_Decrypt under a password key. The second is IoctrlEnc and IoctrlDec,
 * which put a 16-byte encrypted head in front of the payload; after decryption AVIOCtrlHead can
 * parse that head in place. Both tests also check failure, where a wrong key gives other bytes or
 * a negative return, as do a bad length or key size.
 */
package com.syrevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.p2p.extend.AVIOCtrlHead;

import org.junit.Test;

import java.util.Arrays;

public class AESCodecTest {

    /**
     * The auth exchange: the challenge encrypted with the view password as key, and decrypted.
     */
    @Test
    public void passwordKeyedBlockRoundTrip() {
        byte[] challenge = "0123456789abcdef".getBytes();
        byte[] password = "123456".getBytes();
        // The output buffer is larger than one block; the return value reports the 16 bytes
        // actually written.
        byte[] answer = new byte[32];
        assertEquals(16, AESCodec.AES_Encrypt(128, challenge, 16, password, password.length, answer));
        assertFalse(Arrays.equals(challenge, Arrays.copyOf(answer, 16)));

        // a short key is zero-filled to 16 bytes, a long one cut
        byte[] padded = Arrays.copyOf(password, 16);
        byte[] longKey = Arrays.copyOf(password, 24);
        // Byte 20 lies past the 16 key bytes used, so setting it must not change the decrypted
        // result.
        longKey[20] = 7;
        byte[] plain = new byte[32];
        assertEquals(16, AESCodec.AES_Decrypt(128, answer, 16, longKey, longKey.length, plain));
        assertArrayEquals(challenge, Arrays.copyOf(plain, 16));
        byte[] again = new byte[16];
        // Encrypting with the explicitly zero-padded key must reproduce the answer, which shows
        // the 6-byte password was padded with zeros.
        AESCodec.AES_Encrypt(128, challenge, 16, padded, 16, again);
        assertArrayEquals(Arrays.copyOf(answer, 16), again);

        byte[] wrong = new byte[16];
        AESCodec.AES_Decrypt(128, answer, 16, "123457".getBytes(), 6, wrong);
        assertFalse(Arrays.equals(challenge, wrong));
        // A 15-byte input is not a whole AES block, so the call must fail with a negative value.
        assertTrue(AESCodec.AES_Encrypt(128, challenge, 15, password, password.length, answer) < 0);
        // 100 is not an AES key size, so the call must return a negative value.
        assertTrue(AESCodec.AES_Encrypt(100, challenge, 16, password, password.length, answer) < 0);
    }

    /**
     * The IOCTRL form the BLE wizard sends and reads: 16-byte encrypted head, then the payload.
     */
    @Test
    public void ioctrlRoundTripAndWrongKey() {
        byte[] sessionKey = "ble-session-key!".getBytes();
        byte[] payload = new byte[64];
        // The 64-byte payload holds "old" at offset 0 and "new-secret" at offset 32, with zeros
        // elsewhere.
        System.arraycopy("old".getBytes(), 0, payload, 0, 3);
        System.arraycopy("new-secret".getBytes(), 0, payload, 32, 10);
        byte[] packet = new byte[payload.length + 16];
        // 21 is written into the head as the IOCTRL type, and the return value is the full packet
        // length, 64 + 16 = 80.
        assertEquals(packet.length, AESCodec.IoctrlEnc(sessionKey, 21, payload, packet));

        // The copy is taken before IoctrlDec decrypts packet in place, so it can be tried later
        // with another key.
        byte[] stolen = packet.clone();
        // The offset 0 marks where the head starts; the return is the payload length from the
        // decrypted head.
        assertEquals(payload.length, AESCodec.IoctrlDec(sessionKey, packet, 0));
        AVIOCtrlHead head = new AVIOCtrlHead();
        head.setData(packet, 0);
        assertEquals(21, head.getIOCtrlType());
        assertEquals(payload.length, head.getDataSize());
        assertArrayEquals(payload, Arrays.copyOfRange(packet, 16, packet.length));

        // Under another key the head does not decrypt to a valid head, and the call returns a
        // negative value.
        assertTrue(AESCodec.IoctrlDec("another-key-1234".getBytes(), stolen, 0) < 0);
        // Ten bytes cannot hold the 16-byte head, so this must also fail.
        assertTrue(AESCodec.IoctrlDec(sessionKey, new byte[10], 0) < 0);
    }
}
