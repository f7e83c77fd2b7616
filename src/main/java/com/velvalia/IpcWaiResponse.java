/*
 * Builds and parses the datagrams of LAN device discovery. Each packet starts with a 4-character
 * ASCII header, a big-endian size at offset 4 and a key byte at offset 6. Responses then carry a
 * 112-byte device block at offset 8 and a 4-byte checksum at 120. The parsing constructor checks
 * length and checksum before the block is handed to SearchLAN_Result. The no-argument constructor
 * only serves to build outgoing queries and device-list replies. The stored header decides which
 * `is*()` predicate is true.
 */
package com.velvalia;

import android.util.Log;

import com.p2p.extend.Packet;

import java.util.Arrays;

public class IpcWaiResponse {
    private static final String TAG = IpcWaiResponse.class.getSimpleName();

    /**
     * The total of 124 is the 8-byte head, plus the 112-byte device block, plus the 4-byte
     * checksum.
     */
    public static final int LEN_WAI_RESPONSE = 124;
    public static final int LEN_WHO_AM_I_DEVICE_NFO = 112;
    public static final int LEN_HEAD = 8;
    public static final int LEN_CHECKSUM = 4;
    public static final String SEARCH_REQ = "WAI0";
    public static final String SEARCH_ENCRYPT_REQ = "WAI8";
    public static final String SEARCH_RESP = "WAI1";
    public static final String SEARCH_ENCRYPT_RESP = "WAI9";
    public static final String SEARCH_DEVICE_REQ = "WAL0";
    public static final String SEARCH_DEVICE_RESP = "WAL1";
    private int checkSum;
    private byte encryptKey;
    private String header;
    private short packetSize;
    private SearchLAN_Result searchLanResult;

    public IpcWaiResponse() {

    }

    /**
     * An early return leaves the later fields at their defaults. Under 8 bytes, `header` stays
     * null, so every `is*()` check is false. Otherwise `header`, `packetSize` and `encryptKey` are
     * set, but `searchLanResult` stays null when the data is under 124 bytes or fails the
     * checksum.
     */
    public IpcWaiResponse(byte[] rawData, String ipAddress) {
        if (rawData.length < LEN_HEAD) {
            Log.w(TAG, "Head length error, raw:" + Arrays.toString(rawData));
            return;
        }

        this.header = Packet.byteArrayToString(rawData, 0, 4);
        this.packetSize = Packet.byteArrayToShort_Big(rawData, 4);
        this.encryptKey = rawData[6];
        if (rawData.length < LEN_WAI_RESPONSE) {
            Log.w(TAG, "Data length error, raw:" + Arrays.toString(rawData));
            return;
        }

        // The checksum runs over the whole packet, stored checksum included. The stored word
        // equals the inverted XOR of all other words. XORing it back in gives 0xFFFFFFFF, and
        // inverting that gives 0 for an intact packet.
        int checksumCalculated = calc_checksum(rawData);
        if (checksumCalculated != 0) {
            Log.w(TAG, "checksum error");
            return;
        }

        this.searchLanResult = parseSearchLanResult(rawData, ipAddress);
        // The stored checksum occupies bytes 120 to 123.
        this.checkSum = Packet.byteArrayToInt_Big(Packet.byteArrayCopy(rawData, 120, LEN_CHECKSUM));
    }

    // Inverted XOR of all big-endian 4-byte words; a packet carrying its own checksum yields 0.
    private byte[] computeChecksumBytes(byte[] packet) {
        int checksumCalculated = 0;
        for (int iczk = 0; iczk < packet.length; iczk += LEN_CHECKSUM) {
            byte[] pkt8ChkBytes = new byte[LEN_CHECKSUM];
            // A final partial word is zero-padded. For a 6-byte array, the second word is bytes 4
            // and 5 followed by two zero bytes.
            System.arraycopy(packet, iczk, pkt8ChkBytes, 0, Math.min(pkt8ChkBytes.length, packet.length - iczk));
            checksumCalculated ^= Packet.byteArrayToInt_Big(pkt8ChkBytes);
        }
        checksumCalculated = ~checksumCalculated;

        byte[] checksum = Packet.intToByteArray_Big(checksumCalculated);
        return checksum;
    }

    /**
     * Produces a 32-byte query: the header at 0, size 32 at offset 4, and the checksum at offset
     * 24. The checksum is computed while its slot is still zero, so the receiver's XOR over all
     * words cancels to zero. A header longer than 4 bytes would overwrite the size field; every
     * header constant here is 4 characters.
     */
    private byte[] buildPacket(String header) {
        byte[] headerBytes = header.getBytes();
        byte[] pktB = new byte[32];
        byte[] pktSize = Packet.shortToByteArray_Big((short) pktB.length);

        System.arraycopy(headerBytes, 0, pktB, 0, headerBytes.length);
        System.arraycopy(pktSize, 0, pktB, 4, pktSize.length);

        byte[] checksum = computeChecksumBytes(pktB);
        System.arraycopy(checksum, 0, pktB, 24, checksum.length);

        return pktB;
    }

    private SearchLAN_Result parseSearchLanResult(byte[] rawData, String ipAddress) {
        // The constructor already requires 124 bytes before calling this, so the null branch is
        // not reached from it.
        if (rawData.length < LEN_WAI_RESPONSE - 4) return null;
        byte[] slBytes = Packet.byteArrayCopy(rawData, 8, LEN_WHO_AM_I_DEVICE_NFO);

        // WAL responses use the AES-decoding constructor. WAI responses use the plain constructor,
        // which XOR-unmasks the id when the header is the encrypted one.
        if (this.isWalResponse())
            return new SearchLAN_Result(slBytes, ipAddress);
        else
            return new SearchLAN_Result(slBytes, ipAddress, isEncryptResponse(), encryptKey);

    }

    private boolean isEncryptResponse() {
        return header != null && header.equals(SEARCH_ENCRYPT_RESP);
    }

    protected int calc_checksum(byte[] raw_data) {
        byte[] checksum = computeChecksumBytes(raw_data);
        return Packet.byteArrayToInt_Big(checksum);
    }

    protected int getCheckSum() {
        return checkSum;
    }

    public byte[] getDevicesListQuery() {
        return buildPacket(SEARCH_DEVICE_REQ);
    }

    public byte[] getDevicesListResponse(P2PDev p2pDev) {
        // The copied 32-byte WAL1 packet supplies the header. Its size field is then rewritten to
        // 124. The 112-byte device block is written over offsets 8 to 119, which also overwrites
        // the 32-byte packet's own checksum at 24.
        byte[] pktB = new byte[LEN_WAI_RESPONSE];

        byte[] hdrBytes = buildPacket(SEARCH_DEVICE_RESP);

         // The device id, camera name and view password fill the device id, name and user data
         // fields respectively.
         byte das[] = new SearchLAN_Result(p2pDev.getDev_id1(), p2pDev.getCam_name(), p2pDev.getView_pwd()).getEncryptBytes();

        System.arraycopy(hdrBytes, 0    , pktB, 0, hdrBytes.length);
        byte[] pktSize = Packet.shortToByteArray_Big((short) pktB.length);
        System.arraycopy(pktSize, 0, pktB, 4, pktSize.length);
        System.arraycopy(das, 0 , pktB, 8, das.length);

        // The checksum is computed while bytes 120 to 123 are still zero, then stored there.
        byte[] checksum = computeChecksumBytes(pktB);
        System.arraycopy(checksum, 0, pktB, pktB.length - 4, checksum.length);

        return pktB;
    }

    protected byte getEncryptKey() {
        return encryptKey;
    }

    protected short getPacketSize() {
        return packetSize;
    }

    public byte[] getQuery(boolean isEncrypt) {
        return buildPacket(isEncrypt ? SEARCH_ENCRYPT_REQ : SEARCH_REQ);
    }

    protected SearchLAN_Result getSearchLanResult() {
        return searchLanResult;
    }



    public boolean isWaiResponse() {
        return header != null && (this.header.equals(SEARCH_ENCRYPT_RESP) || this.header.equals(SEARCH_RESP));
    }

    public boolean isWalReQuest() {
        return header != null && this.header.equals(SEARCH_DEVICE_REQ);
    }

    public boolean isWalResponse() {
        return header != null && this.header.equals(SEARCH_DEVICE_RESP);
    }
}
