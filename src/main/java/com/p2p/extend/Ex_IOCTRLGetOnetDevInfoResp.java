/*
 * Decodes a 32-byte device-information reply holding login and activation flags, MAC address,
 * port, SD card file counts and LAN and WAN addresses. setData walks the layout from startPos and
 * steps over reserved gaps; one constructor parses at once and the other starts cleared. The
 * static helpers turn zero-terminated byte fields and 4-byte addresses into text, and the IP
 * getters use the second.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLGetOnetDevInfoResp {

    public static final int LEN_HEAD = 32;

    private int userLogin = 0;
    private int userActive = 0;
    private byte[] macAddress = new byte[6];
    private byte[] port = new byte[2];
    private int sdFileCount = 0;
    private int sdOverwriteCount = 0;
    private byte[] netLanIp = new byte[4];
    private byte[] netWanIp = new byte[4];

    public Ex_IOCTRLGetOnetDevInfoResp(byte[] buf, int nStartPos) {
       setData(buf, nStartPos);
    }

    public Ex_IOCTRLGetOnetDevInfoResp() {
        reset();
    }

    private void reset() {
        this.userLogin = 0;
        this.userActive = 0;
        Arrays.fill(this.macAddress, (byte) 0);
        Arrays.fill(this.port, (byte) 0);
        this.sdFileCount = 0;
        this.sdOverwriteCount = 0;
        Arrays.fill(this.netLanIp, (byte) 0);
        Arrays.fill(this.netWanIp, (byte) 0);

    }

    /**
     * Returns the bytes before the first zero in the platform default charset: {'a', 'b', 0, 'c'}
     * gives "ab", a leading zero gives "", and no zero uses the whole array.
     */
    public static String bytesToString(byte[] bytes) {

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0)
                continue;
            if (i == 0) {
                return "";
            }
            return new String(bytes, 0, i);
        }
        return new String(bytes, 0, bytes.length);
    }

    public static String ipToString(byte[] bytes) {
        String s = "";
        for (int i = 0; i < bytes.length; i++) {
            int n = bytes[i] & 0xFF;
            if (i < bytes.length - 1) {
                s += n + ".";
            } else {
                s += n;
            }
        }
        return s;
    }

    public String getNetLanIP() {
        return ipToString(this.netLanIp);
    }

    public String getNetWanIP() {
        return ipToString(this.netWanIp);
    }

    public int getSdFileCount() {
        return this.sdFileCount;
    }

    public int getSdOverwriteCount() {
        return this.sdOverwriteCount;
    }

    public int getUserActive() {
        return this.userActive;
    }

    public int getUserLogin() {
        return this.userLogin;
    }

    public void setData(byte[] buf, int startPos) {
        int pos = startPos;
        // The length check does not account for startPos, so a nonzero start needs 32 bytes past
        // it.
        if (buf == null || buf.length < LEN_HEAD)
        {
            reset();
            return;
        }

        // Offsets from startPos: 0 login, 1 active, 2–7 MAC, 8–13 skipped, 14–15 port, 16–19 the
        // two counts, 20–23 skipped, 24–27 LAN IP, 28–31 WAN IP.
        this.userLogin = buf[pos++];
        this.userActive = buf[pos++];
        System.arraycopy(buf, pos, this.macAddress, 0, this.macAddress.length);
        pos += this.macAddress.length;

        // skip the unused fields between the MAC address and the port
        pos++;
        pos++;
        pos += 2;
        pos += 2;
        System.arraycopy(buf, pos, this.port, 0, this.port.length);
        pos += this.port.length;

        // Low byte first: 0x10 then 0x02 gives 0x0210, which is 528.
        this.sdFileCount = ((buf[(pos + 1)] & 0xFF) << 8 | buf[(pos)] & 0xFF);
        pos += 2;

        this.sdOverwriteCount = ((buf[(pos + 1)] & 0xFF) << 8 | buf[(pos)] & 0xFF);
        pos += 2;

        // Steps over four bytes before the LAN address.
        pos += 4;
        System.arraycopy(buf, pos, this.netLanIp, 0, this.netLanIp.length);
        pos += this.netLanIp.length;

        System.arraycopy(buf, pos, this.netWanIp, 0, this.netWanIp.length);
    }
}
