package com.velvalia.model;

/**
 * Floodlight camera: PIR detection and a light schedule.
 */
public class ModelWAPP_LS extends ModelTypeGM {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1/*PIR*/};
    }

    @Override
    public boolean isSupportLightSchedule() {
        return true;
    }
}
