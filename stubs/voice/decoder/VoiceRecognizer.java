/*
 * Stands in for the native sound-wave pairing library's VoiceRecognizer, which listens on the
 * microphone for tones. This one listens to no microphone: while started, it hears what a
 * VoicePlayer in this process plays on the same frequencies, and reports its start and its end
 * (result 0 with the played text) to the listener.
 */
package voice.decoder;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VoiceRecognizer {
    private static final Set<VoiceRecognizer> LISTENING = new CopyOnWriteArraySet<>();

    private int[] freqs;
    private VoiceRecognizerListener listener;

    /** sampleRate: the microphone's, which this stand-in does not open. */
    public VoiceRecognizer(int sampleRate) {
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    public void start() {
        LISTENING.add(this);
    }

    public void stop() {
        LISTENING.remove(this);
    }

    /** Called by VoicePlayer once it has played text on these frequencies. */
    public static void hear(int[] freqs, String text) {
        for (VoiceRecognizer recognizer : LISTENING) {
            if (recognizer.listener != null && Arrays.equals(recognizer.freqs, freqs)) {
                recognizer.listener.onRecognizeStart(1f);
                recognizer.listener.onRecognizeEnd(1f, 0, text);
            }
        }
    }
}
