/*
 * Offers detect codes 0, 3 and 48 and otherwise inherits everything from ModelDC_X2.
 */
package com.velvalia.model;

public class ModelDC_X1X extends ModelDC_X2 {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3/*normal*/, 48 /*AI*/};
    }

}
