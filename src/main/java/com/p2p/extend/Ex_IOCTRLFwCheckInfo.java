/*
 * Reads the firmware-check status from the first byte of the reply; request and response share
 * code 38400.
 */
package com.p2p.extend;

public class Ex_IOCTRLFwCheckInfo {
    public static final int REQ_CODE = 38400;
    public static final int RESP_CODE = 38400;

    public static final int LEN_HEAD = 4;

    public static final int RESULT_NONE = 0;
    public static final int RESULT_DOWNLOADING = 1;
    public static final int RESULT_READY = 2;
    public static final int RESULT_NETWORK_ERROR = -1;

    private int result = 0;

    public Ex_IOCTRLFwCheckInfo(byte[] buff) {
        setData(buff);
    }

    public int getResult() {
        return this.result;
    }

    public void setData(byte[] buff) {
        // The byte is signed, so 0xFF reads as -1, RESULT_NETWORK_ERROR, while 1 and 2 mean
        // downloading and ready.
        this.result = buff[0];
    }
}
