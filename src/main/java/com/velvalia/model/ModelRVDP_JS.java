package com.velvalia.model;

/**
 * Base of the RVDP doorbells: rings come with a sound notification.
 */
public class ModelRVDP_JS extends ModelTypeRVDP {

    @Override
    public boolean isSupportAudioNotification() {
        return true;
    }
}
