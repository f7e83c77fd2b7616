package com.velvalia.model;

/**
 * PIR camera, the base of WAPP-RCS and WAPP-RJS.
 */
public class ModelWAPP_RS extends ModelTypeGM {

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1/*PIR*/};
    }
}
