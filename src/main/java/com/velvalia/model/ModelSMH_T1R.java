package com.velvalia.model;

/**
 * Hub of the battery camera kit: it relays four PIR cameras (chosen with the camera switch, each
 * with its battery), talks both ways and binds the RF sensors.
 */
public class ModelSMH_T1R extends ModelTypeRVDP {

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0, 1, 2, 3};
    }

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1/*PIR*/};
    }

    @Override
    public int[] getRfSensorList() {
        return new int[]{16/*magnetic*/, 17/*PIR*/, 21/*button*/, 22/*remoter*/, 26/*panic*/,
                27/*smart panel*/, 37/*indoor siren*/, 38/*power switch*/, 40/*door chime*/, 55/*smoke*/, 56/*water leak*/};
    }

    @Override
    public boolean isCameraHub() {
        return true;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return true;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }
}
