/*
 * Device model kinds for JswP2PDevice; only an IP camera kind exists.
 */
package com.zenrelin.sdk;

public enum JswP2PDeviceModelEnum {
    JSW_P2P_DEVICE_IPCAM
}
