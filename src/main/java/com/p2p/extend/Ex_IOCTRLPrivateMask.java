package com.p2p.extend;

/**
 * Privacy mask, 964 bytes: a 4-byte head, then one byte per cell of the 40 x 24 grid, '1' for a
 * masked cell and '0' for a clear one.
 */
public class Ex_IOCTRLPrivateMask {

    private static final int LEN_HEAD = 4;
    private static final int LEN_MASK = 40 * 24;

    private final byte[] mPrivateMask = new byte[LEN_MASK];

    public Ex_IOCTRLPrivateMask(byte[] data) {
        System.arraycopy(data, LEN_HEAD, mPrivateMask, 0, LEN_MASK);
    }

    public byte[] getmPrivateMask() {
        return mPrivateMask;
    }
}
