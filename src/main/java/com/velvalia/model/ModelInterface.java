/*
 * Describes, per device model, which setting choices and features may be offered. List getters
 * return arrays of option codes or values, and boolean getters report single capabilities. One
 * getter gives a file suffix string. Implementations are chained by inheritance, so each model
 * class answers only where it differs from its parent.
 */
package com.velvalia.model;

public interface ModelInterface {

    /**
     * Implementations shown return the suffix with its leading dot, either ".avi" or ".mp4".
     */
    String getVideoSubName();

    /**
     * List getters return codes or values to choose from; in ModelTypeBase every list except video
     * quality is a zero-length array rather than null.
     */
    byte[] getCameraChannelList();

    int[] getPowerSavingTimeList();

    byte[] getVideoEnvironmentList();

    byte[] getVideoQualityList();

    byte[] getMotionDetectList();

    byte[] getVideoFlipList();

    byte[] getVideoBrightnessList();

    int[] getVideoFrameRateList();

    int[] getSirenVolumeList();

    byte[] getExtDoorChimeTypeList();

    byte[] getExtDoorChimeDuringList();

    int[] getSirenDuringList();

    int[] getDoorChimeMelodyList();

    int[] getRecCycleTimeList();

    int[] getRfSensorList();

    byte[] getDetectModesList();

    int[] getLightAutoModeList();

    /**
     * Boolean queries each report one capability; ModelTypeBase answers false to all of them, and
     * subclasses switch individual ones on.
     */
    boolean isRVDP();

    boolean isCameraHub();

    boolean isSocSolution();

    boolean isSupportOutdoorBellEnable();

    boolean isSupportRealMultiChannel();

    boolean isSupportLightControl();

    boolean isSupportWkLightControl();

    boolean isSupportLightAuto();

    boolean isSupportDoorLock2();

    boolean isSupportDoorLock1();

    boolean isSupportPTZ();

    boolean isSupportPTZ_Advanced();

    boolean isSupportMultiHD();

    boolean isSupportLiveViewPassword();

    boolean isSupportInstantAlarm();

    boolean isSupportMelody();

    boolean isSupportNextMelodyTrack();

    boolean isSupportCloud();

    boolean isSupportIntercom();

    boolean isSupportBiDirectionalIntercom();

    boolean isSupportRecordNow();

    boolean isSupportRecordWithoutAudio();

    boolean isSupportAudio();

    boolean isSupportEmailNotify();

    boolean isSupportAudioNotification();

    boolean isSupportExtensionDoorbell();

    boolean isSupportADPCM();

    boolean isSupportDoorbellSpeakerVolume();

    boolean isSupportAdvancedSetting();

    boolean isSupportSecurityDisable();

    boolean isSupportLightSchedule();

    boolean isSupportCaptureLiveVideo();

    boolean isSupportDownloadVideoFile();

    boolean isSupportFishEyeLens();

    boolean isSupportMotionMask();

    boolean isSupportPrivateMask();

    boolean isSupportMotionTracking();

    boolean isSupportDoorChimeMelody();

    boolean isSupportFirmwareAutoUpgrade();

    boolean isSupportTimeStamp();
}
