/*
 * Marks a device type as RVDP and gives it the same video lists, single channel 0 and ".mp4"
 * suffix as ModelTypeGM. These values are duplicated rather than inherited, because the class
 * extends ModelTypeBase directly. Its feature set adds intercom, extension doorbell and outdoor
 * bell enable to ModelTypeGM's. It omits firmware auto-upgrade and real multi-channel, which stay
 * false.
 */
package com.velvalia.model;

public class ModelTypeRVDP extends ModelTypeBase {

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

    /**
     * This override is what distinguishes the type; every other shown class leaves isRVDP false.
     */
    @Override
    public boolean isRVDP() {
        return true;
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
    public boolean isSupportExtensionDoorbell() {
        return true;
    }

    @Override
    public boolean isSupportIntercom() {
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
    public boolean isSupportOutdoorBellEnable() {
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
