package com.velvalia.model;

/**
 * DP-D2R and DP-D3R: ModelDP_D2 with an RF receiver for sensors.
 */
public class ModelDP_D2R extends ModelDP_D2 {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }
}
