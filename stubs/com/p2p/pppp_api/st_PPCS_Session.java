/*
 * Stands in for the native PPCS P2P library's session info (st_PPCS_Session), filled by PPCS_APIs.PPCS_Check.
 */
package com.p2p.pppp_api;

import java.net.InetSocketAddress;

public class st_PPCS_Session {

    // 0: direct (P2P, as a LAN connection is), 1: through a relay server
    int mode = -1;
    String did;
    InetSocketAddress remoteAddr;
    InetSocketAddress localAddr;
    long connectTime;

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "DID=" + did + ", mode=" + (mode == 0 ? "P2P" : mode == 1 ? "RLY" : "-")
                + ", remote=" + remoteAddr + ", local=" + localAddr
                + ", connected " + (System.currentTimeMillis() - connectTime) / 1000 + " s";
    }
}
