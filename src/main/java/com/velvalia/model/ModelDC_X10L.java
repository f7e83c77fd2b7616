/*
 * Keeps all ModelDC_X10 behaviour but offers only video quality codes 2 and 5.
 */
package com.velvalia.model;

public class ModelDC_X10L extends ModelDC_X10 {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }
}
