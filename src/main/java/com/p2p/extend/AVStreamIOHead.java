package com.p2p.extend;

/**
 * 4-byte head in front of every packet on a P2P channel: the size of what follows in bytes 0-2
 * (little-endian) and the stream IO type (AUTH_AV_IO_Proto.SIO_TYPE_*) in byte 3.
 */
public class AVStreamIOHead {

    private int dataSize = 0;
    private int streamIOType = 0;

    public void setData(byte[] data) {
        dataSize = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16;
        streamIOType = data[3] & 0xFF;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getStreamIOType() {
        return streamIOType;
    }
}
