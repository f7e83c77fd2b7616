package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * One-line alerts and toasts.
 */
public class Alert {

    /**
     * A message with one button that closes it; a null title shows none.
     */
    public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence buttonText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
