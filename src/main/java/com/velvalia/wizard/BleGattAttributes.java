package com.velvalia.wizard;

import java.util.HashMap;

/**
 * GATT UUIDs of the camera's Bluetooth setup service: the session key, the device id and the
 * Wi-Fi list characteristics (one per network, sharing a prefix).
 */
public class BleGattAttributes {
    public static final String DEVICE_INFO = "0000ff00-0000-1000-8000-00805f9b34fb";
    public static final String SESSION_KEY = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_ID = "0000ff02-0000-1000-8000-00805f9b34fb";
    public static final String WIFI_LIST_PREFIX = "0000ff1";

    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put(DEVICE_INFO, "Device Information");
        attributes.put(SESSION_KEY, "Session Key");
        attributes.put(DEVICE_ID, "Device ID");
    }

    /**
     * The name of a known UUID; a Wi-Fi list UUID is "Wi-Fi List", anything else defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        if (name == null && uuid.startsWith(WIFI_LIST_PREFIX)) {
            name = "Wi-Fi List";
        }
        return name == null ? defaultName : name;
    }
}
