/*
 * Gives request builders a helper that copies a string's bytes into a fixed-width field of an
 * outgoing buffer.
 */
package com.p2p.extend;

public class Ex_IOCTRLBase {

    protected int getBytesSize(byte[] bySource, int nMaxLen) {
        return Math.min(bySource.length, nMaxLen);
    }


    protected int setStringToBytes(byte[] byDest, String strSource, int nMaxLen, int nDestPos)
    {
        int nDstPos = 0;
        byte[] bySource = null;
        bySource = strSource.getBytes();

        // Copies at most nMaxLen bytes in the platform default charset; a shorter string leaves
        // the rest of the field as it was, such as zero in a fresh array.
        System.arraycopy(bySource, 0, byDest, nDestPos, getBytesSize(bySource, nMaxLen));

        // Returns the end of the whole field rather than of the copied bytes, so the next field
        // always starts nMaxLen past nDestPos.
        nDstPos = nDestPos + nMaxLen;

        return nDstPos;
    }

}
