package com.velvalia.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls IUpdate.onTimerUpdate every period on the main looper, since the screens update their
 * views there. The first call comes one period after startTimer; stopTimer, also from inside the
 * callback, ends the ticks.
 */
public class TimerRefresh {
    public interface IUpdate {
        void onTimerUpdate();
    }

    private final IUpdate listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started = false;
    private int period;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // posted first, so that the callback can stop or restart the timer
            handler.postDelayed(this, period);
            listener.onTimerUpdate();
        }
    };

    public TimerRefresh(IUpdate listener) {
        this.listener = listener;
    }

    public void startTimer(int ms) {
        handler.removeCallbacks(tick);
        period = ms;
        started = true;
        handler.postDelayed(tick, ms);
    }

    public void stopTimer() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }
}
