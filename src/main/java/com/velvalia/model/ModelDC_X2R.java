/*
 * Turns motion tracking on and takes every other capability from ModelWAPP_ESR.
 */
package com.velvalia.model;

public class ModelDC_X2R extends ModelWAPP_ESR {

    @Override
    public boolean isSupportMotionTracking() {
        return true;
    }
}
