/*
 * Static helpers for the byte layouts the message classes use. They convert between byte arrays
 * and short, int and long values in little-endian (least significant byte first) and big-endian
 * order, read zero-terminated UTF-8 strings, and make hex dumps, dotted four-byte text and
 * human-readable sizes. No state is kept; each call reads its arguments or builds a new array. The
 * readers taking an offset expect enough bytes after it.
 */
package com.p2p.extend;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Packet {
    /**
     * The byte at offset is the low half, so {0x34, 0x12} gives 0x1234.
     */
    static short byteArrayToShort_Little(byte[] data, int offset) {
        byte low = data[offset];
        byte high = data[offset + 1];
        return (short) (low & 255 | (high & 255) << 8);
    }

    private static String byteArrayToIpString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append(data[0] & 255).append(".");
        sb.append(data[1] & 255).append(".");
        sb.append(data[2] & 255).append(".");
        sb.append(data[3] & 255);
        return sb.toString();
    }

    public static byte[] byteArrayCopy(byte[] data, int srcPos, int len) {
        return byteArrayCopy(data, srcPos, 0, len);
    }

    /**
     * Prints length bytes starting at offset as uppercase hex pairs, each followed by a space, so
     * {0x0A, 0xF0} gives "0A F0 "; the capacity cap only sizes the builder.
     */
    public static String byteArrayToHex(byte[] data, int offset, int length) {
        if (data == null) {
            return null;
        } else {
            int capacity = data.length;
            if (capacity > length) {
                capacity = length;
            }

            StringBuilder sb = new StringBuilder(capacity * 2);

            int end;
            for (end = length + offset; offset < end; ++offset) {
                sb.append("0123456789ABCDEF".charAt((data[offset] & 240) >> 4));
                sb.append("0123456789ABCDEF".charAt(data[offset] & 15));
                sb.append(" ");
            }

            return sb.toString();
        }
    }

    /**
     * Only lengths 1, 2 and 4 are decoded, most significant byte first, so {0x12, 0x34} gives
     * 0x1234; any other length returns 0.
     */
    public static int byteArrayToInt_Big(byte[] data) {
        if (data.length == 1) {
            return data[0] & 255;
        } else {
            if (data.length == 2) {
                byte first = data[0];
                byte second = data[1];
                return (first & 255) << 8 | second & 255;
            } else {
                if (data.length == 4) {
                    byte first = data[0];
                    byte second = data[1];
                    byte third = data[2];
                    byte fourth = data[3];
                    return (first & 255) << 24 | (second & 255) << 16 | (third & 255) << 8 | fourth & 255;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Reads four bytes from index, least significant first: {0x78, 0x56, 0x34, 0x12} gives
     * 0x12345678.
     */
    public static int byteArrayToInt_Little(byte[] data, int index) {
        byte first = data[index];
        byte second = data[index + 1];
        byte third = data[index + 2];
        byte fourth = data[index + 3];
        return first & 255 | (second & 255) << 8 | (third & 255) << 16 | (fourth & 255) << 24;
    }

    /**
     * Each byte is widened to long before shifting so that shifts of 32 and more keep their bits;
     * an int shift would wrap its distance modulo 32.
     */
    public static long byteArrayToLong_Little(byte[] arr, int bytenum) {
        return (long) (arr[bytenum] & 255) | (long) (arr[bytenum + 1] & 255) << 8 | (long) (arr[bytenum + 2] & 255) << 16 | (long) (arr[bytenum + 3] & 255) << 24 | (long) (arr[bytenum + 4] & 255) << 32 | (long) (arr[bytenum + 5] & 255) << 40 | (long) (arr[bytenum + 6] & 255) << 48 | (long) (arr[bytenum + 7] & 255) << 56;
    }

    public static short byteArrayToShort_Big(byte[] data, int index) {
        byte high = data[index];
        byte low = data[index + 1];
        return (short) ((high & 255) << 8 | low & 255);
    }

    /**
     * Copies at most the bytes left after position, then stops at the first zero byte, so {'A',
     * 'B', 0, 'C'} yields "AB"; with no zero byte every copied byte is decoded.
     */
    public static String byteArrayToString(byte[] data, int position, int length) {
        int count = Math.min(data.length - position, length);
        byte[] bytes = new byte[count];
        System.arraycopy(data, position, bytes, 0, count);

        // length up to the first NUL terminator
        int end;
        for (end = 0; end < count && bytes[end] != 0; ++end) {
        }

        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    static String byteArrayToIpAddressString(byte[] data) {
        return byteArrayToIpString(data);
    }

    /**
     * Uppercase hex without padding or fixed width: 255 gives "0xFF".
     */
    public static String getHex(int data) {
        StringBuilder sb = new StringBuilder();
        sb.append("0x").append(Integer.toString(data, 16).toUpperCase());
        return sb.toString();
    }

    public static String getString(byte[] data) {
        return byteArrayToString(data, 0, data.length);
    }

    public static String getVersion_Little(int data) {
        return byteArrayToIpString(intToByteArray_Little(data));
    }

    public static String getVersion_big(int data) {
        return byteArrayToIpString(intToByteArray_Big(data));
    }

    /**
     * The exponent is the floor of the logarithm in the chosen base and indexes the prefix letters
     * at exponent minus one. Example: 1536 with binary units gives exponent 1, prefix "Ki" and
     * "1.5 KiB". Locale.US keeps the decimal separator a period.
     */
    public static String humanReadableByteCount(long bytes, boolean useSi) {
        int unit = useSi ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        } else {
            int exponent = (int) (Math.log((double) bytes) / Math.log((double) unit));
            StringBuilder str = new StringBuilder();
            str = str.append(useSi ? "kMGTPE" : "KMGTPE");
            String unitStr = str.charAt(exponent - 1) + (useSi ? "" : "i");
            return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exponent), unitStr);
        }
    }

    /**
     * Each int takes four little-endian bytes at consecutive offsets, so {1, 2} gives {1, 0, 0, 0,
     * 2, 0, 0, 0}.
     */
    public static byte[] integersToBytes(int[] data) {
        int count = data.length;
        byte[] arr = new byte[count * 4];
        int offset = 0;

        for (int i : data) {
            byte[] intBytes = intToByteArray_Little(i);
            System.arraycopy(intBytes, 0, arr, offset, intBytes.length);
            offset += 4;
        }
        return arr;
    }

    /**
     * The returned array has length len, and the copy is placed at targetpos inside it, so slots
     * before targetpos stay zero.
     */
    public static byte[] byteArrayCopy(byte[] src, int srcPos, int targetpos, int len) {
        byte[] arr = new byte[len];
        System.arraycopy(src, srcPos, arr, targetpos, len);
        return arr;
    }

    /**
     * Same length rule as byteArrayToInt_Big but least significant byte first: {0x34, 0x12} gives
     * 0x1234, and any other length gives 0.
     */
    public static int byteArrayToInt_Little(byte[] data) {
        if (data.length == 1) {
            return data[0] & 255;
        } else {
            if (data.length == 2) {
                byte first = data[0];
                byte second = data[1];
                return (first & 255) | (second & 255) << 8;
            } else {
                if (data.length == 4) {
                    byte first = data[0];
                    byte second = data[1];
                    byte third = data[2];
                    byte fourth = data[3];
                    return first & 255 | (second & 255) << 8 | (third & 255) << 16 | (fourth & 255) << 24;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Stops after length bytes or at the array end, whichever comes first; the count is checked
     * after each append, so a non-empty array prints at least one byte even when length is 0.
     */
    public static String byteArrayToHex(byte[] data, int length) {
        if (data == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(data.length * 2);
            int count = 0;

            for (byte value : data) {
                sb.append("0123456789ABCDEF".charAt((value & 240) >> 4));
                sb.append("0123456789ABCDEF".charAt(value & 15));
                sb.append(" ");
                ++count;
                if (count >= length) {
                    break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Unlike the other overloads this prints lowercase hex through String.format, and a negative
     * byte still gives two digits, so -1 becomes "ff ".
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            int length = bytes.length;

            for (int i = 0; i < length; ++i) {
                byte value = bytes[i];
                sb.append(String.format("%02x", value));
                sb.append(" ");
            }
            return sb.toString();
        }
    }

    /**
     * Most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}; each cast keeps only the
     * low eight bits of the shifted value.
     */
    public static byte[] intToByteArray_Big(int data) {
        return new byte[]{(byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) data};
    }

    /**
     * Least significant byte first, so 0x01020304 becomes {4, 3, 2, 1}, the inverse of the
     * one-argument byteArrayToInt_Little.
     */
    public static byte[] intToByteArray_Little(int data) {
        return new byte[]{(byte) data, (byte) (data >>> 8), (byte) (data >>> 16), (byte) (data >>> 24)};
    }

    /**
     * Eight bytes, least significant first, the inverse of byteArrayToLong_Little.
     */
    public static byte[] longToByteArray_Little(long data) {
        return new byte[]{(byte) ((int) data), (byte) ((int) (data >>> 8)), (byte) ((int) (data >>> 16)), (byte) ((int) (data >>> 24)), (byte) ((int) (data >>> 32)), (byte) ((int) (data >>> 40)), (byte) ((int) (data >>> 48)), (byte) ((int) (data >>> 56))};
    }

    /**
     * The short is widened to int before the shift, and the byte cast still leaves its high byte,
     * so (short) 0xFF00 gives {0xFF, 0x00}.
     */
    public static byte[] shortToByteArray_Big(short data) {
        return new byte[]{(byte) (data >>> 8), (byte) data};
    }

    public static byte[] shortToByteArray_Little(short data) {
        return new byte[]{(byte) data, (byte) (data >>> 8)};
    }
}
