/*
 * Stands in for the native audio gain control (JNI class AudioGainCtrl) that the intercom runs on the microphone's
 * PCM before sending it. Plain gain: the 16-bit little-endian samples are amplified by plusDb decibels, at most
 * maxDb, and clipped to the 16-bit range. It keeps no state between calls, so reset() has nothing to clear.
 */
package com.audio.util;

public class AudioGainCtrl {

    public static void reset() {
    }

    public static void CaptureAmplifyPcmData(byte[] pcm, int len, double plusDb, double maxDb) {
        double gain = Math.pow(10.0, Math.min(plusDb, maxDb) / 20.0);
        for (int i = 0; i + 1 < len; i += 2) {
            long sample = Math.round((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8) * gain);
            sample = Math.max(-32768L, Math.min(32767L, sample));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }
}
