/*
 * Trims ModelWAPP_RAS to two video quality codes and replaces inherited detect code 1 with 3.
 */
package com.velvalia.model;

public class ModelDC_X5 extends ModelWAPP_RAS {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3/*normal*/};
    }
}
