package com.velvalia.model;

/**
 * Recorder with four camera channels.
 */
public class ModelHdNvr4 extends ModelTypeGM {

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0, 1, 2, 3};
    }
}
