/*
 * Builds a fixed 512-byte zero-filled request: two flag bytes at offsets 0 and 1, then three
 * strings in the platform default charset placed in 128-byte slots at 2, 130 and 258, truncated
 * when longer and zero-padded when shorter.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudServiceReq {
    public static final int LEN_HEAD = 512;

    public static byte[] toBytes(int firstFlag, int secondFlag, String firstValue, String secondValue, String thirdValue) {
        byte[] bytes = new byte[512];
        Arrays.fill(bytes, (byte) 0);
        bytes[0] = (byte) firstFlag;
        bytes[1] = (byte) secondFlag;
        byte[] firstBytes = firstValue.getBytes();
        System.arraycopy(firstBytes, 0, bytes, 2, Math.min(firstBytes.length, 128));
        byte[] secondBytes = secondValue.getBytes();
        System.arraycopy(secondBytes, 0, bytes, 130, Math.min(secondBytes.length, 128));
        byte[] thirdBytes = thirdValue.getBytes();
        System.arraycopy(thirdBytes, 0, bytes, 258, Math.min(thirdBytes.length, 128));
        return bytes;
    }
}
