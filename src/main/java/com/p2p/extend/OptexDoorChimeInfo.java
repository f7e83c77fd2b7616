package com.p2p.extend;

/**
 * Reply to IOCTRL_TYPE_OPTEX_RF_GET_DC_INFO_REQ, kept as the device sent it.
 */
public class OptexDoorChimeInfo {

    private final byte[] data;

    private OptexDoorChimeInfo(byte[] data) {
        this.data = data;
    }

    public static OptexDoorChimeInfo setByte(byte[] data) {
        return new OptexDoorChimeInfo(data.clone());
    }
}
