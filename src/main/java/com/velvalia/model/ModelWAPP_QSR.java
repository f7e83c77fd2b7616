package com.velvalia.model;

/**
 * ModelWAPP_QS with an RF receiver for sensors.
 */
public class ModelWAPP_QSR extends ModelWAPP_QS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
