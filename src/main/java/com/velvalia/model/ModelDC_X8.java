/*
 * Offers detect codes 0, 3 and 48 and is otherwise identical to its ModelDC_X2 parent.
 */
package com.velvalia.model;

public class ModelDC_X8 extends ModelDC_X2 {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3/*normal*/, 48 /*AI*/};
    }

}
