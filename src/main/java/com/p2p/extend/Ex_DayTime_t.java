package com.p2p.extend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 8-byte date and time of the protocol: year in bytes 0-1 (little-endian), then month (1-12), day,
 * day of week (Calendar.DAY_OF_WEEK, 1 = Sunday), hour, minute and second, one byte each. Whether
 * the fields are UTC or local wall time is told by the message that carries them.
 *
 * An event snapshot reply is this time of the event (UTC) followed by the JPEG image.
 */
public class Ex_DayTime_t {

    public static final String EVENT_DATE_FORMAT = "yyyyMMdd_HHmmss";
    public static final String EVENT_LIST_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String EVENT_LIST_LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String EXPIRY_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private static final int LEN_HEAD = 8;

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public Ex_DayTime_t(byte[] data) {
        year = Packet.byteArrayToShort_Little(data, 0) & 0xFFFF;
        month = data[2] & 0xFF;
        day = data[3] & 0xFF;
        hour = data[5] & 0xFF;
        minute = data[6] & 0xFF;
        second = data[7] & 0xFF;
    }

    public static Calendar getCalendar(boolean utc) {
        return Calendar.getInstance(utc ? TimeZone.getTimeZone("gmt") : TimeZone.getDefault());
    }

    /**
     * The snapshot image that follows the event time, or null when it does not decode.
     */
    public static Bitmap getEvensSnapshot(byte[] data) {
        if (data == null || data.length <= LEN_HEAD) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, LEN_HEAD, data.length - LEN_HEAD);
    }

    public static long getEventTimeInMillis(byte[] data) {
        return new Ex_DayTime_t(data).getTimeInMillis(true);
    }

    public static String getGmtFormatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(EVENT_LIST_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("gmt"));
        return format.format(millis);
    }

    /**
     * The instant of the calendar, which the device requests take as UTC milliseconds.
     */
    public static long getGmtTimeInTimeInMillis(Calendar calendar) {
        return calendar.getTimeInMillis();
    }

    public static String getLocalFormatTime(long millis) {
        return getLocalFormatTime(millis, EVENT_LIST_DATE_FORMAT);
    }

    public static String getLocalFormatTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(millis);
    }

    public static String getSnapshotFileName(byte[] data) {
        return getSnapshotFileName(getEventTimeInMillis(data));
    }

    public static String getSnapshotFileName(long millis) {
        return "snapshot_" + getLocalFormatTime(millis, EVENT_DATE_FORMAT) + ".jpg";
    }

    public static String getVideoFileName(long millis) {
        return "video_" + getLocalFormatTime(millis, EVENT_DATE_FORMAT);
    }

    public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
        byte[] b = new byte[LEN_HEAD];
        System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, b, 0, 2);
        b[2] = (byte) month;
        b[3] = (byte) day;
        b[4] = (byte) wday;
        b[5] = (byte) hour;
        b[6] = (byte) minute;
        b[7] = (byte) second;
        return b;
    }

    /**
     * The UTC fields of the instant.
     */
    public static byte[] parseContent(long millis) {
        Calendar c = getCalendar(true);
        c.setTimeInMillis(millis);
        return parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /**
     * Same layout, the day of week worked out from the date.
     */
    public static byte[] parseContentZenreLin(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = getCalendar(false);
        c.clear();
        c.set(year, month - 1, day);
        return parseContent(year, month, day, c.get(Calendar.DAY_OF_WEEK), hour, minute, second);
    }

    /**
     * Writes the image behind the event time to path.
     */
    public static boolean saveSnapshot(byte[] data, String path) {
        if (data == null || data.length <= LEN_HEAD) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data, LEN_HEAD, data.length - LEN_HEAD);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getFormatDate() {
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    /**
     * utc tells whether the fields are UTC or local wall time.
     */
    public long getTimeInMillis(boolean utc) {
        Calendar c = getCalendar(utc);
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }
}
