package com.velvalia.model;

/**
 * Camera with an RF receiver for sensors.
 */
public class ModelWAPP_EI2R extends ModelTypeGM {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
