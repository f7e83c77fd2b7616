package com.velvalia.model;

/**
 * ModelRVDP_JS with an RF receiver for sensors.
 */
public class ModelRVDP_HSR extends ModelRVDP_JS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
