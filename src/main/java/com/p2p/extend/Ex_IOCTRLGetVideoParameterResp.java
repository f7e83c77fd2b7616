/*
 * Decodes a video-parameter reply into quality, orientation and environment; the orientation and
 * environment getters force out-of-range values to 0.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetVideoParameterResp {
    public static final int LEN_HEAD = 8;

    private short quality = 0;
    private short orientation = 0;
    private short environment = 0;

    private void reset() {
        this.quality = 0;
        this.orientation = 0;
        this.environment = 0;
    }

    public int getEnvironment() {
        // A value above 2 is replaced by 0 in the field itself, so environment 5 reads as 0 from
        // then on.
        if (this.environment < 0 || this.environment > 2) {
            this.environment = 0;
        }
        return this.environment;
    }

    public int getOrientation() {
        // Same clamp for orientation, with 3 as the top.
        if (this.orientation < 0 || this.orientation > 3) {
            this.orientation = 0;
        }
        return this.orientation;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setData(byte[] buff, int pos) {
        if (buff == null || buff.length < 8) {
            reset();
            return;
        }
        // Layout from pos: channel and brightness bytes are read and dropped, then quality,
        // orientation and environment sit at pos + 2 to pos + 4.
        byte ctrl_channel = buff[pos];
        byte brightness = buff[pos + 1];
        this.quality = (short) (buff[pos + 2] & 255);
        this.orientation = (short) (buff[pos + 3] & 255);
        this.environment = (short) (buff[pos + 4] & 255);
    }
}
