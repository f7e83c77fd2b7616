package com.p2p.extend;

/**
 * Battery report of a hub's camera (IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_INFO), 16 bytes, laid out
 * like a battery history record: channel in byte 0, charge state in byte 1 (1 = charging),
 * capacity in percent in bytes 2-3 and the UTC time in seconds in bytes 4-7 (little-endian),
 * bytes 8-15 reserved.
 */
public class Ex_IOCTRLRemoteCameraBatteryResp {

    /**
     * At or below this capacity a camera that is not charging is low, as the battery view shows it.
     */
    private static final int LOW_BATTERY_LEVEL = 15;

    private final Ex_IOCTRLRemoteCameraBatteryHistory.BatteryHistory battery;

    public Ex_IOCTRLRemoteCameraBatteryResp(byte[] data) {
        battery = new Ex_IOCTRLRemoteCameraBatteryHistory.BatteryHistory().setData(data, 0);
    }

    public int getCapacity() {
        return battery.getCapacity();
    }

    public int getChannel() {
        return battery.getChannel();
    }

    public int getChargeState() {
        return battery.getChargeState();
    }

    public boolean isCharging() {
        return battery.isCharging();
    }

    /**
     * Only a report for that channel can tell it is low.
     */
    public boolean isLowBattery(int channel) {
        return channel == getChannel() && !isCharging() && getCapacity() <= LOW_BATTERY_LEVEL;
    }
}
