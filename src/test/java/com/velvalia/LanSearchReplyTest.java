/*
 * Builds LAN search replies byte by byte and checks that IpcWaiResponse parses them into
 * SearchLAN_Result. It covers a plain reply, one whose DID is XOR-masked with a key byte, and a
 * device-list reply whose info block comes from SearchLAN_Result.getEncryptBytes. Each packet ends
 * in a checksum from withChecksum, and a changed byte or a packet too short must yield no result.
 * Round trips through AESHelper and Base64 are checked as well.
 */
package com.velvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.p2p.extend.Packet;
import com.velvalia.security.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LanSearchReplyTest {

    /** A WAI reply as a device sends it: head, who-am-i info (DID masked with the key when encrypted), checksum. */
    private static byte[] deviceReply(String header, byte key, String did, String name, int ports) {
        // The layout is a 4-byte header, a big-endian total length at 4, the key byte at 6, the
        // little-endian session id at 8, the DID at 16 and the name at 48. Ports follow at 80 and
        // a 4-byte checksum at the end.
        byte[] pkt = new byte[IpcWaiResponse.LEN_WAI_RESPONSE];
        System.arraycopy(header.getBytes(StandardCharsets.US_ASCII), 0, pkt, 0, 4);
        System.arraycopy(Packet.shortToByteArray_Big((short) pkt.length), 0, pkt, 4, 2);
        pkt[6] = key;
        System.arraycopy(Packet.longToByteArray_Little(0x1122334455L), 0, pkt, 8, 8);
        byte[] didBytes = did.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < didBytes.length; i++) {
            // For the encrypted header each DID byte is XORed with the key, e.g. 'H' ^ 0x5A, while
            // the plain header copies it unchanged.
            pkt[16 + i] = header.equals(IpcWaiResponse.SEARCH_ENCRYPT_RESP) ? (byte) (didBytes[i] ^ key) : didBytes[i];
        }
        // The rest of the 32-byte DID field is filled with the key, which is a zero byte XORed
        // with the key, so unmasking gives zeros there.
        for (int i = didBytes.length; i < 32 && header.equals(IpcWaiResponse.SEARCH_ENCRYPT_RESP); i++) {
            pkt[16 + i] = key;
        }
        // This copies name.length() bytes, which matches the UTF-8 length only for ASCII names
        // such as those used here.
        System.arraycopy(name.getBytes(StandardCharsets.UTF_8), 0, pkt, 48, name.length());
        System.arraycopy(Packet.intToByteArray_Little(ports), 0, pkt, 80, 4);
        return withChecksum(pkt);
    }

    private static byte[] withChecksum(byte[] pkt) {
        int xor = 0;
        // Every 4-byte big-endian word except the last is XORed together.
        for (int i = 0; i < pkt.length - 4; i += 4) {
            xor ^= Packet.byteArrayToInt_Big(Packet.byteArrayCopy(pkt, i, 4));
        }
        // Storing the complement makes the XOR of all words, checksum included, come to
        // 0xFFFFFFFF.
        System.arraycopy(Packet.intToByteArray_Big(~xor), 0, pkt, pkt.length - 4, 4);
        return pkt;
    }

    @Test
    public void plainAndEncryptedDeviceRepliesAreRead() {
        IpcWaiResponse plain = new IpcWaiResponse(
                deviceReply(IpcWaiResponse.SEARCH_RESP, (byte) 0, "HD-00112233-ABCDE", "Garage", 32100), "192.168.1.20");
        assertTrue(plain.isWaiResponse());
        SearchLAN_Result r = plain.getSearchLanResult();
        assertEquals("HD-00112233-ABCDE", r.getDevId());
        assertEquals("Garage", r.getDeviceName());
        assertEquals(32100, r.getSvrPorts());
        assertEquals(0x1122334455L, r.getSessionId());
        assertEquals("192.168.1.20", r.getIPAddress());

        IpcWaiResponse enc = new IpcWaiResponse(
                deviceReply(IpcWaiResponse.SEARCH_ENCRYPT_RESP, (byte) 0x5A, "HD-00445566-FGHIJ", "Porch", 1), "10.0.0.2");
        assertTrue(enc.isWaiResponse());
        assertEquals("HD-00445566-FGHIJ", enc.getSearchLanResult().getDevId());
        assertEquals("Porch", enc.getSearchLanResult().getDeviceName());
    }

    @Test
    public void garbledOrShortRepliesAreRefused() {
        byte[] pkt = deviceReply(IpcWaiResponse.SEARCH_RESP, (byte) 0, "HD-00112233-ABCDE", "Garage", 1);
        // Flipping one bit inside the DID breaks the checksum, so no result must be returned.
        pkt[20] ^= 0x01;
        assertNull(new IpcWaiResponse(pkt, "192.168.1.20").getSearchLanResult());
        // These nine bytes carry a header and a length field but far fewer bytes than a full
        // reply.
        assertNull(new IpcWaiResponse(new byte[]{'W', 'A', 'I', '1', 0, 124, 0, 0, 0}, "1.2.3.4").getSearchLanResult());
        // Three bytes cannot even hold the 4-byte header.
        assertFalse(new IpcWaiResponse(new byte[3], "1.2.3.4").isWaiResponse());
    }

    @Test
    public void phoneDeviceListReplyCarriesAesFields() {
        byte[] pkt = new byte[IpcWaiResponse.LEN_WAI_RESPONSE];
        System.arraycopy(IpcWaiResponse.SEARCH_DEVICE_RESP.getBytes(StandardCharsets.US_ASCII), 0, pkt, 0, 4);
        byte[] info = new SearchLAN_Result("HD-00778899-KLMNO", "Hall", "pw1234").getEncryptBytes();
        // The info block starts at offset 8, where the WAI reply keeps its session id.
        System.arraycopy(info, 0, pkt, 8, info.length);
        IpcWaiResponse wal = new IpcWaiResponse(withChecksum(pkt), "10.0.0.3");
        assertTrue(wal.isWalResponse());
        assertEquals("HD-00778899-KLMNO", wal.getSearchLanResult().getDevId());
        assertEquals("Hall", wal.getSearchLanResult().getDeviceName());
        assertEquals("pw1234", wal.getSearchLanResult().getUserData());
        // The query built by an empty IpcWaiResponse must parse back as a request; the address
        // string plays no part in that check.
        assertTrue(new IpcWaiResponse(new IpcWaiResponse().getDevicesListQuery(), "x").isWalReQuest());
    }

    @Test
    public void aesHelperAndBase64RoundTrip() {
        String enc = AESHelper.aesEncodeString("HD-00112233-ABCDE");
        assertFalse(enc.contains("HD-"));
        assertEquals("HD-00112233-ABCDE", AESHelper.aesDecodeString(enc));
        // An empty input decodes to an empty string instead of failing.
        assertEquals("", AESHelper.aesDecodeString(""));
        String b64 = Base64.base64Encode("HD-00112233-ABCDE,DC-X2,0000,Hall");
        byte[] raw = b64.getBytes(StandardCharsets.US_ASCII);
        // base64Decode takes the buffer with an offset and a length, here the whole array.
        assertEquals("HD-00112233-ABCDE,DC-X2,0000,Hall", new String(Base64.base64Decode(raw, 0, raw.length)));
    }
}
