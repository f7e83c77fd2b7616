package com.syrevio.util;

/**
 * IMA/DVI ADPCM decoder for the devices' audio frames. Each byte holds two 4-bit codes, low nibble
 * first, and each code gives one 16-bit little-endian PCM sample, so 160 bytes decode to 640.
 * The predictor and step index run on from one call to the next, as the device's stream does;
 * resetDecoder sets them from an audio frame head (its ADPCM pre-sample and step index).
 */
public class AdpcmCodec {
    static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};
    static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
            24623, 27086, 29794, 32767};

    private static int predictor = 0;
    private static int index = 0;

    /**
     * The pre-sample is a 16-bit value, so 65535 and -1 both mean -1; the index is kept within
     * the step table.
     */
    public static synchronized void resetDecoder(int preSample, int stepIndex) {
        predictor = (short) preSample;
        index = Math.max(0, Math.min(88, stepIndex));
    }

    /**
     * Decodes len bytes of in into len * 4 bytes of out.
     */
    public static synchronized void decode(byte[] in, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            for (int half = 0; half < 2; half++) {
                int code = in[i] >> (half * 4) & 0x0f;
                predictor = nextSample(predictor, index, code);
                index = nextIndex(index, code);
                out[i * 4 + half * 2] = (byte) predictor;
                out[i * 4 + half * 2 + 1] = (byte) (predictor >> 8);
            }
        }
    }

    /** The sample that a code gives after the previous sample at this step index. */
    static int nextSample(int previous, int stepIndex, int code) {
        int step = STEP_TABLE[stepIndex];
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        int sample = (code & 8) != 0 ? previous - diff : previous + diff;
        return Math.max(-32768, Math.min(32767, sample));
    }

    static int nextIndex(int stepIndex, int code) {
        return Math.max(0, Math.min(88, stepIndex + INDEX_TABLE[code & 7]));
    }
}
