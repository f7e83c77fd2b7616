package com.velvalia.model;

/**
 * OV788 SoC doorbells of the OV series (OV788*, RVDP-OAS): two-way talk and a sound notification.
 */
public class ModelTypeOV788 extends ModelTypeRVDP {

    @Override
    public boolean isSocSolution() {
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
