/*
 * Gateway P2P channel type: only the command channel 0, the same byte the camera's IOCTRL channel
 * uses.
 */
package com.p2p.extend.old;

/**
 * P2P channels of a gateway.
 */
public enum P2PGatewayChannelEnum {
    IOCTRL((byte) 0);

    private final byte type;

    P2PGatewayChannelEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
