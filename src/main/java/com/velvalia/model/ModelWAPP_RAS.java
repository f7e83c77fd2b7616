/*
 * Builds on ModelTypeGM with detect codes 0 and 1, cloud, private mask and time stamps. It keeps
 * motion mask explicitly false, whatever its parent reports.
 */
package com.velvalia.model;

public class ModelWAPP_RAS extends ModelTypeGM {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1};
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportMotionMask() {
        return false;
    }

    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }
}
