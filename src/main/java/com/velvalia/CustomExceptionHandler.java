package com.velvalia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler of uncaught exceptions: appends the crash with its stack trace to the crash log
 * in the sandbox path (stack.trace, which AppAnalysis reads back), schedules the restart of the
 * given activity a second later, then hands the exception on to the next handler, by default the
 * one installed before (which ends the process).
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";

    private final Context context;
    private final Class<?> restartActivity;
    private final Context appContext;
    private final String sandboxPath;
    private final Thread.UncaughtExceptionHandler nextHandler;

    public CustomExceptionHandler(Context context, Class<?> restartActivity, Context appContext,
                                  String sandboxPath, Thread.UncaughtExceptionHandler nextHandler) {
        this.context = context;
        this.restartActivity = restartActivity;
        this.appContext = appContext;
        this.sandboxPath = sandboxPath;
        this.nextHandler = nextHandler != null ? nextHandler : Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(sandboxPath, "stack.trace"), true))) {
            out.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date())
                    + " thread " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "write crash log failed, " + e.getMessage());
        }

        if (restartActivity != null) {
            Intent intent = new Intent(context, restartActivity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending);
        }

        if (nextHandler != null) {
            nextHandler.uncaughtException(thread, ex);
        }
    }
}
