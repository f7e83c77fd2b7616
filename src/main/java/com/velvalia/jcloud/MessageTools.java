/*
 * Shows a short toast on the given context with the given text.
 */
package com.velvalia.jcloud;

import android.content.Context;
import android.widget.Toast;

public class MessageTools {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
