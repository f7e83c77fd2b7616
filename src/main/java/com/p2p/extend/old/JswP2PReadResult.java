package com.p2p.extend.old;

import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;

/**
 * What JswP2PCmd.readCamData read last: the heads of the packet and its payload, from offset 0 of
 * the data buffer.
 */
public class JswP2PReadResult {

    private final AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
    private final Ex_AuthHead stAuthHead = new Ex_AuthHead();
    private final AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();
    private final AVFrameHead stFrameHead = new AVFrameHead();
    private byte[] dataBuf = new byte[0];
    private byte[] tempBuf = new byte[0];
    private int dataSize = 0;

    /**
     * Makes the data buffer (and the read buffer beside it) exactly size bytes long, so that its
     * length is the length of the part just read, as the reply parsers expect.
     */
    public void requestBuffer(int size) {
        if (dataBuf.length != size) {
            dataBuf = new byte[size];
            tempBuf = new byte[size];
        }
    }

    public byte[] getDataBuf() {
        return dataBuf;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public AVStreamIOHead getpStreamIOHead() {
        return pStreamIOHead;
    }

    public Ex_AuthHead getStAuthHead() {
        return stAuthHead;
    }

    public AVFrameHead getStFrameHead() {
        return stFrameHead;
    }

    public AVIOCtrlHead getStIOCtrlHead() {
        return stIOCtrlHead;
    }

    public byte[] getTempBuf() {
        return tempBuf;
    }
}
