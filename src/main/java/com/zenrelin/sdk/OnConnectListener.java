package com.zenrelin.sdk;

public interface OnConnectListener {
    /**
     * The device took the password and answered the first command.
     */
    void OnAuthSuccess(JswP2PDevice device);

    void OnConnectFail(JswP2PDevice device, GeneralResultEnum result);
}
