/*
 * Reads the light status from byte 0 of an 8-byte reply, as an unsigned value.
 */
package com.p2p.extend;

public class Ex_IOCTRLLightControl {

    public static final int LEN_HEAD = 8;

    private int lightStatus = 0;

    public int getLightStatus() {
        return this.lightStatus;
    }

    public void setData(byte[] data) {

        // Null or short input keeps the previous status.
        if(data == null || data.length < LEN_HEAD)
        {
            return;
        }

        this.lightStatus = data[0] & 0xFF;
        int rsv = data[7];
    }

}
