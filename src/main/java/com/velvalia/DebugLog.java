package com.velvalia;

import android.util.Log;

/**
 * Debug logging of the device core and the screens (com.velvalia.app02hd imports it).
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
