package com.velvalia.app02hd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalia.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.DeviceStandIn;

/**
 * Starts the app as Android does, with Robolectric as the host: MainApplication, then the
 * launcher activity ActivityMain, while the device stand-in holds two cameras on loopback. Writes
 * the screen's visible texts to target/screen.txt and a picture of it to target/screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This comes before any activity code, so the native graphics' first buffer copy is not
        // made on two decoding threads at once.
        AppTestSupport.initNativeGraphics();
        DeviceStandIn devices = new DeviceStandIn();
        devices.add("HD-00112233-ABCDE", "Front door", "123456", "DC-X2");
        devices.add("HD-00445566-FGHIJ", "Garden", "123456", "WAPP-RAS");
        devices.start(0);
        // the two cameras as the user has stored them before
        for (DeviceStandIn.Device d : devices.devices()) {
            DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), d.name, d.did, d.password);
        }
        try {
            ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            View root = controller.get().getWindow().getDecorView();
            try (PrintWriter out = new PrintWriter(new File("target/screen.txt"), "UTF-8")) {
                writeTexts(root, out);
            }
            // With EXACTLY 480x800, the picture's size does not depend on the host display. Layout
            // must follow measure before draw.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } finally {
            devices.stop();
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are written, in depth-first pre-order, a parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
