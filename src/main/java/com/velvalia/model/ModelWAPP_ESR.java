package com.velvalia.model;

/**
 * ModelWAPP_ES with an RF receiver for sensors.
 */
public class ModelWAPP_ESR extends ModelWAPP_ES {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
