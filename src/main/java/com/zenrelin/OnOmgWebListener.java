package com.zenrelin;

/**
 * Results of JswOmgWebController's login and of enrolling a camera. Called off the UI thread.
 */
public interface OnOmgWebListener {
    void onLoginSuccess();

    void onLoginFail(JswOmgWebFailEnum failEnum);

    void onEnrollSuccess();

    void onEnrollFail(JswOmgWebFailEnum failEnum);
}
