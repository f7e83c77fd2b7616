package com.lorsatec.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * What the user draws becomes the values that ActivityMotionMask sends (motion mask bits,
 * private mask bytes, ROI coordinates).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {
    private static final int ALL_CELLS = (1 << 25) - 1;

    private DrawView create(int maskType) {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        view.setMaskType(maskType);
        return view;
    }

    private static void touch(DrawView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(DrawView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void motionMaskTapsAndDragsBecomeInverseBits() {
        DrawView view = create(DrawView.MASK_TYPE_MOTION);
        // as ActivityMotionMask: the device's mask first (cell 0 filled), then the size is known
        view.setMaskOfInverse(ALL_CELLS & ~1);
        view.layout(0, 0, 500, 500);

        tap(view, 50, 50);   // cell 0 toggles back to empty
        tap(view, 250, 50);  // cell 2 filled
        touch(view, MotionEvent.ACTION_DOWN, 250, 450);
        touch(view, MotionEvent.ACTION_MOVE, 150, 450);  // cell 21
        touch(view, MotionEvent.ACTION_MOVE, 250, 450);  // cell 22
        touch(view, MotionEvent.ACTION_UP, 250, 450);
        assertEquals(ALL_CELLS & ~(1 << 2 | 1 << 21 | 1 << 22), view.getMaskOfInverse());

        // the "left 3/5" button fills columns 0-2 of every row; columns 3 and 4 stay empty
        view.setThreeFifthsOfTheLeft();
        int expected = 0;
        for (int row = 0; row < 5; row++) {
            expected |= (1 << (row * 5 + 3)) | (1 << (row * 5 + 4));
        }
        assertEquals(expected, view.getMaskOfInverse());
        view.cleanMask();
        assertEquals(ALL_CELLS, view.getMaskOfInverse());
    }

    @Test
    public void privateMaskTapSetsTheCellByte() {
        DrawView view = create(DrawView.MASK_TYPE_PRIVATE);
        byte[] received = new byte[40 * 24];
        Arrays.fill(received, (byte) '0');
        view.setPrivacyMask(received);
        view.setPrivacyMask(new byte[5]); // wrong length: ignored
        view.layout(0, 0, 400, 240);

        tap(view, 15, 25); // 10 x 10 px cells: column 1, row 2
        byte[] expected = received.clone();
        expected[2 * 40 + 1] = '1';
        assertArrayEquals(expected, view.getPrivacyMask());
    }

    @Test
    public void roiDragBecomesTheNextFreeZone() {
        DrawView view = create(DrawView.MASK_TYPE_ROI);
        // zone 1 as the device reported it, zones 2 and 3 free (10000 = full width / height)
        view.saveCoordinates(new int[]{2500, 2500, 5000, 5000, 0, 0, 0, 0, 0, 0, 0, 0});
        view.layout(0, 0, 1000, 500);

        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertArrayEquals(new int[]{2500, 2500, 5000, 5000, 1000, 2000, 3000, 4000, 0, 0, 0, 0}, view.getRectangle());

        view.setRoiZoneFull();
        assertArrayEquals(new int[]{0, 0, 10000, 10000, 0, 0, 0, 0, 0, 0, 0, 0}, view.getRectangle());
    }

    @Test
    public void roiZonesDrawnBeforeTheDevicesZonesArrive() {
        // as ActivityMotionMask when the device's zones come after layout: none saved
        DrawView view = create(DrawView.MASK_TYPE_ROI);
        view.layout(0, 0, 1000, 500);
        view.setRoiZoneFull();
        tap(view, 600, 300); // no zone

        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertArrayEquals(new int[]{0, 0, 10000, 10000, 1000, 2000, 3000, 4000, 0, 0, 0, 0}, view.getRectangle());
    }
}
