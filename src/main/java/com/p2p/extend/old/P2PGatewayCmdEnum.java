package com.p2p.extend.old;

/**
 * Gateway commands, sent in the top byte of a command word whose low 24 bits are the length.
 */
public enum P2PGatewayCmdEnum {
    AUTH_INFO(1);

    private final int type;

    P2PGatewayCmdEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
