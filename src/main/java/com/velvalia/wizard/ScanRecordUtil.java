package com.velvalia.wizard;

/**
 * BLE advertisement records: a list of AD structures, each [length][type][length - 1 data bytes],
 * ended by a zero length or the end of the record.
 */
public class ScanRecordUtil {
    private static final int TYPE_SERVICE_DATA_16BIT = 0x16;

    /**
     * The used part of a raw scan record, without the zero padding after its last structure; null
     * for null.
     */
    public static byte[] ParseRecord(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int end = 0;
        while (end < scanRecord.length && (scanRecord[end] & 0xff) != 0) {
            int next = end + 1 + (scanRecord[end] & 0xff);
            if (next > scanRecord.length) {
                break;
            }
            end = next;
        }
        byte[] record = new byte[end];
        System.arraycopy(scanRecord, 0, record, 0, end);
        return record;
    }

    /**
     * The 16-bit service data structure: its UUID (little endian, so 0x110C reads 0C 11) and the
     * data after it; null when the record has none.
     */
    public static byte[] getServiceUUID(byte[] record) {
        if (record == null) {
            return null;
        }
        int i = 0;
        while (i + 1 < record.length) {
            int length = record[i] & 0xff;
            if (length == 0 || i + 1 + length > record.length) {
                break;
            }
            if ((record[i + 1] & 0xff) == TYPE_SERVICE_DATA_16BIT) {
                byte[] data = new byte[length - 1];
                System.arraycopy(record, i + 2, data, 0, length - 1);
                return data;
            }
            i += 1 + length;
        }
        return null;
    }

    /**
     * Upper-case hex, two digits a byte; null for null or empty.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
