package com.p2p.extend.old;

/**
 * P2P channels of a camera: commands both ways, live and playback AV data from the device.
 */
public enum P2PCamChannelEnum {
    IOCTRL((byte) 0),
    AVDATA_DtoC((byte) 1),
    PLAYBACK_DtoC((byte) 3);

    private final byte type;

    P2PCamChannelEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
