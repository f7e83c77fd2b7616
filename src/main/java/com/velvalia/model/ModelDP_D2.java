package com.velvalia.model;

/**
 * Doorbell with two-way talk, PIR and cloud storage; rings come with a sound notification.
 */
public class ModelDP_D2 extends ModelTypeRVDP {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1/*PIR*/};
    }

    @Override
    public boolean isSupportAudioNotification() {
        return true;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }
}
