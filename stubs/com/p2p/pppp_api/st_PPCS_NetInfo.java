/*
 * Stands in for the native PPCS P2P library's network info (st_PPCS_NetInfo), filled by
 * PPCS_APIs.PPCS_NetworkDetect.
 */
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {

    boolean internet;
    // address of the first interface other than loopback that is up, or null
    String lanIP;

    public boolean internetReachable() {
        return internet;
    }

    @Override
    public String toString() {
        return "Internet Reachable: " + (internet ? "YES" : "NO") + ", LAN IP: " + lanIP;
    }
}
