/*
 * Stands in for the sound-wave pairing library's SSIDWiFiInfo: a router's name and password.
 */
package voice;

public class SSIDWiFiInfo {
    public String ssid;
    public String pwd;
}
