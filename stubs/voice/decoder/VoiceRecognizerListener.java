/*
 * Stands in for the sound-wave pairing library's VoiceRecognizerListener: a message begins to be
 * heard, and a message was heard (result 0 with its text, otherwise a failure).
 */
package voice.decoder;

public interface VoiceRecognizerListener {
    void onRecognizeStart(float level);

    void onRecognizeEnd(float level, int result, String data);
}
