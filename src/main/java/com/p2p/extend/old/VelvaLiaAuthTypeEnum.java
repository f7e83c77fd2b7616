/*
 * Wraps the three auth message types of AUTH_AV_IO_Proto as enum constants, each getType returning
 * the protocol's int value.
 */
package com.p2p.extend.old;

import com.p2p.extend.AUTH_AV_IO_Proto;

public enum VelvaLiaAuthTypeEnum {
    AUTH_TYPE_REQ(AUTH_AV_IO_Proto.AUTH_TYPE_REQ),
    AUTH_TYPE_OK(AUTH_AV_IO_Proto.AUTH_TYPE_OK),
    AUTH_TYPE_FAILED(AUTH_AV_IO_Proto.AUTH_TYPE_FAILED);

    private final int type;

    VelvaLiaAuthTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
