/*
 * Checks IMA ADPCM coding: ImaAdpcmCodec turns 16-bit PCM into four bits per sample, and
 * AdpcmCodec decodes each 160-byte block into 640 bytes of PCM. Both codecs are driven through
 * static calls, so initEncoder and resetDecoder must run before a stream starts. One test bounds
 * the noise of a full round trip. The other shows that resetDecoder, given the previous block's
 * last sample and step index, brings the decoder back to the state it reached by decoding that
 * block.
 */
package com.syrevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdpcmCodecTest {

    /** 16-bit little-endian PCM of a 440 Hz tone at 8 kHz. */
    private static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // The amplitude of 8000 stays well inside the signed 16-bit range; the sample is
            // written low byte first.
            int s = (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[i * 2] = (byte) s;
            pcm[i * 2 + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static int sample(byte[] pcm, int i) {
        // Masking the low byte stops sign extension, while the high byte keeps its sign through
        // the shift and the cast to short.
        return (short) ((pcm[i * 2] & 0xff) | pcm[i * 2 + 1] << 8);
    }

    /** Encodes as the intercom thread does: reads of 1022 bytes, the unconsumed tail moved to the front. */
    private static byte[] encode(byte[] pcm) {
        // Two bytes per sample go in and half a byte comes out, so 3200 samples give 6400 PCM
        // bytes and 1600 ADPCM bytes.
        byte[] adpcm = new byte[pcm.length / 4];
        int adpcmSize = 0;
        byte[] buffer = new byte[1024];
        byte[] encoded = new byte[100];
        ImaAdpcmCodec.initEncoder();
        for (int read = 0; read < pcm.length; read += 1022) {
            int readBytes = Math.min(1022, pcm.length - read);
            System.arraycopy(pcm, read, buffer, 0, readBytes);
            // retInfo[0] is the number of encoded bytes produced and retInfo[1] the number of
            // bytes left unconsumed at the end of the buffer. The leftover is moved to the front
            // and fed again until encode leaves nothing over.
            while (readBytes > 0) {
                int[] retInfo = {0, 0};
                ImaAdpcmCodec.encode(buffer, readBytes, encoded, retInfo);
                System.arraycopy(buffer, readBytes - retInfo[1], buffer, 0, retInfo[1]);
                readBytes = retInfo[1];
                System.arraycopy(encoded, 0, adpcm, adpcmSize, retInfo[0]);
                adpcmSize += retInfo[0];
            }
        }
        ImaAdpcmCodec.deinitEncoder();
        // Every input byte must have been encoded, e.g. exactly 1600 output bytes for the
        // 3200-sample tone.
        assertEquals(adpcm.length, adpcmSize);
        return adpcm;
    }

    @Test
    public void encodedToneDecodesCloseToInput() {
        byte[] pcm = tone(3200);
        byte[] adpcm = encode(pcm);
        byte[] decoded = new byte[pcm.length];
        byte[] block = new byte[640];
        AdpcmCodec.resetDecoder(0, 0);
        // Each 160-byte block decodes to 320 samples, or 640 bytes, so the output offset is four
        // times the input offset.
        for (int off = 0; off < adpcm.length; off += 160) {
            byte[] in = new byte[160];
            System.arraycopy(adpcm, off, in, 0, 160);
            AdpcmCodec.decode(in, 160, block);
            System.arraycopy(block, 0, decoded, off * 4, 640);
        }
        double err = 0;
        double sig = 0;
        // after the step size has adapted to the tone
        for (int i = 40; i < 3200; i++) {
            err += Math.pow(sample(decoded, i) - sample(pcm, i), 2);
            sig += Math.pow(sample(pcm, i), 2);
        }
        // The error energy must stay under 1% of the signal energy.
        assertTrue("noise/signal " + err / sig, err / sig < 0.01);
    }

    @Test
    public void resetFromFrameHeadDecodesLikeTheRunningDecoder() {
        // 640 samples encode to 320 bytes, which is exactly two 160-byte blocks.
        byte[] adpcm = encode(tone(640));
        byte[] first = new byte[160];
        byte[] second = new byte[160];
        System.arraycopy(adpcm, 0, first, 0, 160);
        System.arraycopy(adpcm, 160, second, 0, 160);
        byte[] pcmFirst = new byte[640];
        byte[] continuous = new byte[640];
        AdpcmCodec.resetDecoder(0, 0);
        AdpcmCodec.decode(first, 160, pcmFirst);
        AdpcmCodec.decode(second, 160, continuous);

        // what the frame head of the second block carries: the last sample and the step index then
        int[] indexChange = {-1, -1, -1, -1, 2, 4, 6, 8};
        int index = 0;
        for (int i = 0; i < 320; i++) {
            index = Math.max(0, Math.min(88, index + indexChange[first[i / 2] >> (i % 2 * 4) & 7]));
        }
        // the decoder has run on elsewhere; the head brings it back (the pre-sample as a 16-bit field)
        byte[] stale = new byte[640];
        // Decoding the second block once more moves the decoder past the state that the first
        // block left.
        AdpcmCodec.decode(second, 160, stale);
        // The & 0xffff turns the signed sample into its unsigned 16-bit field, e.g. -1 becomes
        // 65535.
        AdpcmCodec.resetDecoder(sample(pcmFirst, 319) & 0xffff, index);
        byte[] resumed = new byte[640];
        AdpcmCodec.decode(second, 160, resumed);
        assertArrayEquals(continuous, resumed);
    }
}
