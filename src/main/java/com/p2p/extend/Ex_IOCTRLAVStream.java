package com.p2p.extend;

/**
 * Payload of the stream commands (video, audio and speaker start/stop, manual recording), 8
 * bytes: camera index as a little-endian int in bytes 0-3, the stream's sub type in byte 4 and
 * its parameter (the quality asked for) in byte 5, bytes 6-7 reserved.
 */
public class Ex_IOCTRLAVStream {

    private final int camIndex;
    private final int subType;
    private final int param;

    public Ex_IOCTRLAVStream(int camIndex) {
        this(camIndex, 0, 0);
    }

    public Ex_IOCTRLAVStream(int camIndex, int subType, int param) {
        this.camIndex = camIndex;
        this.subType = subType;
        this.param = param;
    }

    public byte[] getBytes() {
        byte[] b = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, b, 0, 4);
        b[4] = (byte) subType;
        b[5] = (byte) param;
        return b;
    }
}
