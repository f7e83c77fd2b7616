package com.velvalia.model;

/**
 * Door station that opens two door locks from live view.
 */
public class ModelRVDP_DSI extends ModelRVDP_JS {

    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return true;
    }
}
