/*
 * Stands in for the native sound-wave pairing library's VoicePlayer. It plays a text as tones
 * through AudioTrack on its own thread: a start tone, one 50 ms tone per character (hex digit i on
 * frequency i, the comma on 16), an end tone, repeated playCount times muteInterval ms apart.
 * Recognizers of this process on the same frequencies then hear the text (VoiceRecognizer.hear).
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import voice.decoder.VoiceRecognizer;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_SAMPLES = SAMPLE_RATE / 20;

    private int[] freqs;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void play(String text, int playCount, int muteInterval) {
        int[] tones = freqs;
        new Thread(() -> {
            byte[] pcm = toPcm(text, tones);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
            try {
                track.play();
                for (int i = 0; i < playCount; i++) {
                    if (i > 0) {
                        SystemClock.sleep(muteInterval);
                    }
                    track.write(pcm, 0, pcm.length);
                }
                track.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "play failed", e);
                return;
            } finally {
                track.release();
            }
            VoiceRecognizer.hear(tones, text);
        }, TAG).start();
    }

    /** 16-bit little-endian samples: start tone (17), the characters, end tone (18). */
    private static byte[] toPcm(String text, int[] tones) {
        byte[] pcm = new byte[(text.length() + 2) * TONE_SAMPLES * 2];
        for (int t = 0; t < text.length() + 2; t++) {
            int symbol = t == 0 ? 17 : t == text.length() + 1 ? 18
                    : text.charAt(t - 1) == ',' ? 16 : Character.digit(text.charAt(t - 1), 16);
            double freq = tones[Math.max(symbol, 0) % tones.length];
            for (int i = 0; i < TONE_SAMPLES; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE) * 12000);
                int at = (t * TONE_SAMPLES + i) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
