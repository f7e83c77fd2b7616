/*
 * Tests jsw.android.os.CountDownTimer under Robolectric: the timer helper records each onTick's
 * remaining time and counts onFinish calls. idleFor advances the main looper's clock, so ticks and
 * finish fire by fake time. One test starts the timer from a thread that has no Looper; the other
 * cancels timers both from inside onTick and from outside.
 */
package jsw.android.os;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finishes = 0;

    private CountDownTimer timer(long millis, long interval, final boolean cancelOnSecondTick) {
        return new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
                if (cancelOnSecondTick && ticks.size() == 2) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                finishes++;
            }
        };
    }

    @Test
    public void ticksEachIntervalThenFinishesOnce() throws Exception {
        // started from a thread without a Looper, as the timer runs on the main looper
        Thread starter = new Thread(() -> timer(3000, 1000, false).start());
        starter.start();
        starter.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ticks.size());
        assertEquals(3000L, (long) ticks.get(0));
        // A 3000 ms timer at 1000 ms reports 3000, 2000 and 1000 left. That is one tick at the
        // start and none at zero, where onFinish runs instead.
        assertEquals(1000L, (long) ticks.get(2));
        assertEquals(1, finishes);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        timer(5000, 200, true).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, ticks.size());

        CountDownTimer other = timer(3000, 1000, false).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        other.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Within 1500 ms the second timer ticks at 3000 and 2000 left, taking the list from 2 to 4
        // entries. After cancel, no tick or finish follows.
        assertEquals(4, ticks.size());
        assertEquals(0, finishes);
    }
}
