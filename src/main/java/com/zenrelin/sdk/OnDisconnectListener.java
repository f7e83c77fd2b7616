/*
 * Callback for the end of a device session, with its cause.
 */
package com.zenrelin.sdk;

public interface OnDisconnectListener {
    void onDisconnect(GeneralResultEnum result);
}
