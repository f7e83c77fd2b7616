package com.velvalia.model;

/**
 * DC-X1L and DC-X2L: ModelDC_X2 with video quality {2, 5}.
 */
public class ModelDC_X2L extends ModelDC_X2 {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }
}
