/*
 * Stands in for the native H.264 decoder (JNI class H264Codec) that SynchronizedH264Decoder wraps. It decodes no
 * pictures. It reads an H.264 Annex-B byte stream (NAL units after 00 00 01 or 00 00 00 01 start codes) and takes
 * the frame size from the stream's sequence parameter set (NAL type 7, laid out as in H.264 7.3.2.1: the width and
 * height in macroblocks, frame_mbs_only and the frame cropping). For each call whose input holds a slice (NAL type 1
 * or 5) once a size is known, it fills the output with a flat grey RGB_565 picture of that size.
 * H264Decode returns the bytes consumed (the whole input), or -1 for input without a start code or a picture larger
 * than the output; info[0] = the bytes consumed when a picture came out, else 0; info[2] = width; info[3] = height.
 * InitCodec and UninitCodec forget the size, so a new stream starts with its SPS.
 */
package com.syrevio.util;

public class H264Codec {
    private static int width = 0;
    private static int height = 0;

    public static synchronized int InitCodec(byte type) {
        width = 0;
        height = 0;
        return 0;
    }

    public static synchronized void UninitCodec() {
        width = 0;
        height = 0;
    }

    public static synchronized int H264Decode(byte[] out, byte[] in, int len, int[] info) {
        int nal = nextNal(in, 0, len);
        if (nal < 0) {
            return -1;
        }
        boolean slice = false;
        while (nal >= 0 && nal < len) {
            int next = nextNal(in, nal, len);
            int type = in[nal] & 0x1f;
            if (type == 7) {
                readSps(in, nal + 1, next < 0 ? len : next - 3);
            } else if (type == 1 || type == 5) {
                slice = true;
            }
            nal = next;
        }
        boolean picture = slice && width > 0 && height > 0;
        if (picture) {
            int size = width * height * 2;
            if (size > out.length) {
                return -1;
            }
            // RGB_565 mid grey 0x8410, little-endian as Bitmap.copyPixelsFromBuffer reads it
            for (int i = 0; i < size; i += 2) {
                out[i] = 0x10;
                out[i + 1] = (byte) 0x84;
            }
        }
        info[0] = picture ? len : 0;
        info[2] = width;
        info[3] = height;
        return len;
    }

    /** The offset of the NAL unit after the next start code at or after from, or -1. */
    private static int nextNal(byte[] in, int from, int len) {
        for (int i = from; i + 2 < len; i++) {
            if (in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 1) {
                return i + 3;
            }
        }
        return -1;
    }

    private static void readSps(byte[] in, int start, int end) {
        // The RBSP: emulation prevention bytes (the 03 of 00 00 03) removed
        byte[] rbsp = new byte[Math.max(0, end - start)];
        int n = 0;
        int zeros = 0;
        for (int i = start; i < end; i++) {
            if (zeros >= 2 && in[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = in[i] == 0 ? zeros + 1 : 0;
            rbsp[n++] = in[i];
        }
        Bits b = new Bits(rbsp, n);
        try {
            int profile = b.u(8);
            b.u(16); // constraint flags and level
            b.ue(); // seq_parameter_set_id
            int chroma = 1;
            int cropChroma = 1;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                    || profile == 134 || profile == 135) {
                chroma = b.ue();
                // separate colour planes are cropped like monochrome
                cropChroma = chroma == 3 && b.u(1) == 1 ? 0 : chroma;
                b.ue();
                b.ue();
                b.u(1);
                if (b.u(1) == 1) {
                    for (int i = 0; i < (chroma == 3 ? 12 : 8); i++) {
                        if (b.u(1) == 1) {
                            int last = 8;
                            int next = 8;
                            for (int j = 0; j < (i < 6 ? 16 : 64); j++) {
                                if (next != 0) {
                                    next = (last + b.se() + 256) % 256;
                                }
                                last = next == 0 ? last : next;
                            }
                        }
                    }
                }
            }
            b.ue(); // log2_max_frame_num_minus4
            int pocType = b.ue();
            if (pocType == 0) {
                b.ue();
            } else if (pocType == 1) {
                b.u(1);
                b.se();
                b.se();
                for (int i = b.ue(); i > 0; i--) {
                    b.se();
                }
            }
            b.ue(); // max_num_ref_frames
            b.u(1);
            int widthMbs = b.ue() + 1;
            int heightMapUnits = b.ue() + 1;
            int frameMbsOnly = b.u(1);
            if (frameMbsOnly == 0) {
                b.u(1);
            }
            b.u(1); // direct_8x8_inference_flag
            int cropX = cropChroma == 1 || cropChroma == 2 ? 2 : 1;
            int cropY = (cropChroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
            int w = widthMbs * 16;
            int h = (2 - frameMbsOnly) * heightMapUnits * 16;
            if (b.u(1) == 1) {
                w -= cropX * (b.ue() + b.ue());
                h -= cropY * (b.ue() + b.ue());
            }
            width = w;
            height = h;
        } catch (ArrayIndexOutOfBoundsException e) {
            // a truncated SPS gives no size
        }
    }

    /** Reads bits MSB first, with the Exp-Golomb codes of H.264 9.1. */
    private static class Bits {
        private final byte[] data;
        private final int length;
        private int pos = 0;

        Bits(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        int u(int count) {
            int v = 0;
            for (int i = 0; i < count; i++, pos++) {
                if (pos >= length * 8) {
                    throw new ArrayIndexOutOfBoundsException(pos);
                }
                v = v << 1 | (data[pos >> 3] >> (7 - (pos & 7)) & 1);
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
