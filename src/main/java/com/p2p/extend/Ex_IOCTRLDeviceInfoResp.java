/*
 * Parses the device-information reply into identity, firmware, storage and SD card fields and
 * formats them for display. setData walks a fixed layout from pos to fill the fields, and the
 * getters turn byte fields into text or version objects through Packet and FWVersion. Firmware
 * version bytes are taken with the last byte as the leading number, and getFwVersionString,
 * isFirmwareNew and isFirmwareSupportMultiHD all read them that way. The buffer's exact length, 56
 * or 88, decides which trailing fields are read.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLDeviceInfoResp {
    private static final String TAG = Ex_IOCTRLDeviceInfoResp.class.getSimpleName();

    public static final int SDCARD_STATUS_NORMAL = 0x00;
    public static final int SDCARD_STATUS_NOCARD = 0x30;
    public static final int SDCARD_STATUS_BUSY   = 0x20;
    public static final int SDCARD_STATUS_SLOW   = 0x40;
    public static final int SDCARD_STATUS_ERROR  = 0xF0;

    /**
     * Reply length whose tail is just the server firmware version; MCU_LEN_HEAD is the longer form
     * that also carries user counts and an MCU version.
     */
    public static final int LEN_HEAD = 56;
    public static final int MCU_LEN_HEAD = 88;

    private byte[] model = new byte[16];
    private byte[] vendor = new byte[16];
    protected byte[] fw_version = new byte[4];
    private int apiVersion = 0;
    protected long total = 0;
    protected long free = 0;
    private int sdCardStatus = 0; // 0 正常 0x30 未插卡 0x20 sdcard 资源不足
    private int needUpgrade = 0; // 0 不需要 1 需要
    private byte[] serverFwVersion = new byte[4];
    private int liveStreamUsers = 0;
    private int intercomUsers = 0;
    private byte[] mcuVersion = new byte[16];

    public Ex_IOCTRLDeviceInfoResp() {
        reset();
    }

    public static String getFwVersionString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; i--) {
            int byteValue = bytes[i] & 0xFF;
            if (i >= 1) {
                builder.append(byteValue).append('.'); //in all cases except the last
            } else {
                builder.append(byteValue); //in the last time, no ending period
            }
        }
        return builder.toString();
    }

    /**
     * Looks only at the last byte, the leading number of the printed version, and reports true
     * when it is 1 or more; an empty array gives false.
     */
    public static boolean isFirmwareNew(byte[] serverFwVersion) {
        int fws = 0;

        if (serverFwVersion.length >= 1) {
            fws = serverFwVersion[serverFwVersion.length - 1] & 0xFF;

            Log.v(TAG, "firmware version first bit=" + String.valueOf(fws));
        }

        return fws >= 1;
    }

    /**
     * Weights the four bytes as decimal digits with the last byte highest: {7, 3, 0, 1} gives 1000
     * + 0 + 30 + 7 = 1037, exactly the threshold, so true. Any length other than 4 leaves the
     * value 0 and returns false.
     */
    public static boolean isFirmwareSupportMultiHD(byte[] serverFwVersion) {
        int fws = 0;

        if (serverFwVersion.length == 4) {
            int b0 = serverFwVersion[0] & 0xFF;
            int b1 = serverFwVersion[1] & 0xFF;
            int b2 = serverFwVersion[2] & 0xFF;
            int b3 = serverFwVersion[3] & 0xFF;
            fws = 1000 * b3 + 100 * b2 + 10 * b1 + b0;

            Log.v(TAG, "firmware version first bit=" + String.valueOf(fws));
        }

        return fws >= 1037;
    }

    /**
     * Clears only identity, firmware, API version and storage sizes; SD card status, upgrade flag,
     * server firmware, user counts and MCU version keep their previous values.
     */
    protected void reset() {
        Arrays.fill(model, (byte) '\0');
        Arrays.fill(vendor, (byte) '\0');
        Arrays.fill(fw_version, (byte) '\0');
        apiVersion = 0;
        total = 0;
        free = 0;
    }

    public void setData(byte[] data, int pos) {
        // The length check does not account for pos, so a nonzero pos needs data long enough for
        // pos plus the 50 common bytes plus any tail.
        if (data == null || data.length < LEN_HEAD)
        {
            reset();
            return;
        }

        // Common layout from pos: model 16 bytes, vendor 16, firmware 4, then API version, total
        // and free as 4-byte integers, then one byte each for SD card status and upgrade flag, 50
        // bytes in all.
        System.arraycopy(data, pos, this.model, 0, 16);
        pos += this.model.length;

        System.arraycopy(data, pos, this.vendor, 0, 16);
        pos += this.vendor.length;

        System.arraycopy(data, pos, this.fw_version, 0, 4);
        pos += this.fw_version.length;

        // Assembles the four bytes least significant first: 10 00 00 00 in hex gives 16.
        this.apiVersion = (data[pos + 3] & 0xFF) << 24 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | data[pos] & 0xFF;
        pos += 4;

        this.total = (data[pos + 3] & 0xFF) << 24 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | data[pos] & 0xFF;
        pos += 4;

        this.free = (data[pos + 3] & 0xFF) << 24 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | data[pos] & 0xFF;
        pos += 4;

        this.sdCardStatus = data[pos] & 0xFF;
        pos += 1;

        this.needUpgrade = data[pos] & 0xFF;
        pos += 1;

        // Lengths other than 56 and 88 leave server firmware, user counts and MCU version
        // untouched.
        if (data.length == LEN_HEAD) {
            System.arraycopy(data, pos, this.serverFwVersion, 0, 4);
        } else if (data.length == MCU_LEN_HEAD) {
            this.liveStreamUsers = data[pos] & 0xFF;
            pos += 1;
            this.intercomUsers = data[pos] & 0xFF;
            pos += 1;
            System.arraycopy(data, pos, this.serverFwVersion, 0, 4);
            pos += 4;
            System.arraycopy(data, pos, this.mcuVersion, 0, 16);
        }
    }

    /**
     * Treats free as decimal megabytes and scales it by 1,000,000 to bytes before Packet formats
     * it, so 2048 becomes 2,048,000,000; zero or negative gives the fixed "0 MB".
     */
    public String getFreeInMB() {
        if (this.free > 0L) {
            return Packet.humanReadableByteCount(this.free * 1000000, true);
        }
        return "0 MB";
    }

    public long getFree() {
        return this.free;
    }

    public int getAPIVersion() {
        return this.apiVersion;
    }

    /**
     * Same test as isFirmwareNeedUpgrade: only a flag byte of exactly 1 counts, so 2 reports
     * false.
     */
    @Deprecated
    public boolean firmwareNeedUpgrade() {
        return this.needUpgrade == 1;
    }

    public boolean isFirmwareNeedUpgrade() {
        return this.needUpgrade == 1;
    }

    public String getModel() {
        return Packet.getString(this.model);
    }

    public String getVendor() {
        return Packet.getString(this.vendor);
    }

    public String getFWVersion() {
        return getFwVersionString(this.fw_version);
    }

    public FWVersion getFWVersionObj() {
        return FWVersion.create(true, this.fw_version);
    }

    /**
     * Formatted like getFWVersion but from the 4 bytes read after the common part.
     */
    public String getServerFwVersion() {
        return getFwVersionString(this.serverFwVersion);
    }

    public int getLiveStreamUsers() {
        return this.liveStreamUsers;
    }

    public int getIntercomUsers() {
        return this.intercomUsers;
    }

    public String getMcuVersion() {
        return Packet.getString(this.mcuVersion);
    }

    public int getSdCardStatus() {
        return this.sdCardStatus;
    }

    /**
     * Same megabyte scaling as getFreeInMB, applied to total.
     */
    public String getTotalInMB() {
        if (this.total > 0L) {
            return Packet.humanReadableByteCount(this.total * 1000000, true);
        }
        return "0 MB";
    }

    public long getTotal() {
        return this.total;
    }

    /**
     * Applies the static checks to the device's own firmware bytes, not to the server firmware
     * version.
     */
    public boolean isNewFirmware() {
        return isFirmwareNew(this.fw_version);
    }

    public boolean isSupportMultiHD() {
        return isFirmwareSupportMultiHD(this.fw_version);
    }
}
