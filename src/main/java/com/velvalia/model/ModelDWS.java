package com.velvalia.model;

/**
 * Receiver of a wireless camera set, id 1 (also DWH3 names). It switches between four cameras and
 * offers only live view with sound: no snapshot, recording, e-mail or advanced settings.
 */
public class ModelDWS extends ModelTypeBase {

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0, 1, 2, 3};
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }
}
