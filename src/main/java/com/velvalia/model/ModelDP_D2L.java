/*
 * Limits ModelDP_D2 to video quality codes 2 and 5 and inherits everything else.
 */
package com.velvalia.model;

public class ModelDP_D2L extends ModelDP_D2 {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }

}
