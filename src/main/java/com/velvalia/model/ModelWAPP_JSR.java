package com.velvalia.model;

/**
 * ModelWAPP_JS with an RF receiver for sensors.
 */
public class ModelWAPP_JSR extends ModelWAPP_JS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
