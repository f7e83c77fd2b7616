package com.velvalia.sensor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A copy of a frame animation that calls onFinish once its run has passed the last frame, that is
 * the sum of the frame durations after start().
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishCallback = this::onFinish;

    public CustomAnimationDrawable(AnimationDrawable animation) {
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            addFrame(animation.getFrame(i), animation.getDuration(i));
        }
        setOneShot(animation.isOneShot());
    }

    @Override
    public void start() {
        super.start();
        handler.removeCallbacks(finishCallback);
        handler.postDelayed(finishCallback, totalDuration());
    }

    private int totalDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public void cancelFinishCallback() {
        handler.removeCallbacks(finishCallback);
    }

    abstract void onFinish();
}
