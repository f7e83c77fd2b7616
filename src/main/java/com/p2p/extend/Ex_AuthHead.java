package com.p2p.extend;

/**
 * 16-byte head of an authentication packet (stream IO type SIO_TYPE_AUTH), laid out like
 * AVIOCtrlHead: auth type (AUTH_AV_IO_Proto.AUTH_TYPE_*) in bytes 0-1, payload size in bytes 2-3,
 * little-endian. The 16-byte challenge or key follows at offset 16.
 */
public class Ex_AuthHead {

    private int authType = 0;
    private int dataSize = 0;

    public void setData(byte[] data) {
        authType = Packet.byteArrayToShort_Little(data, 0) & 0xFFFF;
        dataSize = Packet.byteArrayToShort_Little(data, 2) & 0xFFFF;
    }

    public int getAuthType() {
        return authType;
    }

    public int getDataSize() {
        return dataSize;
    }
}
