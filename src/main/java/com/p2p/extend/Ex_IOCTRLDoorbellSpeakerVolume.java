/*
 * Mirrors a 16-byte audio-settings record, so setData followed by getData sends the device's own
 * bytes back with only speaker volume and the record-without-audio flag changed. Byte 4 holds the
 * volume, stored one higher than the level the getter and setter use, and byte 14 holds the flag.
 * Bytes 7 and 15 are not kept, so getData always returns them as zero.
 */
package com.p2p.extend;

public class Ex_IOCTRLDoorbellSpeakerVolume {
    public static final int LEN_HEAD = 16;
    /**
     * Command codes in set and get request/response pairs, each response code being its request
     * code plus one.
     */
    public static final int SET_AUDIO_SETTING_REQ = 198;
    public static final int SET_AUDIO_SETTING_RESP = 199;
    public static final int GET_AUDIO_SETTING_REQ = 200;
    public static final int GET_AUDIO_SETTING_RESP = 201;

    private byte byte0 = 0;
    private byte byte1 = 0;
    private byte byte2 = 0;
    private byte byte3 = 0;
    private byte outVolume = 0;
    private byte byte5 = 0;
    private byte byte6 = 0;
    private byte byte8 = 0;
    private byte byte9 = 0;
    private byte byte10 = 0;
    private byte byte11 = 0;
    private byte byte12 = 0;
    private byte byte13 = 0;
    private byte recordWithoutAudio = 0;

    public Ex_IOCTRLDoorbellSpeakerVolume() {
        reset();
    }

    private void reset() {
        this.byte0 = 0;
        this.byte1 = 0;
        this.byte2 = 0;
        this.byte3 = 0;
        this.outVolume = 0;
        this.byte5 = 0;
        this.byte6 = 0;
        this.byte8 = 0;
        this.byte9 = 0;
        this.byte10 = 0;
        this.byte11 = 0;
        this.byte12 = 0;
        this.byte13 = 0;
        this.recordWithoutAudio = 0;
    }

    /**
     * Skips reset, which changes nothing because setData assigns every stored field.
     */
    public Ex_IOCTRLDoorbellSpeakerVolume(byte[] buff) {
        setData(buff);
    }

    public byte[] getData() {
        byte[] buff = new byte[LEN_HEAD];
        buff[0] = this.byte0;
        buff[1] = this.byte1;
        buff[2] = this.byte2;
        buff[3] = this.byte3;
        buff[4] = this.outVolume;
        buff[5] = this.byte5;
        buff[6] = this.byte6;
        buff[8] = this.byte8;
        buff[9] = this.byte9;
        buff[10] = this.byte10;
        buff[11] = this.byte11;
        buff[12] = this.byte12;
        buff[13] = this.byte13;
        buff[14] = this.recordWithoutAudio;
        return buff;
    }

    /**
     * Removes the +1 offset: stored 4 gives 3. A stored 0, or a byte of 128 or more (negative as a
     * Java byte), gives 0.
     */
    public int getOutVolume() {
        if (this.outVolume > 0) {
            return this.outVolume - 1;
        }
        return 0;
    }

    public boolean isRecordWithoutAudioEnabled() {
        return this.recordWithoutAudio == 1;
    }

    /**
     * Needs at least 15 bytes; bytes 7 and 15 are not read.
     */
    public void setData(byte[] buff) {
        this.byte0 = buff[0];
        this.byte1 = buff[1];
        this.byte2 = buff[2];
        this.byte3 = buff[3];
        this.outVolume = buff[4];
        this.byte5 = buff[5];
        this.byte6 = buff[6];
        this.byte8 = buff[8];
        this.byte9 = buff[9];
        this.byte10 = buff[10];
        this.byte11 = buff[11];
        this.byte12 = buff[12];
        this.byte13 = buff[13];
        this.recordWithoutAudio = buff[14];
    }

    /**
     * Stores the level plus one, so level 0 goes out as 1; the cast keeps only the low 8 bits.
     */
    public void setOutVolume(int outVolume) {
        this.outVolume = (byte) (outVolume + 1);
    }

    public void setRecordWithoutAudioEnabled(boolean enabled) {
        this.recordWithoutAudio = enabled ? (byte) 1 : (byte) 0;
    }
}
