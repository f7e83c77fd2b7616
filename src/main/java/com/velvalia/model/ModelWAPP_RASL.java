/*
 * ModelWAPP_RAS with video quality limited to codes 2 and 5.
 */
package com.velvalia.model;

public class ModelWAPP_RASL extends ModelWAPP_RAS {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }

}
