package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLRemoveEventReq {
    public final static int LEN_HEAD = 16;

    /**
     * 16-byte request, laid out like the head of Ex_IOCTRLRemoveEventListReq: camera index as a
     * little-endian int at 0-3, org at 4, event at 5 and the event time (UTC fields) at 8-15.
     */
    public static byte[] parseContent(int camIndex, long time, byte org, int event) {
        byte[] buffer = new byte[LEN_HEAD];
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, buffer, 0, 4);
        buffer[4] = org;
        buffer[5] = (byte) event;
        System.arraycopy(Ex_DayTime_t.parseContent(time), 0, buffer, 8, 8);
        return buffer;
    }
}
