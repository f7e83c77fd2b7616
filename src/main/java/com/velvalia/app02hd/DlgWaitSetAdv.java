package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torriza.sighthd.R;

/**
 * A wait dialog that closes itself the given number of seconds after show(): a spinner with a
 * message (layout loading_dlgwait), or, with progress false, the message alone (a result such as
 * "saved" or "download failed"). The int and CharSequence forms add a title.
 */
public class DlgWaitSetAdv {
    private final AlertDialog dialog;
    private final int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::dismiss;

    public DlgWaitSetAdv(Context context, int seconds, int msgId) {
        this(context, seconds, msgId, true, null);
    }

    public DlgWaitSetAdv(Context context, int seconds, int msgId, boolean progress) {
        this(context, seconds, msgId, progress, null);
    }

    public DlgWaitSetAdv(Context context, int seconds, int msgId, int titleId) {
        this(context, seconds, msgId, true, context.getText(titleId));
    }

    public DlgWaitSetAdv(Context context, int seconds, int msgId, CharSequence title) {
        this(context, seconds, msgId, true, title);
    }

    private DlgWaitSetAdv(Context context, int seconds, int msgId, boolean progress, CharSequence title) {
        this.seconds = seconds;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (progress) {
            View view = View.inflate(context, R.layout.loading_dlgwait, null);
            ((TextView) view.findViewById(R.id.text_tip)).setText(msgId);
            builder.setView(view);
        } else {
            builder.setMessage(msgId);
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, seconds * 1000L);
    }

    public void dismiss() {
        handler.removeCallbacks(timeout);
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
