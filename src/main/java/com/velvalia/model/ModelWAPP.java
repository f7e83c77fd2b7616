package com.velvalia.model;

/**
 * The first single-channel camera, id 3. Like the other ids up to 3 it still records ".avi" and
 * cannot download its video files.
 */
public class ModelWAPP extends ModelTypeBase {

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0};
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return true;
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return true;
    }

    @Override
    public boolean isSupportLiveViewPassword() {
        return true;
    }

    @Override
    public boolean isSupportRecordNow() {
        return true;
    }
}
