package com.velvalia.intercom;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Intercom audio parameters for a phone model: the AudioRecord source and the AudioTrack stream
 * type of the two-way intercom, and the digital-to-analog amplification of the device's PCM audio
 * while only listening (one-way) and while talking. isEnabled tells whether the phone has a tuned
 * set. No phone has one, so every phone gets the plain set: the voice communication source with
 * the voice call stream (the live view sets MODE_IN_COMMUNICATION for the intercom) and no
 * amplification.
 */
public class AudioRecordPara {

    /** The phone's model name, e.g. "SM-G960F". */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public boolean isEnabled() {
        return false;
    }

    public int getRecordMode() {
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public int getAudioMode() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    public float getAmpDtoA() {
        return 1.0f;
    }

    public float getAmpDtoAOneWay() {
        return 1.0f;
    }
}
