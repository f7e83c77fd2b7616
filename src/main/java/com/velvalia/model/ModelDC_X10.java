/*
 * Narrows detect modes to codes 0, 3 and 4 and takes every other capability from ModelWAPP_PS.
 */
package com.velvalia.model;

public class ModelDC_X10 extends ModelWAPP_PS {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3/*normal*/, 4/*cloud*/};
    }
}
