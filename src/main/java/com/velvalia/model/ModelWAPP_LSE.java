package com.velvalia.model;

/**
 * ModelWAPP_LS with an automatic light (manual, sunrise or trigger) and a siren.
 */
public class ModelWAPP_LSE extends ModelWAPP_LS {

    @Override
    public int[] getLightAutoModeList() {
        return new int[]{0/*manual*/, 1/*sunrise*/, 2/*trigger*/};
    }

    @Override
    public boolean isSupportInstantAlarm() {
        return true;
    }

    @Override
    public boolean isSupportLightAuto() {
        return true;
    }
}
