package com.velvalia.model;

/**
 * ModelWAPP_RAS with software motion detection instead of the PIR.
 */
public class ModelWAPP_ES extends ModelWAPP_RAS {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3/*normal*/};
    }
}
