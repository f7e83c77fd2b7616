package com.p2p.extend;

/**
 * 16-byte head of an audio, video or file frame, behind the stream IO head. Little-endian:
 * codec id (AUTH_AV_IO_Proto.CODECID_*) in bytes 0-1, online user count in byte 2, frame flag
 * (VFRAME_FLAG_*) in byte 3, the XOR key of the payload in byte 4, byte 5 the remote-recording
 * flag of a video frame or the ADPCM step index of an audio frame, bytes 6-7 the ADPCM predicted
 * sample, payload size in bytes 8-11 and the device time stamp in ms in bytes 12-15.
 */
public class AVFrameHead {

    private int codecID = 0;
    private int onlineNum = 0;
    private int flag = 0;
    private byte xorKey = 0;
    private int extra = 0;
    private int adpcmPreSample = 0;
    private int dataSize = 0;
    private long timeStamp = 0;

    public void setData(byte[] data, int offset) {
        codecID = Packet.byteArrayToShort_Little(data, offset) & 0xFFFF;
        onlineNum = data[offset + 2] & 0xFF;
        flag = data[offset + 3] & 0xFF;
        xorKey = data[offset + 4];
        extra = data[offset + 5] & 0xFF;
        adpcmPreSample = Packet.byteArrayToShort_Little(data, offset + 6);
        dataSize = Packet.byteArrayToInt_Little(data, offset + 8);
        timeStamp = Packet.byteArrayToInt_Little(data, offset + 12) & 0xFFFFFFFFL;
    }

    public int getAdpcmAudioIndex() {
        return extra;
    }

    public int getAdpcmPreSample() {
        return adpcmPreSample;
    }

    public int getCodecID() {
        return codecID;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getFlag() {
        return flag;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public byte getXorKey() {
        return xorKey;
    }

    public int isRemoteRecording() {
        return extra;
    }
}
