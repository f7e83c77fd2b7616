/*
 * Connects a P2PDev to a local DeviceStandIn device, attaches a TouchedView to channel 0, and
 * checks both that a video frame arrives and that drawing scales it into the view. setUp registers
 * one device id with its password and starts the device side before P2PDev.initAll. tearDown
 * undoes these steps in reverse: it stops the connection, deinitialises, then stops the device.
 */
package com.lorsatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velvalia.P2PDev;

import com.velvalia.app02hd.AppTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * The live view shows the frames of the camera attached to it, from the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchedViewTest {
    private static final String DID = "TEST-000002-ABCDE";
    private DeviceStandIn standIn;
    private P2PDev dev;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initNativeGraphics();
        standIn = new DeviceStandIn();
        // The password registered here must match the one the test later passes to setView_pwd.
        standIn.add(DID, "Porch", "secret1", "WAPP");
        standIn.start(0);
        P2PDev.initAll("local");
    }

    @After
    public void tearDown() throws Exception {
        dev.stopConn(true);
        P2PDev.deinitAll();
        standIn.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds in all. Each round idles the main
        // looper so that callbacks posted to it can run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachedCameraFramesAreKeptAndDrawnIntoTheView() throws Exception {
        dev = P2PDev.getInstance(RuntimeEnvironment.getApplication(), DID);
        dev.setView_pwd("secret1");
        assertTrue(dev.startConn(0));
        // startConn returning true does not mean the device is connected yet, so the test waits
        // for isConnected.
        waitFor(dev::isConnected);
        TouchedView view = new TouchedView(RuntimeEnvironment.getApplication(), null);
        // The view is attached before startAV so it receives the stream from its first frame.
        view.attachCamera(dev, 0);
        dev.startAV(1, 0, (byte) 0, 0L, true);
        waitFor(() -> view.getLastFrame() != null);

        Bitmap frame = view.getLastFrame();
        assertEquals(320, frame.getWidth());
        // Detaching and stopping the stream first means no newer frame can replace the one being
        // compared.
        view.deAttachCamera();
        dev.stopAV();
        // at twice the frame's size each frame pixel covers 2x2 view pixels
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 480);
        Bitmap shown = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Frame pixel (160, 120) maps to view pixels 320 to 321 by 240 to 241; the test samples
        // the second of each pair.
        assertEquals(frame.getPixel(160, 120), shown.getPixel(321, 241));
    }
}
