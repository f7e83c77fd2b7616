/*
 * Stands in for the sound-wave pairing library's WiFiInfo: a router's MAC address and password.
 */
package voice;

public class WiFiInfo {
    public byte[] mac;
    public String pwd;
}
