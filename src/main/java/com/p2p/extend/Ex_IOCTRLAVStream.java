package com.p2p.extend;

/**
 * Payload of the stream commands (video, audio and speaker start/stop, manual recording), 8
 * bytes: camera index as a little-endian int in bytes 0-3, bytes 4-7 reserved.
 */
public class Ex_IOCTRLAVStream {

    private final int camIndex;

    public Ex_IOCTRLAVStream(int camIndex) {
        this.camIndex = camIndex;
    }

    public byte[] getBytes() {
        byte[] b = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, b, 0, 4);
        return b;
    }
}
