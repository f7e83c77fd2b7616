/*
 * Compares ContextCompat.checkSelfPermission's answer for the given permission with
 * PERMISSION_GRANTED, giving callers a plain true or false.
 */
package com.velvalia.security;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a runtime permission.
 */
public class permissionCheck {

    public static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
