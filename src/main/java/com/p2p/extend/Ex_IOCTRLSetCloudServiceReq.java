package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudServiceReq {
    public static final int LEN_HEAD = 512;

    /**
     * Builds a 512-byte request: two flag bytes, then three zero-padded 128-byte string slots at
     * offsets 2, 130 and 258. Longer values are cut.
     */
    public static byte[] toBytes(int firstFlag, int secondFlag, String firstValue, String secondValue, String thirdValue) {
        byte[] bytes = new byte[512];
        Arrays.fill(bytes, (byte) 0);
        bytes[0] = (byte) firstFlag;
        bytes[1] = (byte) secondFlag;
        int firstLength = Math.min(firstValue.getBytes().length, 128);
        System.arraycopy(firstValue.getBytes(), 0, bytes, 2, firstLength);
        int secondLength = Math.min(secondValue.getBytes().length, 128);
        System.arraycopy(secondValue.getBytes(), 0, bytes, 130, secondLength);
        int thirdLength = Math.min(thirdValue.getBytes().length, 128);
        System.arraycopy(thirdValue.getBytes(), 0, bytes, 258, thirdLength);
        return bytes;
    }
}
