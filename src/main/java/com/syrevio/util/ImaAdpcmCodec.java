package com.syrevio.util;

/**
 * IMA/DVI ADPCM encoder for the intercom: 16-bit little-endian PCM in, two samples to a byte,
 * low nibble first, the same code stream that AdpcmCodec decodes. The encoder state is static and
 * runs on from call to call: the predictor, the step index and the PCM bytes (at most three) of a
 * sample pair that a call left unfinished. initEncoder starts it at predictor 0 and index 0.
 */
public class ImaAdpcmCodec {
    private static int predictor = 0;
    private static int index = 0;
    private static final byte[] pending = new byte[4];
    private static int pendingBytes = 0;

    public static synchronized void initEncoder() {
        predictor = 0;
        index = 0;
        pendingBytes = 0;
    }

    public static synchronized void deinitEncoder() {
        initEncoder();
    }

    /**
     * Encodes pcm[0..len) into out while out has room. retInfo[0] is the number of bytes written
     * and retInfo[1] the number of PCM bytes at the end of the input that did not fit; a tail too
     * short for a sample pair is kept for the next call instead.
     */
    public static synchronized void encode(byte[] pcm, int len, byte[] out, int[] retInfo) {
        int used = 0;
        int written = 0;
        while (written < out.length && pendingBytes + len - used >= 4) {
            while (pendingBytes < 4) {
                pending[pendingBytes++] = pcm[used++];
            }
            int low = encodeSample((short) ((pending[0] & 0xff) | pending[1] << 8));
            int high = encodeSample((short) ((pending[2] & 0xff) | pending[3] << 8));
            out[written++] = (byte) (low | high << 4);
            pendingBytes = 0;
        }
        if (written < out.length) {
            while (used < len) {
                pending[pendingBytes++] = pcm[used++];
            }
        }
        retInfo[0] = written;
        retInfo[1] = len - used;
    }

    private static int encodeSample(int sample) {
        int step = AdpcmCodec.STEP_TABLE[index];
        int diff = sample - predictor;
        int code = 0;
        if (diff < 0) {
            code = 8;
            diff = -diff;
        }
        if (diff >= step) {
            code |= 4;
            diff -= step;
        }
        if (diff >= step >> 1) {
            code |= 2;
            diff -= step >> 1;
        }
        if (diff >= step >> 2) {
            code |= 1;
        }
        predictor = AdpcmCodec.nextSample(predictor, index, code);
        index = AdpcmCodec.nextIndex(index, code);
        return code;
    }
}
