package com.velvalia.model;

/**
 * Pan-tilt ModelWAPP_JS with the simple PT menu.
 */
public class ModelWAPP_JSP extends ModelWAPP_JS {

    @Override
    public boolean isSupportPTZ() {
        return true;
    }
}
