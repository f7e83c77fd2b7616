package com.p2p.extend;

/**
 * One access point of a camera's Wi-Fi list, 48 bytes: SSID in bytes 0-31 (NUL padded), then
 * enctype (AUTH_AV_IO_Proto.IOCTRL_WIFIAPENC_*), mode (IOCTRL_WIFIAPMODE_*), status (1 =
 * connected) and signal strength in percent, one byte each; bytes 36-47 reserved.
 */
public class Ex_SWifiAp {

    private static final int LEN_SSID = 32;
    private static final int LEN_HEAD = 48;

    public byte[] ssid = new byte[LEN_SSID];
    public byte enctype = 0;
    public byte mode = 0;
    public int status = 0;
    public int signal = 0;

    /**
     * A shorter entry keeps what it holds; the fields missing from it stay 0.
     */
    public Ex_SWifiAp(byte[] data) {
        System.arraycopy(data, 0, ssid, 0, Math.min(data.length, LEN_SSID));
        if (data.length >= LEN_SSID + 4) {
            enctype = data[LEN_SSID];
            mode = data[LEN_SSID + 1];
            status = data[LEN_SSID + 2] & 0xFF;
            signal = data[LEN_SSID + 3] & 0xFF;
        }
    }

    public Ex_SWifiAp(byte[] ssid, byte enctype, byte mode, byte status, byte signal) {
        this.ssid = ssid;
        this.enctype = enctype;
        this.mode = mode;
        this.status = status & 0xFF;
        this.signal = signal & 0xFF;
    }

    public static int getTotalSize() {
        return LEN_HEAD;
    }

    /**
     * The SSID from offset up to its first NUL.
     */
    public String getStringOfSSID(int offset) {
        return Packet.byteArrayToString(ssid, offset, ssid.length - offset);
    }
}
