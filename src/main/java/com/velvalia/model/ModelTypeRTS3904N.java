/*
 * Shares ModelTypeGM's video lists, single channel and ".mp4" suffix, but extends ModelTypeBase
 * directly, so each shared value is repeated here instead of inherited. Compared with ModelTypeGM,
 * it adds detect modes, auto-light modes, cloud, motion and private masks, and time stamps. It
 * does not report multi-HD or real multi-channel, which stay false from the base.
 */
package com.velvalia.model;

public class ModelTypeRTS3904N extends ModelTypeBase {

    /**
     * Offers detect codes 0, 1 and 3, whereas ModelWAPP_RAS offers only 0 and 1.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1, 3};
    }

    /**
     * The auto-light codes skip 1, so only 0 and 2 are offered.
     */
    @Override
    public int[] getLightAutoModeList() {
        return new int[]{0, 2};
    }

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

    /**
     * Code 0 alone gives callers a single selectable channel.
     */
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
    public boolean isSupportCloud() {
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
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportPrivateMask() {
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

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }
}
