/*
 * Stands in for the native sound-wave pairing library's DataEncoder. The text it makes is a type
 * digit followed by the fields as hex, separated by commas; for router settings (type 1):
 * "1" + hex(ssid) + "," + hex(password). DataDecoder reads it back. Texts become bytes through the
 * StringEncoder that is set, UTF-8 until then.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder stringEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeSSIDWiFi(String ssid, String pwd) {
        return "1" + hex(ssid) + "," + hex(pwd);
    }

    private static String hex(String text) {
        byte[] bytes = stringEncoder != null ? stringEncoder.string2Bytes(text) : text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
