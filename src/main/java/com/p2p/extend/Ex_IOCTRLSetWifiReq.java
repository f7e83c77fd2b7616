package com.p2p.extend;

/**
 * IOCTRL_TYPE_SETWIFI_REQ, 100 bytes: SSID in bytes 0-31 and password in bytes 32-95 (NUL
 * padded, longer ones cut), mode at 96, enctype at 97, bytes 98-99 reserved.
 */
public class Ex_IOCTRLSetWifiReq {

    public static byte[] toBytes(byte[] ssid, byte mode, byte enctype, byte[] password) {
        byte[] b = new byte[100];
        System.arraycopy(ssid, 0, b, 0, Math.min(ssid.length, 32));
        System.arraycopy(password, 0, b, 32, Math.min(password.length, 64));
        b[96] = mode;
        b[97] = enctype;
        return b;
    }
}
