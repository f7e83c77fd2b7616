/*
 * Builds the firmware upgrade request: a 128-byte buffer holding the server URL from offset 0.
 */
package com.p2p.extend;

public class Ex_IOCTRLFwUpgrade extends Ex_IOCTRLBase {
    public static final int CODE_REQ = 38402;
    public static final int CODE_RESP = 38402;

    public static final int LEN_HEAD = 128;
    public static final int LEN_SERVER_URL = 128;

    private String serverUrl = "";

    public byte[] getBytes() {
        byte[] data = new byte[LEN_HEAD];

        // A URL shorter than 128 bytes is zero-padded, a longer one is cut at 128 bytes, and
        // exactly 128 leaves no terminating zero.
        setStringToBytes(data, this.serverUrl, 128, 0);

        return data;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
