package com.velvalia.model;

/**
 * Pan-tilt ModelWAPP_LSE with the simple PT menu.
 */
public class ModelWAPP_LSEP extends ModelWAPP_LSE {

    @Override
    public boolean isSupportPTZ() {
        return true;
    }
}
