package com.p2p.extend;

/**
 * A lighting on/off schedule, 4 bytes: enable (1 = on), hour, minute and the repeat weekdays (one
 * bit per day).
 */
public class Ex_schedule {

    public int enable = 0;
    public int hour = 0;
    public int min = 0;
    public int repeat_weekday = 0;

    public byte[] getBytes() {
        return new byte[]{(byte) enable, (byte) hour, (byte) min, (byte) repeat_weekday};
    }

    public void setSchedule(boolean enable, int hour, int min, int repeat_weekday) {
        this.enable = enable ? 1 : 0;
        this.hour = hour;
        this.min = min;
        this.repeat_weekday = repeat_weekday;
    }
}
