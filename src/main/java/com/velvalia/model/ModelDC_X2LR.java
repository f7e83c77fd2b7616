package com.velvalia.model;

/**
 * DC-X1LR and DC-X2LR: ModelDC_X2R with video quality {2, 5}.
 */
public class ModelDC_X2LR extends ModelDC_X2R {

    @Override
    public byte[] getVideoQualityList() {
        return new byte[]{2/*720P*/, 5};
    }
}
