package com.velvalia.model;

/**
 * OV-series doorbell that opens a door lock (P2PDevSDK.isDoorOpenSupported names RVDP-OCSRO) and
 * has an RF receiver for sensors.
 */
public class ModelRVDP_OCSRO extends ModelTypeOV788 {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }

    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }
}
