/*
 * Encodes and decodes an RF433 door chime ringtone as an 8-byte item whose fourth byte carries the
 * value, stored one higher than the ringtone number.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLDoorChimeRingtone {
    public static final int LEN_HEAD = 8;

    private byte ringtone = 0;

    public Ex_IOCTRLDoorChimeRingtone() {
        reset();
    }

    public Ex_IOCTRLDoorChimeRingtone(byte[] buff) {
        setData(buff);
    }

    private void reset() {
        this.ringtone = 0;
    }

    /**
     * Only byte 3 is set; the item id, length and reserved bytes go out as zero.
     */
    public byte[] getBytes() {
        byte[] buff = new byte[LEN_HEAD];
        Arrays.fill(buff, (byte) '\0');
        buff[3] = this.ringtone;
        return buff;
    }

    /**
     * Undoes the +1 offset, so stored 3 gives 2; stored 0 maps to 0xFE and stored 255 to 0xFF.
     */
    public int getRF433DoorChimeRingtone() {
        switch (this.ringtone & 0xFF) {
            case 0:
                return 0xFE;
            case 255:
                return 0xFF;
            default:
                return (this.ringtone & 0xFF) - 1;
        }
    }

    /**
     * Needs at least 4 bytes; the first three are read but only byte 3 is kept.
     */
    public void setData(byte[] buff) {
        byte itemId = buff[0];
        byte itemLen = buff[1];
        byte rsv = buff[2];
        this.ringtone = buff[3];
    }

    public void setRF433DoorChimeRingtone(int ringtone) {
        this.ringtone = (byte) (ringtone + 1);
    }
}
