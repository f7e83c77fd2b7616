/*
 * Stands in for the sound-wave pairing library's StringEncoder: how texts become the bytes that
 * are sent, and back.
 */
package voice;

public interface StringEncoder {
    String bytes2String(byte[] arr, int start, int length);

    byte[] string2Bytes(String str);
}
