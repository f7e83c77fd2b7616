package com.lorsatec.jcloud;

import android.content.Context;

import com.torriza.sighthd.R;

/**
 * Where the jcloud API lives. Read from the app's resources before the first request.
 */
public class Constants {
    static String serverUrl;

    public static void init(Context context) {
        serverUrl = context.getString(R.string.jcloud_server_url);
    }
}
