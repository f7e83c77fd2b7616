package com.velvalia.model;

/**
 * Lighting camera on the RTS3904N base, whose light modes it uses: automatic light and a siren.
 */
public class ModelLC_RCM extends ModelTypeRTS3904N {

    @Override
    public boolean isSupportInstantAlarm() {
        return true;
    }

    @Override
    public boolean isSupportLightAuto() {
        return true;
    }
}
