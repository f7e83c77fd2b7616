/*
 * Checks that TimerRefresh calls its callback on the main looper once per period after startTimer,
 * and that stopTimer called from inside the callback ends the ticks and clears isStarted. idleFor
 * moves the paused main looper's clock forward, so tick counts follow from elapsed fake
 * milliseconds.
 */
package com.velvalia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerRefreshTest {
    private int ticks = 0;
    private TimerRefresh timer;

    @Test
    public void ticksEachPeriodOnMainThreadUntilStopped() {
        timer = new TimerRefresh(() -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            // as FragmentSensorPairing stops its timer from the callback
            if (++ticks == 5) {
                timer.stopTimer();
            }
        });
        timer.startTimer(1000);
        assertTrue(timer.isStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Ticks at 1000, 2000 and 3000 ms make three; the expected three rules out a tick at time
        // zero.
        assertEquals(3, ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The extra 10 s would allow many more ticks, so the count stays at 5 only because the
        // fifth callback stopped the timer.
        assertEquals(5, ticks);
        assertFalse(timer.isStarted());
    }
}
