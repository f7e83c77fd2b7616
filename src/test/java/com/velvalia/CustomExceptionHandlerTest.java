/*
 * Installs a CustomExceptionHandler as the default uncaught-exception handler and crashes a named
 * worker thread. Through AppAnalysis it then checks that a crash log was written with the thread
 * name, the exception and an APP INFO section. The exception must also reach the default handler
 * set before the install. An alarm must be scheduled whose intent targets the given activity
 * class. The earlier default handler is restored in finally, because the setting is global to the
 * JVM.
 */
package com.velvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.velvalia.utility.AppAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomExceptionHandlerTest {

    @Test
    public void uncaughtExceptionLandsInTheCrashLogAndRestartsTheActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The crash log lives under the app's files directory; it must be absent at the start, so
        // a later hit comes from this crash alone.
        AppAnalysis analysis = AppAnalysis.getInstance().setSandboxPath(app.getFilesDir().getPath());
        assertFalse(analysis.crashLogExist());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // This handler is the default when CustomExceptionHandler is created, and the later
        // assertSame expects the crash to arrive here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            // installed as ActivityMain installs it
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                    app, Activity.class, app, analysis.getSandBoxPath(), null));
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("camera list broke");
            }, "worker-7");
            crashing.start();
            // join waits until the thread and the handler have finished, so the log and the alarm
            // exist before the checks run.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        assertTrue(analysis.crashLogExist());
        String trace = analysis.getTraceLog("1.0", "").toString();
        assertTrue(trace, trace.contains("thread worker-7"));
        assertTrue(trace, trace.contains("java.lang.IllegalStateException: camera list broke"));
        assertTrue(trace, trace.contains("APP INFO"));
        assertSame(IllegalStateException.class, handedOn.get().getClass());
        AlarmManager alarm = app.getSystemService(AlarmManager.class);
        // The shadow of the alarm's PendingIntent gives back the saved Intent, whose component
        // must be the activity class passed in.
        assertEquals(Activity.class.getName(), shadowOf(shadowOf(alarm).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
