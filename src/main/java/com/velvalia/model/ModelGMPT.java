package com.velvalia.model;

/**
 * Pan-tilt GM cameras (GMPT, GMPT2, GMPT3): simple PT with stored points, no sensor-located PT.
 * Intercom as on GMPT2 and GMPT3, which share this class with GMPT.
 */
public class ModelGMPT extends ModelTypeGM {

    @Override
    public boolean isSupportIntercom() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return true;
    }
}
