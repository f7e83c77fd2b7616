/*
 * Gives thread subclasses logging tagged per instance. Debug and verbose messages print only after
 * setDebugMode(true); info and warning messages always print.
 */
package com.p2p.device;

import android.util.Log;

public class BaseThread extends Thread {

    /**
     * Joins the runtime class's simple name with its hashCode in hex, so separate instances log
     * under separate tags.
     */
    public final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private boolean debugEnabled = false;

    protected void logd(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    protected void logi(String msg) {
        Log.i(TAG, msg);
    }

    protected void logv(String msg) {
        if (debugEnabled) {
            Log.v(TAG, msg);
        }
    }

    protected void logw(String msg) {
        Log.w(TAG, msg);
    }

    public void setDebugMode(boolean enable) {
        this.debugEnabled = enable;
    }
}
