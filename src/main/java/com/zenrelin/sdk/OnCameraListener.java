package com.zenrelin.sdk;

/**
 * Listener that a streaming device takes through IJswStreamApi.setListener.
 */
public interface OnCameraListener {
}
