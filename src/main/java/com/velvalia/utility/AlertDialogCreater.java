package com.velvalia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a dialog whose whole content is one layout, so the caller can look its views up at once:
 * wrapped to the layout, filling the screen, or filling the screen's width.
 */
public class AlertDialogCreater {

    public static AlertDialog getAlertDialog(Context context, int layoutId) {
        return create(context, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static AlertDialog getFullScreenAlertDialog(Context context, int layoutId) {
        return create(context, layoutId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    public static AlertDialog getLargeAlertDialog(Context context, int layoutId) {
        return create(context, layoutId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    private static AlertDialog create(Context context, int layoutId, int width, int height, int theme) {
        AlertDialog dialog = new AlertDialog.Builder(context, theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layoutId);
        window.setLayout(width, height);
        // AlertDialog keeps the keyboard away from a content it did not set; the layouts may
        // hold text fields.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }
}
