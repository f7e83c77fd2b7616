package com.velvalia.model;

/**
 * ModelRVDP_RAS with an RF receiver for sensors.
 */
public class ModelRVDP_RASR extends ModelRVDP_RAS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
