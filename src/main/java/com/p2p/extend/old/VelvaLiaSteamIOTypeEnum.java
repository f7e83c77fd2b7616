/*
 * Wraps the stream IO packet types of AUTH_AV_IO_Proto as enum constants, and getInstance maps a
 * received int back to its constant.
 */
package com.p2p.extend.old;

import com.p2p.extend.AUTH_AV_IO_Proto;

public enum VelvaLiaSteamIOTypeEnum {
    SIO_TYPE_UNKN(AUTH_AV_IO_Proto.SIO_TYPE_UNKN),
    SIO_TYPE_AUTH(AUTH_AV_IO_Proto.SIO_TYPE_AUTH),
    SIO_TYPE_VIDEO(AUTH_AV_IO_Proto.SIO_TYPE_VIDEO),
    SIO_TYPE_AUDIO(AUTH_AV_IO_Proto.SIO_TYPE_AUDIO),
    SIO_TYPE_IOCTRL(AUTH_AV_IO_Proto.SIO_TYPE_IOCTRL);

    private final int type;

    VelvaLiaSteamIOTypeEnum(int type) {
        this.type = type;
    }

    /**
     * SIO_TYPE_UNKN for a type not listed here.
     */
    public static VelvaLiaSteamIOTypeEnum getInstance(int type) {
        // Searches in declaration order, so if two constants shared a value the first one listed
        // would be returned.
        for (VelvaLiaSteamIOTypeEnum value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return SIO_TYPE_UNKN;
    }

    public int getType() {
        return type;
    }
}
