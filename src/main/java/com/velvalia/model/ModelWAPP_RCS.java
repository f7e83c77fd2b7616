package com.velvalia.model;

/**
 * ModelWAPP_RS with cloud storage.
 */
public class ModelWAPP_RCS extends ModelWAPP_RS {

    @Override
    public boolean isSupportCloud() {
        return true;
    }
}
