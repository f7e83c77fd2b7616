package com.velvalia.model;

/**
 * Recorder with nine camera channels.
 */
public class ModelHdNvr9 extends ModelHdNvr4 {

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    }
}
