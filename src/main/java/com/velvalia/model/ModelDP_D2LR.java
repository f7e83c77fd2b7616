/*
 * Limits ModelDP_D2R to video quality codes 2 and 5 and inherits everything else.
 */
package com.velvalia.model;

public class ModelDP_D2LR extends ModelDP_D2R {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }

}
