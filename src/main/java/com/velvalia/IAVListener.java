package com.velvalia;

import android.graphics.Bitmap;

/**
 * Receives a device's connection and AV events (the 5001-5099 connection statuses, 5111-5218 AV
 * information) with the device as obj, and its decoded video frames.
 */
public interface IAVListener {

    void updateAVInfo(int codeInfo, Object obj, int arg1, int arg2);

    void updateAVInfo2(int codeInfo, Object obj, int arg1, int arg2);

    void updateVFrame(Bitmap bitmap, Object obj);
}
