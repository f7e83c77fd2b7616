package com.p2p.extend;

/**
 * Motion mask, 16 bytes: day mask in bytes 0-3 and night mask in bytes 4-7 (little-endian, one
 * bit per cell of the 5 x 5 grid), bytes 8-15 reserved.
 */
public class Ex_IOCTRLMotionMask {

    private int dayMask = 0;

    public void setData(byte[] data, int offset) {
        dayMask = Packet.byteArrayToInt_Little(data, offset);
    }

    public int getDayMask() {
        return dayMask;
    }
}
