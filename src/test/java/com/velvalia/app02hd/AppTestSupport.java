package com.velvalia.app02hd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelin.CommonTools;
import com.p2p.pppp_api.PPCS_APIs;
import com.torriza.sighthd.R;
import com.velvalia.SearchDID;
import com.velvalia.helper.DatabaseHelper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the app's Robolectric tests share: a fresh app's singletons, the main looper run, waits for the app's threads. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Clears the process-wide singletons of these classes, so that a test starts as a fresh app would. */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField(c == DatabaseHelper.class ? "__instance" : c == SearchDID.class ? "s"
                    : c == CommonTools.class ? "webController" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Makes the native graphics' first buffer copy on the main thread: made at once on two decoding threads, it can
     * abort the JVM.
     */
    public static void initNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
    }

    /** Whether the P2P library is released (deinitialised), as the app leaves it when its last screen ends. */
    public static boolean p2pReleased() {
        try {
            Field initialized = PPCS_APIs.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            return !initialized.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device list's row of the camera with this name, or null. */
    public static View row(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.DevicesListRecycleView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.cam_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The camera names of the device list's rows, in order. */
    public static List<String> rowNames(Activity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.DevicesListRecycleView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cam_name)).getText().toString());
        }
        return names;
    }

    /** The view below this one that shows exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last shown dialog that is showing and holds this view, or null. */
    public static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20000, condition);
    }

    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
