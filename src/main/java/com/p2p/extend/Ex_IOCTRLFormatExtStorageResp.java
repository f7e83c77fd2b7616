/*
 * Decodes the reply to a storage format request: one storage index byte and one result byte to
 * compare with the RESULT_ constants.
 */
package com.p2p.extend;

public class Ex_IOCTRLFormatExtStorageResp {
    public static final byte RESULT_SUCC = 0;
    public static final byte RESULT_NO_SDCARD = 1;
    public static final byte RESULT_SDCARD_READ_ONLY = 2;
    public static final byte RESULT_HARDWARE_ERR = 3;
    public static final byte RESULT_FAIL = 4;
    public static final byte RESULT_REBOOT = 5;
    public static final byte RESULT_NO_SUPPORT = -1;

    public static final int LEN_HEAD = 8;

    private short storageIndex = 0;
    private byte result = (byte) 4;

    public void setData(byte[] buff, int nStartPos) {
        // Null or fewer than 8 bytes falls back to index 0 and RESULT_FAIL; the check does not
        // account for nStartPos, so only the bytes at nStartPos and nStartPos + 1 are read.
        if (buff == null || buff.length < 8)
        {
            this.storageIndex = 0;
            this.result = (byte) 4;
            return;
        }

        this.storageIndex = (short) (buff[nStartPos] & 255);
        this.result = buff[nStartPos + 1];
    }

    /**
     * Masked to 0–255, so a result byte of -1, the value of RESULT_NO_SUPPORT, comes back as 255.
     */
    public int getResult() {
        return this.result & 255;
    }

    public short getStorageIndex() {
        return this.storageIndex;
    }
}
