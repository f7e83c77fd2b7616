/*
 * Stands in for the native sound-wave pairing library's DataDecoder: reads the texts that
 * DataEncoder makes (a type digit, then hex fields separated by commas; 0 = MAC and password,
 * 1 = SSID and password, 3 = a string). Text fields are UTF-8. The int argument is the
 * recognizer's result code, which its caller has already checked.
 */
package voice.decoder;

import java.nio.charset.StandardCharsets;

import voice.SSIDWiFiInfo;
import voice.WiFiInfo;

public class DataDecoder {

    /** The type digit, or -1 when the data starts with none. */
    public static int decodeInfoType(byte[] data) {
        return data.length > 0 ? Character.digit(data[0], 10) : -1;
    }

    public static SSIDWiFiInfo decodeSSIDWiFi(int result, byte[] data) {
        SSIDWiFiInfo info = new SSIDWiFiInfo();
        info.ssid = text(field(data, 0));
        info.pwd = text(field(data, 1));
        return info;
    }

    public static WiFiInfo decodeWiFi(int result, byte[] data) {
        WiFiInfo info = new WiFiInfo();
        info.mac = field(data, 0);
        info.pwd = text(field(data, 1));
        return info;
    }

    public static String decodeString(int result, byte[] data) {
        return text(field(data, 0));
    }

    /** The bytes of the index-th hex field after the type digit; empty when it is missing. */
    private static byte[] field(byte[] data, int index) {
        String[] fields = new String(data, StandardCharsets.US_ASCII).substring(1).split(",", -1);
        String hex = index < fields.length ? fields[index] : "";
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
