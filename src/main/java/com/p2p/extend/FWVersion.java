package com.p2p.extend;

/**
 * A firmware version, its parts most significant first.
 */
public class FWVersion {

    private final int[] parts;

    private FWVersion(int[] parts) {
        this.parts = parts;
    }

    /**
     * reversed: the bytes come lowest part first, as in the device info reply (getFwVersionString
     * prints them from the last byte).
     */
    public static FWVersion create(boolean reversed, byte[] data) {
        int[] parts = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            parts[i] = data[reversed ? data.length - 1 - i : i] & 0xFF;
        }
        return new FWVersion(parts);
    }
}
