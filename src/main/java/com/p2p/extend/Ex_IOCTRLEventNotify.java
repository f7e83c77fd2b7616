/*
 * Decodes an event notification by reading the camera index and event type as 4-byte integers at
 * offsets 0 and 4 through Packet; the rest of the LEN_HEAD bytes is not read.
 */
package com.p2p.extend;

public class Ex_IOCTRLEventNotify {
    public final static int LEN_HEAD = 24;

    private int camIndex = 0;
    private int eventType = 0;

    public Ex_IOCTRLEventNotify(byte[] data) {
        camIndex = Packet.byteArrayToInt_Little(data, 0);
        eventType = Packet.byteArrayToInt_Little(data, 4);
    }

    public int getCamIndex() {
        return camIndex;
    }

    public int getEventType() {
        return eventType;
    }
}
