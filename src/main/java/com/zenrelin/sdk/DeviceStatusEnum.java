/*
 * States a device can be in: ready, live streaming or playback.
 */
package com.zenrelin.sdk;

public enum DeviceStatusEnum {
    READY,
    LIVE_STREAMING,
    PLAYBACK
}
