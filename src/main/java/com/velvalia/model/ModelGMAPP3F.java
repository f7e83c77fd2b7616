package com.velvalia.model;

/**
 * Fish-eye version of GMAPP3: live view and playback use the spherical player.
 */
public class ModelGMAPP3F extends ModelGMAPP3 {

    @Override
    public boolean isSupportFishEyeLens() {
        return true;
    }
}
