package com.velvalia.model;

/**
 * GMAPP2 and GMAPP5: the first GM cameras with intercom.
 */
public class ModelGMAPP2 extends ModelTypeGM {

    @Override
    public boolean isSupportIntercom() {
        return true;
    }
}
