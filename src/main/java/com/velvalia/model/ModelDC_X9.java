/*
 * Replaces the ModelWAPP_RAS detect codes 0 and 1 with 0 and 48 and inherits everything else.
 */
package com.velvalia.model;

public class ModelDC_X9 extends ModelWAPP_RAS {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 48/*AI*/};
    }
}
