package jsw.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future with a tick at each interval, like android.os.CountDownTimer,
 * but always on the main looper, so it can be started from any thread. onTick first runs right
 * after start(). cancel(), also from inside onTick, stops the ticks and onFinish.
 */
public abstract class CountDownTimer {
    private static final int MSG = 1;
    private final long millisInFuture;
    private final long countdownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                long tickTime = SystemClock.elapsedRealtime() - tickStart;
                long delay;
                if (millisLeft < countdownInterval) {
                    // the last tick: wait only until the end
                    delay = Math.max(0, millisLeft - tickTime);
                } else {
                    // skips the intervals that a long onTick used up
                    delay = countdownInterval - tickTime;
                    while (delay < 0) {
                        delay += countdownInterval;
                    }
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
