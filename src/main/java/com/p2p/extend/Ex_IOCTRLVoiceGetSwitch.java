/*
 * Decodes a voice switch reply in which the first byte is the status and the second the result,
 * each read unsigned. isEnabled is true only when the status equals STATUS_ON. The array must be
 * non-null and hold at least two bytes.
 */
package com.p2p.extend;

public class Ex_IOCTRLVoiceGetSwitch {
    public static final int LEN_HEAD = 16;
    public static final int SET_STATUS = 41473;
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;
    public static final int GET_STATUS = 41472;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 0;
    private int status;
    private int result;

    public Ex_IOCTRLVoiceGetSwitch(byte[] data) {
        this.status = data[0] & 255;
        this.result = data[1] & 255;
    }

    public int getResult() {
        return this.result;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isEnabled() {
        boolean enabled;
        if (this.getStatus() == 1) {
            enabled = true;
        } else {
            enabled = false;
        }

        return enabled;
    }
}
