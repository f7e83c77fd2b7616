/*
 * Decodes a fixed-size, little-endian binary block of device settings into nested setting objects,
 * and encodes the camera, trigger, alarm and system parts back into bytes with the same layout.
 * setData checks the buffer, then readDeviceSetting walks it section by section. It hands each
 * section's start offset to a reader for that section and advances by the section's length
 * constant. The result is kept in one DeviceSetting field that the getters hand out by array
 * index, so setData must succeed before any getter is called. The static parse methods run the
 * other way: each fills a zeroed array of its section's length at the same offsets the readers
 * use, and leaves the gaps between fields as zero.
 */
package com.p2p.extend;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

//传感器摄像头类设备 扩展参数

public class Ex_IOCTRLZenreLinExtendSettingResp
{
    /**
     * Smallest total buffer length that setData accepts; the remaining-length test against
     * DeviceSetting.length (778) is stricter, so any buffer that passes that test is also at least
     * this long.
     */
    public static final int LEN_HEAD = 439;
    /**
     * Null until the first setData call that passes its checks; a rejected call leaves the
     * previous value in place.
     */
    private DeviceSetting deviceSetting;

    public Ex_IOCTRLZenreLinExtendSettingResp()
    {

    }

    /**
     * The getters return the objects held in deviceSetting itself, so a change made through a
     * returned object is seen by every later getter call. camera[1] is read from bytes 716 to 745
     * of the block.
     */
    public CameraSetting getNightCameraSetting()
    {
        return deviceSetting.camera[1];
    }

    /**
     * camera[0] is read from bytes 686 to 715 of the block, right after the six trigger sections.
     */
    public CameraSetting getDayCameraSetting()
    {
        return deviceSetting.camera[0];
    }

    /**
     * trigger[0], trigger[1] and trigger[2] start at block offsets 386, 436 and 486, each 50 bytes
     * long.
     */
    public TriggerSetting getPirSetting()
    {
        return deviceSetting.trigger[0];
    }

    public TriggerSetting getDoorbellSetting()
    {
        return deviceSetting.trigger[1];
    }

    public TriggerSetting getWakeButtonSetting()
    {
        return deviceSetting.trigger[2];
    }

    public WifiSetting getWifiSetting()
    {
        return deviceSetting.wifi;
    }

    public ModuleSetting getModuleSetting()
    {
        return deviceSetting.module;
    }

    public SystemSetting getSystemSetting()
    {
        return deviceSetting.system;
    }

    /**
     * Has an empty body, so calling it in either branch of setData changes nothing.
     */
    protected void reset()
    {
    }

    // 字转数组
    private static byte[] intToBytes(int value)
    {
        // Little-endian: the lowest byte goes first. For 640 (0x280) the result is 0x80, 0x02,
        // 0x00, 0x00. Callers that copy only the first one or two bytes therefore keep the low 8
        // or 16 bits.
        byte[] src = new byte[4];
        src[0] = (byte) ((value) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[3] = (byte) ((value >> 24) & 0xFF);
        return src;
    }

    // 摄像头对比，亮度，饱和度解析
    public static byte[] parseCameraSetting(CameraSetting daySetting, CameraSetting nightSetting)
    {
        // 60 bytes: the day block at 0 to 29 and the night block at 30 to 59, each laid out as
        // readCameraSetting expects. Bytes 22 to 29 and 52 to 59 are never written and stay zero.
        byte[] data = new byte[CameraSetting.length * 2];
        byte[] buffer;

        //天
        buffer = intToBytes((int) daySetting.contrast);
        // The long is cast to int, which keeps its low 32 bits. A value of 4294967295 read by
        // readUnsignedInt becomes -1 and is written back as FF FF FF FF, the same bytes it came
        // from.
        System.arraycopy(buffer, 0, data, 0, buffer.length);

        buffer = intToBytes((int) daySetting.brightness);
        System.arraycopy(buffer, 0, data, 4, buffer.length);

        buffer = intToBytes((int) daySetting.saturation);
        System.arraycopy(buffer, 0, data, 8, buffer.length);

        buffer = intToBytes(daySetting.bitrate);
        // Only the first two bytes are copied, so bitrate must fit in 0 to 65535. For example, 512
        // is written as 0x00, 0x02 at bytes 12 and 13.
        System.arraycopy(buffer, 0, data, 12, 2);

        buffer = intToBytes(daySetting.framerate);
        // One byte only: a framerate above 255 keeps its low 8 bits, so 300 would be written as
        // 44.
        System.arraycopy(buffer, 0, data, 14, 1);

        data[15] = (byte) (daySetting.flip ? 1 : 0);

        data[16] = (byte) (daySetting.mirror ? 1 : 0);

        buffer = intToBytes(daySetting.frequency);
        System.arraycopy(buffer, 0, data, 17, 1);

        buffer = intToBytes(daySetting.width);
        // Width 640 is written as 0x80, 0x02 at bytes 18 and 19; height follows at 20 and 21.
        System.arraycopy(buffer, 0, data, 18, 2);

        buffer = intToBytes(daySetting.height);
        System.arraycopy(buffer, 0, data, 20, 2);

        //夜
        buffer = intToBytes((int) nightSetting.contrast);
        // The night block begins at offset 30 because each camera block is CameraSetting.length
        // bytes; its field offsets are the day offsets plus 30.
        System.arraycopy(buffer, 0, data, 30, buffer.length);

        buffer = intToBytes((int) nightSetting.brightness);
        System.arraycopy(buffer, 0, data, 34, buffer.length);

        buffer = intToBytes((int) nightSetting.saturation);
        System.arraycopy(buffer, 0, data, 38, buffer.length);

        buffer = intToBytes(nightSetting.bitrate);
        System.arraycopy(buffer, 0, data, 42, 2);

        buffer = intToBytes(nightSetting.framerate);
        System.arraycopy(buffer, 0, data, 44, 1);

        data[45] = (byte) (nightSetting.flip ? 1 : 0);

        data[46] = (byte) (nightSetting.mirror ? 1 : 0);

        buffer = intToBytes(nightSetting.frequency);
        System.arraycopy(buffer, 0, data, 47, 1);

        buffer = intToBytes(nightSetting.width);
        System.arraycopy(buffer, 0, data, 48, 2);

        buffer = intToBytes(nightSetting.height);
        System.arraycopy(buffer, 0, data, 50, 2);

        return data;
    }

    // 触发设置解析
    public static byte[] parseTriggerSetting(TriggerSetting triggerSetting)
    {
        // 50 bytes: fields at 0 to 19, zero gap at 20 to 27, then two alarm blocks of 11 bytes at
        // 28 and 39, matching readTriggerSetting.
        byte[] data = new byte[TriggerSetting.length];
        byte[] buffer;

        Arrays.fill(data, (byte) 0);

        data[0] = (byte) (triggerSetting.enable ? 1 : 0);

        data[1] = (byte) (triggerSetting.enableCapture ? 1 : 0);

        // The byte cast keeps the low 8 bits, so sensitivity, volume, track and the capture and
        // record fields only round-trip for values 0 to 255.
        data[2] = (byte) (triggerSetting.sensitivity);

        data[3] = (byte) (triggerSetting.volume);

        buffer = intToBytes((int) triggerSetting.delayCaptureTime);
        // Written as four bytes at 4 to 7; resetTime follows at 8 to 11.
        System.arraycopy(buffer, 0, data, 4, buffer.length);

        buffer = intToBytes((int) triggerSetting.resetTime);
        System.arraycopy(buffer, 0, data, 8, buffer.length);

        data[12] = (byte) (triggerSetting.lcd ? 1 : 0);

        data[13] = (byte) (triggerSetting.track);

        buffer = intToBytes(triggerSetting.lcdDisplayTime);
        // Two bytes at 14 and 15, so the value must be 0 to 65535 to survive the round trip.
        System.arraycopy(buffer, 0, data, 14, 2);

        data[16] = (byte) (triggerSetting.captureCount);

        data[17] = (byte) (triggerSetting.captureMode);

        data[18] = (byte) (triggerSetting.recordTime);

        data[19] = (byte) (triggerSetting.infrared ? 1 : 0);

        buffer = parseAlarmSetting(triggerSetting.alarm[0]);
        // Both alarm slots must be non-null; the TriggerSetting constructor fills them, and
        // readTriggerSetting replaces them with read objects.
        System.arraycopy(buffer, 0, data, 28, buffer.length);
        buffer = parseAlarmSetting(triggerSetting.alarm[1]);
        // The second alarm block starts at 28 + 11 = 39 and ends at byte 49, the last byte of the
        // trigger section.
        System.arraycopy(buffer, 0, data, 28 + AlarmSetting.length, buffer.length);
        return data;
    }

    // 报警设置解析
    public static byte[] parseAlarmSetting(AlarmSetting alarmSetting)
    {
        // Seven flag bytes at 0 to 6, each written as 1 or 0, followed by four bytes that stay
        // zero, for 11 bytes in all.
        byte[] data = new byte[AlarmSetting.length];
        Arrays.fill(data, (byte) 0);

        data[0] = (byte) (alarmSetting.enable ? 1 : 0);

        data[1] = (byte) (alarmSetting.pir ? 1 : 0);

        data[2] = (byte) (alarmSetting.doorbell ? 1 : 0);

        data[3] = (byte) (alarmSetting.lowBattery ? 1 : 0);

        data[4] = (byte) (alarmSetting.sdError ? 1 : 0);

        data[5] = (byte) (alarmSetting.sdLow ? 1 : 0);

        data[6] = (byte) (alarmSetting.fileDone ? 1 : 0);

        return data;
    }

    // 系统设置解析
    public static byte[] parseSystemSetting(SystemSetting systemSetting)
    {
        byte[] data = new byte[SystemSetting.length];
        Arrays.fill(data, (byte) 0);
        byte[] buffer;

        try
        {
            // The count copied here is the encoded byte length, capped at the field width: did,
            // adminPassword and security 32 bytes, the three versions 8. deviceType (10 bytes) is
            // copied below by char count, so it has to be ASCII and fit. Bytes left over in a
            // field stay zero, which ends the string for readString.
            writeString(data, 0, systemSetting.did, 32);
            writeString(data, 32, systemSetting.adminPassword, 32);
            writeString(data, 64, systemSetting.security, 32);
            // Single byte at offset 96, between security (64 to 95) and hwVer (97 to 104).
            data[96] = (byte) (systemSetting.timeFormat);
            writeString(data, 97, systemSetting.hwVer, 8);
            writeString(data, 105, systemSetting.swVer, 8);
            writeString(data, 113, systemSetting.mcuVer, 8);
        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice. If it were, the string fields after the failing one would stay zero.
            e.printStackTrace();
        }

        // Battery fields are one byte each at 121 and 122; uuid follows at 123 to 126.
        data[121] = (byte) (systemSetting.batteryLevel);
        data[122] = (byte) (systemSetting.batteryValue);

        buffer = intToBytes((int) systemSetting.uuid);
        System.arraycopy(buffer, 0, data, 123, buffer.length);

        data[127] = (byte) (systemSetting.overwrite ? 1 : 0);

        buffer = intToBytes(systemSetting.powerSavingTime);
        // Two bytes at 128 and 129; the SD capacities follow as four bytes each at 130 and 134.
        System.arraycopy(buffer, 0, data, 128, 2);

        buffer = intToBytes((int) systemSetting.sdTotalCapacity);
        System.arraycopy(buffer, 0, data, 130, buffer.length);

        buffer = intToBytes((int) systemSetting.sdFreeCapacity);
        System.arraycopy(buffer, 0, data, 134, buffer.length);

        try
        {
            // deviceType is "" until readSystemSetting fills it in or a caller sets it.
            System.arraycopy(systemSetting.deviceType.getBytes("UTF-8"), 0, data, 138, systemSetting.deviceType.length());
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // One byte at 148, the byte right after the 10-byte deviceType field (138 to 147).
        buffer = intToBytes(systemSetting.customerNmae);
        System.arraycopy(buffer, 0, data, 148, 1);

        // Three LED flags at 149 to 151, in the same order readSystemSetting reads them.
        data[149] = (byte) (systemSetting.led[0] ? 1 : 0);
        data[150] = (byte) (systemSetting.led[1] ? 1 : 0);
        data[151] = (byte) (systemSetting.led[2] ? 1 : 0);

        buffer = intToBytes(systemSetting.powerType);
        // powerType is one byte at 152; bytes 153 to 160 stay zero before the alarm block.
        System.arraycopy(buffer, 0, data, 152, 1);

        buffer = parseAlarmSetting(systemSetting.alarm);
        // The 11-byte alarm block at 161 fills the section up to byte 171, its last byte.
        System.arraycopy(buffer, 0, data, 161, buffer.length);

        return data;
    }

    /**
     * offset is where the settings block starts in data. The block needs 778 bytes from there; a
     * shorter buffer is rejected without any exception.
     */
    public void setData(byte[] data, int offset)
    {
        //回显参数
        Log.d("JswTest", "Get Extend Setting Info ");
        // For example, a 800-byte array with offset 30 leaves 770 bytes, fewer than 778, so it is
        // rejected and deviceSetting keeps its previous value.
        if (null == data || offset < 0 || data.length < LEN_HEAD || data.length - offset < DeviceSetting.length)
        {
            reset();
            return;
        }
        reset();
        // Builds a new DeviceSetting from the bytes and replaces the old one, so objects returned
        // by earlier getter calls are no longer the ones held here.
        deviceSetting = readDeviceSetting(data, offset);
        Log.v("JswTest", "deviceSetting.system.did = " + deviceSetting.system.did);
        // The three password fields are logged as fixed asterisks rather than their decoded
        // values.
        Log.v("JswTest", "deviceSetting.system.adminPassword = ******");
        Log.v("JswTest", "deviceSetting.system.security = " + deviceSetting.system.security);
        Log.v("JswTest", "deviceSetting.system.timeFormat = " + deviceSetting.system.timeFormat);
        Log.v("JswTest", "deviceSetting.system.hwVer = " + deviceSetting.system.hwVer);
        Log.v("JswTest", "deviceSetting.system.swVer = " + deviceSetting.system.swVer);
        Log.v("JswTest", "deviceSetting.system.mcuVer = " + deviceSetting.system.mcuVer);
        Log.v("JswTest", "deviceSetting.system.batteryLevel = " + deviceSetting.system.batteryLevel);
        Log.v("JswTest", "deviceSetting.system.batteryValue = " + deviceSetting.system.batteryValue);
        Log.v("JswTest", "deviceSetting.system.uuid = " + deviceSetting.system.uuid);
        Log.v("JswTest", "deviceSetting.system.alarm.enable = " + deviceSetting.system.alarm.enable);
        Log.v("JswTest", "deviceSetting.system.alarm.pir = " + deviceSetting.system.alarm.pir);
        Log.v("JswTest", "deviceSetting.system.alarm.doorbell = " + deviceSetting.system.alarm.doorbell);
        Log.v("JswTest", "deviceSetting.system.alarm.lowBattery = " + deviceSetting.system.alarm.lowBattery);
        Log.v("JswTest", "deviceSetting.system.alarm.sdError = " + deviceSetting.system.alarm.sdError);
        Log.v("JswTest", "deviceSetting.system.alarm.sdLow = " + deviceSetting.system.alarm.sdLow);
        Log.v("JswTest", "deviceSetting.system.alarm.fileDone = " + deviceSetting.system.alarm.fileDone);

        Log.v("JswTest", "deviceSetting.module.type = " + deviceSetting.module.type);
        Log.v("JswTest", "deviceSetting.module.status = " + deviceSetting.module.status);

        Log.v("JswTest", "deviceSetting.wifi.apSsid = " + deviceSetting.wifi.apSsid);
        Log.v("JswTest", "deviceSetting.wifi.apPassword = ******");
        Log.v("JswTest", "deviceSetting.wifi.ssid = " + deviceSetting.wifi.ssid);
        Log.v("JswTest", "deviceSetting.wifi.password = ******");
        Log.v("JswTest", "deviceSetting.wifi.rssi = " + deviceSetting.wifi.rssi);

        Log.v("JswTest", "deviceSetting.trigger[0].enable = " + deviceSetting.trigger[0].enable);
        Log.v("JswTest", "deviceSetting.trigger[0].enableCapture = " + deviceSetting.trigger[0].enableCapture);
        Log.v("JswTest", "deviceSetting.trigger[0].sensitivity = " + deviceSetting.trigger[0].sensitivity);
        Log.v("JswTest", "deviceSetting.trigger[0].volume = " + deviceSetting.trigger[0].volume);
        Log.v("JswTest", "deviceSetting.trigger[0].delayCaptureTime = " + deviceSetting.trigger[0].delayCaptureTime);
        Log.v("JswTest", "deviceSetting.trigger[0].resetTime = " + deviceSetting.trigger[0].resetTime);
        Log.v("JswTest", "deviceSetting.trigger[0].lcd = " + deviceSetting.trigger[0].lcd);
        Log.v("JswTest", "deviceSetting.trigger[0].track = " + deviceSetting.trigger[0].track);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].enable = " + deviceSetting.trigger[0].alarm[0].enable);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].pir = " + deviceSetting.trigger[0].alarm[0].pir);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].doorbell = " + deviceSetting.trigger[0].alarm[0].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].lowBattery = " + deviceSetting.trigger[0].alarm[0].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].sdError = " + deviceSetting.trigger[0].alarm[0].sdError);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].sdLow = " + deviceSetting.trigger[0].alarm[0].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].fileDone = " + deviceSetting.trigger[0].alarm[0].fileDone);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].enable = " + deviceSetting.trigger[0].alarm[1].enable);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].pir = " + deviceSetting.trigger[0].alarm[1].pir);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].doorbell = " + deviceSetting.trigger[0].alarm[1].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].lowBattery = " + deviceSetting.trigger[0].alarm[1].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].sdError = " + deviceSetting.trigger[0].alarm[1].sdError);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].sdLow = " + deviceSetting.trigger[0].alarm[1].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].fileDone = " + deviceSetting.trigger[0].alarm[1].fileDone);

        Log.v("JswTest", "deviceSetting.trigger[1].enable = " + deviceSetting.trigger[1].enable);
        Log.v("JswTest", "deviceSetting.trigger[1].enableCapture = " + deviceSetting.trigger[1].enableCapture);
        Log.v("JswTest", "deviceSetting.trigger[1].sensitivity = " + deviceSetting.trigger[1].sensitivity);
        Log.v("JswTest", "deviceSetting.trigger[1].volume = " + deviceSetting.trigger[1].volume);
        Log.v("JswTest", "deviceSetting.trigger[1].delayCaptureTime = " + deviceSetting.trigger[1].delayCaptureTime);
        Log.v("JswTest", "deviceSetting.trigger[1].resetTime = " + deviceSetting.trigger[1].resetTime);
        Log.v("JswTest", "deviceSetting.trigger[1].lcd = " + deviceSetting.trigger[1].lcd);
        Log.v("JswTest", "deviceSetting.trigger[1].track = " + deviceSetting.trigger[1].track);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].enable = " + deviceSetting.trigger[1].alarm[0].enable);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].pir = " + deviceSetting.trigger[1].alarm[0].pir);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].doorbell = " + deviceSetting.trigger[1].alarm[0].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].lowBattery = " + deviceSetting.trigger[1].alarm[0].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].sdError = " + deviceSetting.trigger[1].alarm[0].sdError);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].sdLow = " + deviceSetting.trigger[1].alarm[0].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].fileDone = " + deviceSetting.trigger[1].alarm[0].fileDone);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].enable = " + deviceSetting.trigger[1].alarm[1].enable);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].pir = " + deviceSetting.trigger[1].alarm[1].pir);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].doorbell = " + deviceSetting.trigger[1].alarm[1].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].lowBattery = " + deviceSetting.trigger[1].alarm[1].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].sdError = " + deviceSetting.trigger[1].alarm[1].sdError);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].sdLow = " + deviceSetting.trigger[1].alarm[1].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].fileDone = " + deviceSetting.trigger[1].alarm[1].fileDone);

        Log.v("JswTest", "deviceSetting.trigger[2].enable = " + deviceSetting.trigger[2].enable);
        Log.v("JswTest", "deviceSetting.trigger[2].enableCapture = " + deviceSetting.trigger[2].enableCapture);
        Log.v("JswTest", "deviceSetting.trigger[2].sensitivity = " + deviceSetting.trigger[2].sensitivity);
        Log.v("JswTest", "deviceSetting.trigger[2].volume = " + deviceSetting.trigger[2].volume);
        Log.v("JswTest", "deviceSetting.trigger[2].delayCaptureTime = " + deviceSetting.trigger[2].delayCaptureTime);
        Log.v("JswTest", "deviceSetting.trigger[2].resetTime = " + deviceSetting.trigger[2].resetTime);
        Log.v("JswTest", "deviceSetting.trigger[2].lcd = " + deviceSetting.trigger[2].lcd);
        Log.v("JswTest", "deviceSetting.trigger[2].track = " + deviceSetting.trigger[2].track);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].enable = " + deviceSetting.trigger[2].alarm[0].enable);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].pir = " + deviceSetting.trigger[2].alarm[0].pir);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].doorbell = " + deviceSetting.trigger[2].alarm[0].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].lowBattery = " + deviceSetting.trigger[2].alarm[0].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].sdError = " + deviceSetting.trigger[2].alarm[0].sdError);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].sdLow = " + deviceSetting.trigger[2].alarm[0].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].fileDone = " + deviceSetting.trigger[2].alarm[0].fileDone);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].enable = " + deviceSetting.trigger[2].alarm[1].enable);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].pir = " + deviceSetting.trigger[2].alarm[1].pir);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].doorbell = " + deviceSetting.trigger[2].alarm[1].doorbell);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].lowBattery = " + deviceSetting.trigger[2].alarm[1].lowBattery);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].sdError = " + deviceSetting.trigger[2].alarm[1].sdError);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].sdLow = " + deviceSetting.trigger[2].alarm[1].sdLow);
        Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].fileDone = " + deviceSetting.trigger[2].alarm[1].fileDone);

        Log.v("JswTest", "deviceSetting.camera[0].contrast = " + deviceSetting.camera[0].contrast);
        Log.v("JswTest", "deviceSetting.camera[0].brightness = " + deviceSetting.camera[0].brightness);
        Log.v("JswTest", "deviceSetting.camera[0].saturation = " + deviceSetting.camera[0].saturation);

        Log.v("JswTest", "deviceSetting.camera[1].contrast = " + deviceSetting.camera[1].contrast);
        Log.v("JswTest", "deviceSetting.camera[1].brightness = " + deviceSetting.camera[1].brightness);
        Log.v("JswTest", "deviceSetting.camera[1].saturation = " + deviceSetting.camera[1].saturation);
        Log.v("JswTest", "deviceSetting.crc = " + deviceSetting.crc);

        // Logs the whole array length, which can exceed the 778 bytes that were read when offset
        // is not zero or the buffer has trailing data.
        Log.v("JswTest", "total size = " + data.length);

    }

    // 读整数
    private int readInt(byte[] buffer, int pos)
    {
        // Assembles four bytes little-endian and keeps the sign. Bytes C4 FF FF FF give
        // 0xFFFFFFC4, which is -60.
        return (buffer[pos + 3] & 0xFF) << 24 | (buffer[pos + 2] & 0xFF) << 16 | (buffer[pos + 1] & 0xFF) << 8 | buffer[pos] & 0xFF;
    }

    // 读无符号整数
    private long readUnsignedInt(byte[] buffer, int pos)
    {
        // Masking with 0xFFFFFFFFL widens to long without sign extension, so FF FF FF FF gives
        // 4294967295 instead of -1.
        return readInt(buffer, pos) & 0xFFFFFFFFL;
    }

    // 读无符号短整型
    private int readUnsignedShort(byte[] buffer, int pos)
    {
        // Bytes 0x80, 0x02 give 0x0280, which is 640; the result is always 0 to 65535.
        return ((buffer[pos + 1] & 0xFF) << 8 | buffer[pos] & 0xFF);
    }

    // 读无符号字节
    private int readUnsignedByte(byte[] buffer, int pos)
    {
        // The 0xFF mask turns a signed byte such as -1 into 255.
        return buffer[pos] & 0xFF;
    }

    // 读bool
    private boolean readBoolean(byte[] buffer, int pos)
    {
        // Any non-zero byte, such as 2, counts as true, while the encoders only ever write 1 or 0.
        return ((buffer[pos] & 0xFF) != 0);
    }

    // 写字符串: the UTF-8 bytes, cut to the field width
    private static void writeString(byte[] data, int pos, String value, int len) throws UnsupportedEncodingException
    {
        // The caller's array must already be zeroed beyond the copied bytes, because a shorter
        // string leaves the rest of the field untouched.
        byte[] bytes = value.getBytes("UTF-8");
        System.arraycopy(bytes, 0, data, pos, Math.min(bytes.length, len));
    }

    // 读字符串
    private String readString(byte[] buffer, int pos, int len)
    {
        // Counts bytes up to the first zero or up to len, whichever comes first. A full field with
        // no zero yields all len bytes.
        int i = 0;
        while (i < len && buffer[pos + i] != 0)
        {
            i++;
        }
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(buffer, pos, i);
    }

    // 读触发设置
    private TriggerSetting readTriggerSetting(byte[] buffer, int index)
    {
        // Offsets within the 50-byte section: flags and bytes at 0 to 3, two unsigned ints at 4
        // and 8, lcd at 12, track at 13, a short at 14, single bytes at 16 to 19, and alarms at 28
        // and 39.
        TriggerSetting triSetting = new TriggerSetting();

        int pos = index;
        triSetting.enable = readBoolean(buffer, pos);

        pos++;
        triSetting.enableCapture = readBoolean(buffer, pos);

        pos++;
        triSetting.sensitivity = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.volume = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.delayCaptureTime = readUnsignedInt(buffer, pos);

        pos += 4;
        triSetting.resetTime = readUnsignedInt(buffer, pos);

        pos += 4;
        triSetting.lcd = readBoolean(buffer, pos);

        pos++;
        triSetting.track = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.lcdDisplayTime = readUnsignedShort(buffer, pos);

        pos += 2;
        triSetting.captureCount = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.captureMode = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.recordTime = readUnsignedByte(buffer, pos);

        pos++;
        triSetting.infrared = readBoolean(buffer, pos);

        // infrared sits at 19, and adding 9 skips the unused bytes 20 to 27 to reach the first
        // alarm block at 28.
        pos += 9;
        triSetting.alarm[0] = readAlarmSetting(buffer, pos);

        pos += AlarmSetting.length;
        triSetting.alarm[1] = readAlarmSetting(buffer, pos);

        return triSetting;
    }

    // 读摄像头设置
    private CameraSetting readCameraSetting(byte[] buffer, int index)
    {
        CameraSetting cameraSetting = new CameraSetting();

        int pos = index;
        // Three unsigned ints at 0, 4 and 8, bitrate as a short at 12, single bytes at 14 to 17,
        // and width and height as shorts at 18 and 20. Bytes 22 to 29 are not read.
        cameraSetting.contrast = readUnsignedInt(buffer, pos);

        pos += 4;
        cameraSetting.brightness = readUnsignedInt(buffer, pos);

        pos += 4;
        cameraSetting.saturation = readUnsignedInt(buffer, pos);

        pos += 4;
        cameraSetting.bitrate = readUnsignedShort(buffer, pos);

        pos += 2;
        cameraSetting.framerate = readUnsignedByte(buffer, pos);

        pos++;
        cameraSetting.flip = readBoolean(buffer, pos);

        pos++;
        cameraSetting.mirror = readBoolean(buffer, pos);

        pos++;
        cameraSetting.frequency = readUnsignedByte(buffer, pos);

        pos++;
        cameraSetting.width = readUnsignedShort(buffer, pos);

        pos += 2;
        cameraSetting.height = readUnsignedShort(buffer, pos);

        return cameraSetting;

    }

    // 读报警设置
    private AlarmSetting readAlarmSetting(byte[] buffer, int index)
    {
        // Reads only the first seven bytes; bytes 7 to 10 of the 11-byte section are skipped by
        // the caller's advance of AlarmSetting.length.
        int pos = index;
        AlarmSetting alarmSetting = new AlarmSetting();
        alarmSetting.enable = readBoolean(buffer, pos);

        pos++;
        alarmSetting.pir = readBoolean(buffer, pos);

        pos++;
        alarmSetting.doorbell = readBoolean(buffer, pos);

        pos++;
        alarmSetting.lowBattery = readBoolean(buffer, pos);

        pos++;
        alarmSetting.sdError = readBoolean(buffer, pos);

        pos++;
        alarmSetting.sdLow = readBoolean(buffer, pos);

        pos++;
        alarmSetting.fileDone = readBoolean(buffer, pos);

        return alarmSetting;
    }

    // 读模块设置
    private ModuleSetting readModuleSetting(byte[] buffer, int index)
    {

        // Only bytes 0 and 1 of the 10-byte section carry values.
        int pos = index;
        ModuleSetting moduleSetting = new ModuleSetting();
        moduleSetting.type = readUnsignedByte(buffer, pos);

        pos++;
        moduleSetting.status = readUnsignedByte(buffer, pos);

        return moduleSetting;
    }

    // 读wifi设置
    private WifiSetting readWifiSetting(byte[] buffer, int index)
    {
        int pos = index;
        WifiSetting wifiSetting = new WifiSetting();
        // Field widths are 32, 64, 32 and 64 bytes, so rssi sits at 192 and bytes 196 to 203 are
        // not read.
        wifiSetting.apSsid = readString(buffer, pos, 32);

        pos += 32;
        wifiSetting.apPassword = readString(buffer, pos, 64);

        pos += 64;
        wifiSetting.ssid = readString(buffer, pos, 32);

        pos += 32;
        wifiSetting.password = readString(buffer, pos, 64);

        pos += 64;
        // Read signed, so bytes C4 FF FF FF come back as -60 rather than a large positive number.
        wifiSetting.rssi = readInt(buffer, pos);

        return wifiSetting;
    }

    // 读系统设置
    private SystemSetting readSystemSetting(byte[] buffer, int index)
    {
        // Walks the same offsets that parseSystemSetting writes: strings at 0, 32 and 64,
        // timeFormat at 96, versions at 97, 105 and 113, and so on up to the alarm block at 161.
        int pos = index;
        SystemSetting systemSetting = new SystemSetting();
        systemSetting.did = readString(buffer, pos, 32);

        pos += 32;
        systemSetting.adminPassword = readString(buffer, pos, 32);

        pos += 32;
        systemSetting.security = readString(buffer, pos, 32);

        pos += 32;
        systemSetting.timeFormat = readUnsignedByte(buffer, pos);

        pos++;
        systemSetting.hwVer = readString(buffer, pos, 8);

        pos += 8;
        systemSetting.swVer = readString(buffer, pos, 8);

        pos += 8;
        systemSetting.mcuVer = readString(buffer, pos, 8);

        pos += 8;
        systemSetting.batteryLevel = readUnsignedByte(buffer, pos);

        pos++;
        systemSetting.batteryValue = readUnsignedByte(buffer, pos);

        pos++;
        systemSetting.uuid = readUnsignedInt(buffer, pos);

        pos += 4;
        systemSetting.overwrite = readBoolean(buffer, pos);

        pos++;
        systemSetting.powerSavingTime = readUnsignedShort(buffer, pos);

        pos += 2;
        systemSetting.sdTotalCapacity = readUnsignedInt(buffer, pos);

        pos += 4;
        systemSetting.sdFreeCapacity = readUnsignedInt(buffer, pos);

        pos += 4;
        // A 10-byte field at 138 to 147; a name that fills all 10 bytes has no terminating zero
        // and is read to the field end.
        systemSetting.deviceType = readString(buffer, pos, 10);

        pos += 10;
        systemSetting.customerNmae = readUnsignedByte(buffer, pos);

        pos++;
        systemSetting.led[0] = readBoolean(buffer, pos);
        pos++;
        systemSetting.led[1] = readBoolean(buffer, pos);
        pos++;
        systemSetting.led[2] = readBoolean(buffer, pos);

        pos++;
        systemSetting.powerType = readUnsignedByte(buffer, pos);

        // powerType is at 152, so 1 + 8 skips it and bytes 153 to 160 to land on 161.
        pos += 1 + 8;
        systemSetting.alarm = readAlarmSetting(buffer, pos);

        return systemSetting;
    }

    // 读设备设置
    private DeviceSetting readDeviceSetting(byte[] buffer, int index)
    {
        // Section offsets: system 0, module 172, wifi 182, six triggers from 386 in steps of 50,
        // three cameras from 686 in steps of 30, and crc at 776. The total is 778 bytes, which is
        // DeviceSetting.length.
        int pos = index;
        DeviceSetting deviceSetting = new DeviceSetting();
        deviceSetting.system = readSystemSetting(buffer, pos);

        pos += SystemSetting.length;
        deviceSetting.module = readModuleSetting(buffer, pos);

        pos += ModuleSetting.length;
        deviceSetting.wifi = readWifiSetting(buffer, pos);

        pos += WifiSetting.length;
        deviceSetting.trigger[0] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        deviceSetting.trigger[1] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        deviceSetting.trigger[2] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        // Slots 3 to 5 are filled only here; a DeviceSetting made by its constructor leaves them
        // null.
        deviceSetting.trigger[3] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        deviceSetting.trigger[4] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        deviceSetting.trigger[5] = readTriggerSetting(buffer, pos);

        pos += TriggerSetting.length;
        deviceSetting.camera[0] = readCameraSetting(buffer, pos);

        pos += CameraSetting.length;
        deviceSetting.camera[1] = readCameraSetting(buffer, pos);

        pos += CameraSetting.length;
        // camera[2] is filled only here, since the constructor creates camera[0] and camera[1].
        deviceSetting.camera[2] = readCameraSetting(buffer, pos);

        pos += CameraSetting.length;

        // The last two bytes of the block, 776 and 777, read as an unsigned short.
        deviceSetting.crc = readUnsignedShort(buffer, pos);
        return deviceSetting;
    }

    /**
     * One 11-byte block of seven on/off flags. It appears twice inside each trigger section and
     * once at the end of the system section.
     */
    public static class AlarmSetting
    {
        /**
         * 7 flag bytes plus 4 bytes that neither the reader nor the encoder uses.
         */
        public static final int length = 11;

        public int[] Reserved = new int[4];

        public boolean enable = false;

        public boolean pir = false;

        public boolean doorbell = false;

        public boolean lowBattery = false;

        public boolean sdError = false;

        public boolean sdLow = false;
        public boolean fileDone = false;
    }

    /**
     * Decoded and encoded with the same 50-byte layout by readTriggerSetting and
     * parseTriggerSetting.
     */
    public static class TriggerSetting
    {
        /**
         * 20 field bytes plus an 8-byte gap plus two 11-byte alarm blocks: 20 + 8 + 22 = 50.
         */
        public static final int length = 50;
        public int[] Reserved = new int[8];
        public boolean enable = false;
        public boolean enableCapture = false;
        /**
         * These defaults hold only for objects that are built directly; readTriggerSetting
         * overwrites every field listed here.
         */
        public int sensitivity = 1;
        public int volume = 0;
        public long delayCaptureTime = 0;
        public long resetTime = 0;
        public boolean lcd = true;
        public int track;
        public int lcdDisplayTime;
        public int captureCount;
        public int captureMode;
        public int recordTime;
        public boolean infrared;

        /**
         * Always two entries, which parseTriggerSetting writes at offsets 28 and 39.
         */
        public AlarmSetting[] alarm = new AlarmSetting[2];

        public TriggerSetting()
        {
            alarm[0] = new AlarmSetting();
            alarm[1] = new AlarmSetting();
        }

        /**
         * alarm[0], the block at section offset 28; getModuleAlarm returns the one at 39.
         */
        public AlarmSetting getPushAlarm()
        {
            return alarm[0];
        }

        public AlarmSetting getModuleAlarm()
        {
            return alarm[1];
        }


    }

    /**
     * One 30-byte camera block; readDeviceSetting reads three of them back to back.
     */
    public static class CameraSetting
    {
        /**
         * 22 field bytes plus 8 bytes that are not read or written.
         */
        public static final int length = 30;

        public int[] reserved = new int[8];
        public long contrast = 0;
        public long brightness = 0;
        public long saturation = 0;
        /**
         * Defaults for new objects only; readCameraSetting replaces all of them. Bitrate, width
         * and height must stay within 0 to 65535 because they are encoded as two bytes.
         */
        public int bitrate = 512;
        public int framerate = 10;
        public boolean flip = false;
        public boolean mirror = false;
        public int frequency = 2;
        public int width = 640;
        public int height = 352;

    }

    /**
     * Holds one whole decoded block: system, module, wifi, six triggers, three cameras and a
     * checksum field.
     */
    public static class DeviceSetting
    {
        /**
         * 172 + 10 + 204 + 50 × 6 + 30 × 3 + 2 = 778 bytes, the minimum remaining length setData
         * requires after offset.
         */
        public static final int length = SystemSetting.length + ModuleSetting.length + WifiSetting.length + TriggerSetting.length * 6 + CameraSetting.length * 3 + 2;

        public TriggerSetting[] trigger = new TriggerSetting[6];
        public CameraSetting[] camera = new CameraSetting[3];
        public SystemSetting system = new SystemSetting();
        public ModuleSetting module = new ModuleSetting();
        public WifiSetting wifi = new WifiSetting();
        public int crc = 0;

        /**
         * Only trigger[0] to trigger[2] and camera[0] to camera[1] are created here;
         * readDeviceSetting fills every slot.
         */
        public DeviceSetting()
        {
            trigger[0] = new TriggerSetting();
            trigger[1] = new TriggerSetting();
            trigger[2] = new TriggerSetting();

            camera[0] = new CameraSetting();
            camera[1] = new CameraSetting();

        }
    }

    /**
     * Two one-byte values, type and status, at the start of a 10-byte section.
     */
    public static class ModuleSetting
    {
        /**
         * 2 value bytes plus 8 bytes that are not read.
         */
        public static final int length = 10;
        public int[] Reserved = new int[8];
        public int type = 0;
        public int status = 0;
    }

    /**
     * Four zero-terminated strings and a signed rssi int, decoded by readWifiSetting.
     */
    public static class WifiSetting
    {
        /**
         * 32 + 64 + 32 + 64 + 4 + 8 = 204 bytes.
         */
        public static final int length = 204;
        public int[] Reserved = new int[8];
        public String apSsid = "";
        public String apPassword = "";
        public String ssid = "";
        public String password = "";
        /**
         * Signed, unlike the other ints in this file, because readWifiSetting uses readInt.
         */
        public int rssi = 0;

    }

    /**
     * The first section of the block, encoded by parseSystemSetting and decoded by
     * readSystemSetting at the same offsets.
     */
    public static class SystemSetting
    {
        /**
         * 161 bytes of fields and gap, plus the 11-byte alarm block: 172.
         */
        public static final int length = 172;

        public int[] Reserved = new int[8];
        public String did = "";
        public String adminPassword = "";
        public String security = "";
        public int timeFormat = 0;
        public String hwVer = "";
        public String swVer = "";
        public String mcuVer = "";
        public int batteryLevel = 0;
        public int batteryValue = 0;

        /**
         * A long, so the full unsigned 32-bit value from readUnsignedInt fits; parseSystemSetting
         * writes its low 32 bits.
         */
        public long uuid = 0;

        public AlarmSetting alarm = new AlarmSetting();
        public boolean overwrite;
        public int powerSavingTime;
        public long sdTotalCapacity;
        public long sdFreeCapacity;
        public String deviceType = "";
        public int customerNmae;

        /**
         * Three entries stored as bytes 149, 150 and 151.
         */
        public boolean[] led = new boolean[3];
        public int powerType;

        //硬件版本号各字符以点分隔
        public String getHardwardVersion()
        {
            // Places a dot between every pair of characters, so hwVer "123" gives "1.2.3" and an
            // empty hwVer gives "".
            return joinWithDots(hwVer.toCharArray());
        }

        /**
         * Adds a dot before every character except the first, so one character stays as it is and
         * an empty array gives "".
         */
        private String joinWithDots(char[] strings)
        {
            String dest = "";
            for (int i = 0; i < strings.length; i++)
            {
                if (i == 0)
                {
                    dest = dest + strings[i];
                } else
                {
                    dest = dest + "." + strings[i];
                }
            }
            return dest;
        }

    }
}
