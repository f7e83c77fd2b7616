package com.velvalia.model;

/**
 * ModelWAPP_LS whose light is also switched from live view.
 */
public class ModelWAPP_LSC extends ModelWAPP_LS {

    @Override
    public boolean isSupportLightControl() {
        return true;
    }
}
