/*
 * Same as ModelDC_X5, except that intercom support is reported as true.
 */
package com.velvalia.model;

public class ModelDC_X4 extends ModelDC_X5 {

    @Override
    public boolean isSupportIntercom() {
        return true;
    }
}
