package com.velvalia.model;

/**
 * Lighting version of ModelWAPP_RAS, shared by LC-RAS/RCS/RDS/RES and LC-W1: the light is
 * switched from live view and follows a schedule.
 */
public class ModelLC_RAS extends ModelWAPP_RAS {

    @Override
    public boolean isSupportLightControl() {
        return true;
    }

    @Override
    public boolean isSupportLightSchedule() {
        return true;
    }
}
