package com.velvalia.model;

/**
 * Doorbell counterpart of ModelWAPP_RAS: PIR, cloud, private mask and time stamp.
 */
public class ModelRVDP_RAS extends ModelRVDP_JS {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1/*PIR*/};
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }
}
