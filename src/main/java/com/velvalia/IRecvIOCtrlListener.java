package com.velvalia;

/**
 * Receives the IOCTRL replies of a device: the reply type, the device and the reply payload.
 */
public interface IRecvIOCtrlListener {

    void onRecvIOCtrlData(int ioCtrlType, Object obj, byte[] data);
}
