package com.p2p.extend;

/**
 * 16-byte head of an IOCTRL packet, behind the stream IO head: IOCTRL type in bytes 0-1 and
 * payload size in bytes 2-3 (little-endian, unsigned), the XOR key of the payload in byte 4,
 * bytes 5-15 reserved. The payload follows at offset 16.
 */
public class AVIOCtrlHead {

    private int ioCtrlType = 0;
    private int dataSize = 0;
    private byte xorKey = 0;

    public void setData(byte[] data, int offset) {
        ioCtrlType = Packet.byteArrayToShort_Little(data, offset) & 0xFFFF;
        dataSize = Packet.byteArrayToShort_Little(data, offset + 2) & 0xFFFF;
        xorKey = data[offset + 4];
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getIOCtrlType() {
        return ioCtrlType;
    }

    public byte getXorKey() {
        return xorKey;
    }
}
