/*
 * Supplies the default answer for every ModelInterface query. Every boolean returns false, every
 * list except video quality is empty, video quality offers four codes, and the suffix is ".avi".
 * Model classes extend it and override only where their hardware differs. A method added to
 * ModelInterface therefore needs a default here, or each concrete subclass would have to implement
 * it itself.
 */
package com.velvalia.model;

public class ModelTypeBase implements ModelInterface {

    /**
     * This is the only list with a non-empty default; ModelTypeGM drops code 6, and several models
     * narrow it further to codes 2 and 5.
     */
    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 4/*HD*/, 5, 6};
    }

    /**
     * Each call builds a new zero-length array, so a caller that loops over it simply gets no
     * options and cannot alter what other callers receive.
     */
    @Override
    public byte[] getCameraChannelList() {
        return new byte[0];
    }

    /**
     * Empty here; ModelTypeRTS3904N, ModelWAPP_RAS and the DC models supply their own detect-mode
     * codes.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[0];
    }

    @Override
    public int[] getDoorChimeMelodyList() {
        return new int[0];
    }

    @Override
    public byte[] getExtDoorChimeDuringList() {
        return new byte[0];
    }

    @Override
    public byte[] getExtDoorChimeTypeList() {
        return new byte[0];
    }

    @Override
    public int[] getLightAutoModeList() {
        return new int[0];
    }

    @Override
    public byte[] getMotionDetectList() {
        return new byte[0];
    }

    /**
     * Int-valued lists also default to zero-length arrays instead of null, so a length check is
     * enough for callers.
     */
    @Override
    public int[] getPowerSavingTimeList() {
        return new int[0];
    }

    @Override
    public int[] getRecCycleTimeList() {
        return new int[0];
    }

    @Override
    public int[] getRfSensorList() {
        return new int[0];
    }

    @Override
    public int[] getSirenDuringList() {
        return new int[0];
    }

    @Override
    public int[] getSirenVolumeList() {
        return new int[0];
    }

    @Override
    public byte[] getVideoBrightnessList() {
        return new byte[0];
    }

    @Override
    public byte[] getVideoEnvironmentList() {
        return new byte[0];
    }

    @Override
    public byte[] getVideoFlipList() {
        return new byte[0];
    }

    @Override
    public int[] getVideoFrameRateList() {
        return new int[0];
    }

    /**
     * ModelTypeGM, ModelTypeRTS3904N and ModelTypeRVDP all override this default with ".mp4".
     */
    @Override
    public String getVideoSubName() {
        return ".avi";
    }

    /**
     * All capability flags start false, so a subclass enables a feature by overriding just that
     * one method to return true.
     */
    @Override
    public boolean isCameraHub() {
        return false;
    }

    /**
     * Among the shown classes, only ModelTypeRVDP overrides this to true, so only it and its
     * subclasses report RVDP.
     */
    @Override
    public boolean isRVDP() {
        return false;
    }

    @Override
    public boolean isSocSolution() {
        return false;
    }

    @Override
    public boolean isSupportADPCM() {
        return false;
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return false;
    }

    @Override
    public boolean isSupportAudio() {
        return false;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return false;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return false;
    }

    /**
     * Among the shown classes, cloud support is switched on by ModelTypeRTS3904N and by
     * ModelWAPP_RAS, which passes it to its subclasses.
     */
    @Override
    public boolean isSupportCloud() {
        return false;
    }

    @Override
    public boolean isSupportDoorChimeMelody() {
        return false;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return false;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return false;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return false;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return false;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return false;
    }

    @Override
    public boolean isSupportExtensionDoorbell() {
        return false;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgrade() {
        return false;
    }

    @Override
    public boolean isSupportFishEyeLens() {
        return false;
    }

    @Override
    public boolean isSupportInstantAlarm() {
        return false;
    }

    /**
     * Intercom is turned on by ModelTypeRVDP and by ModelDC_X4 among the shown classes.
     */
    @Override
    public boolean isSupportIntercom() {
        return false;
    }

    @Override
    public boolean isSupportLightAuto() {
        return false;
    }

    @Override
    public boolean isSupportLightControl() {
        return false;
    }

    @Override
    public boolean isSupportLightSchedule() {
        return false;
    }

    @Override
    public boolean isSupportLiveViewPassword() {
        return false;
    }

    @Override
    public boolean isSupportMelody() {
        return false;
    }

    /**
     * Only ModelTypeRTS3904N turns motion mask on; ModelWAPP_RAS pins it to false explicitly.
     */
    @Override
    public boolean isSupportMotionMask() {
        return false;
    }

    /**
     * Among the shown classes, only ModelDC_X2R reports motion tracking.
     */
    @Override
    public boolean isSupportMotionTracking() {
        return false;
    }

    @Override
    public boolean isSupportMultiHD() {
        return false;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return false;
    }

    @Override
    public boolean isSupportOutdoorBellEnable() {
        return false;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    /**
     * Private mask is turned on by ModelTypeRTS3904N and ModelWAPP_RAS.
     */
    @Override
    public boolean isSupportPrivateMask() {
        return false;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return false;
    }

    @Override
    public boolean isSupportRecordNow() {
        return false;
    }

    @Override
    public boolean isSupportRecordWithoutAudio() {
        return false;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return false;
    }

    /**
     * Time stamps are turned on by ModelTypeRTS3904N and ModelWAPP_RAS.
     */
    @Override
    public boolean isSupportTimeStamp() {
        return false;
    }

    @Override
    public boolean isSupportWkLightControl() {
        return false;
    }
}
