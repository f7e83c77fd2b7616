/*
 * Sub-device types an event can carry; only IPCAM exists.
 */
package com.zenrelin.sdk;

public enum JswSubDeviceModelEnum {
    IPCAM
}
