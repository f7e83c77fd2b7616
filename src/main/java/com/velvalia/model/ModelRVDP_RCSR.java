package com.velvalia.model;

/**
 * ModelRVDP_RCS with an RF receiver for sensors.
 */
public class ModelRVDP_RCSR extends ModelRVDP_RCS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
