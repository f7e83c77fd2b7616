/*
 * Configures a camera type with one channel (code 0), five brightness levels, three environment
 * and four flip options, video quality codes 2, 4 and 5, and the ".mp4" suffix. It turns on a
 * common feature set: audio, advanced settings, live capture, download, email, firmware
 * auto-upgrade, live-view password, multi-HD, real multi-channel, and recording now or without
 * audio. All other flags stay false from ModelTypeBase.
 */
package com.velvalia.model;

public class ModelTypeGM extends ModelTypeBase {

    @Override
    public byte[] getVideoBrightnessList() {
        return new byte[]{0, 1, 2, 3, 4};
    }

    @Override
    public byte[] getVideoEnvironmentList() {
        return new byte[]{0/*indoor*/, 1/*outdoor*/, 2/*auto*/};
    }

    @Override
    public byte[] getVideoFlipList() {
        return new byte[]{0/*normal*/, 1/*mirror*/, 2/*flip*/, 3/*flip & mirror*/};
    }

    /**
     * Drops code 6 from the base quality list; ModelWAPP_RASL narrows it further to codes 2 and 5.
     */
    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 4/*HD*/, 5};
    }

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0};
    }

    @Override
    public String getVideoSubName() {
        return ".mp4";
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
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgrade() {
        return true;
    }

    @Override
    public boolean isSupportLiveViewPassword() {
        return true;
    }

    @Override
    public boolean isSupportMultiHD() {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportRecordNow() {
        return true;
    }

    @Override
    public boolean isSupportRecordWithoutAudio() {
        return true;
    }
}
