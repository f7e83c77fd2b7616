package com.velvalia.model;

/**
 * Wall light on the RTS3904N base: brightness levels instead of the automatic light, and a siren.
 * Its PIR (mode 1) counts as smart in ModelHelper.isSmartPir.
 */
public class ModelLC_W2 extends ModelTypeRTS3904N {

    @Override
    public boolean isSupportInstantAlarm() {
        return true;
    }

    @Override
    public boolean isSupportWkLightControl() {
        return true;
    }
}
