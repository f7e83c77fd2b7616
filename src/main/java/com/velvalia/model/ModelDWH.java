package com.velvalia.model;

/**
 * DWH5 receiver, id 2: the four-camera ModelDWS set plus snapshots and e-mail alerts.
 */
public class ModelDWH extends ModelDWS {

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return true;
    }
}
