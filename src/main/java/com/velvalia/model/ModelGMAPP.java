package com.velvalia.model;

/**
 * GMAPP and GMAPP4 (ids 11 and 41) send ADPCM audio; P2PDevSDK decodes it with the frame's pre-sample.
 */
public class ModelGMAPP extends ModelTypeGM {

    @Override
    public boolean isSupportADPCM() {
        return true;
    }
}
