package com.velvalia.model;

/**
 * Pan-tilt camera whose points are stored at sensor positions, so it has an RF receiver too.
 */
public class ModelWAPP_PS extends ModelWAPP_RAS {

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 22/*remoter*/};
    }

    @Override
    public boolean isSupportPTZ() {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return true;
    }
}
