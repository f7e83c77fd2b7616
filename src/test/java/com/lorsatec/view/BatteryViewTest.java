/*
 * Renders BatteryView into a native-graphics bitmap and compares sampled pixels with the battery
 * colour resources. It does this first at half level, then at a low level that an out-of-range
 * call must not overwrite.
 */
package com.lorsatec.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.lorsatec.ipcamapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {

    /** A 100 px wide view is 180 high; its level area runs from y 32 to 175. */
    private static Bitmap draw(BatteryView view) {
        // Exact 100 by 180 specs fix the geometry, so the level area spans y 32 to 175 and the
        // sampled rows land where expected.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 180);
        Bitmap bmp = Bitmap.createBitmap(100, 180, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void showsTheLevelItIsGiven() {
        BatteryView view = new BatteryView(RuntimeEnvironment.getApplication());
        int fg = ContextCompat.getColor(view.getContext(), R.color.batteryForeground);
        int bg = ContextCompat.getColor(view.getContext(), R.color.batteryBackground);
        int lowFg = ContextCompat.getColor(view.getContext(), R.color.batteryLowForeground);
        int lowBg = ContextCompat.getColor(view.getContext(), R.color.batteryLowBackground);

        view.setPercent(50);
        Bitmap half = draw(view);
        // At 50 percent, the fill top is about y 103.5 (halfway between 32 and 175), so y 150 is
        // filled and y 60 is background.
        assertEquals(fg, half.getPixel(50, 150));
        assertEquals(bg, half.getPixel(50, 60));

        // at or below the low level the fill and the frame turn to the low colours;
        // a level out of range is ignored
        view.setPercent(10);
        // 200 is out of range and ignored, so the level stays at 10.
        view.setPercent(200);
        Bitmap low = draw(view);
        // At 10 percent, the fill covers 14.3 of the 143 pixels, so its top is about y 160.7. That
        // makes y 170 filled and y 150 empty.
        assertEquals(lowFg, low.getPixel(50, 170));
        assertEquals(lowBg, low.getPixel(50, 150));
    }
}
