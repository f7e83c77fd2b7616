package com.lorsatec.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvalia.P2PDev;

/**
 * What a live view (TouchedView, TouchedTextureView) keeps of the camera attached to it: the
 * device, the index that the caller gave it, and the touch listener to which its taps and long
 * presses go with that index.
 */
public class LiveStreamHelper {
    P2PDev device;
    private int which;
    private LiveViewTouchEvent touchEvent;
    private final GestureDetector gestureDetector;

    public static abstract class LiveViewTouchEvent {
        public abstract void onSingleTapUp(int which, MotionEvent event);

        public abstract void onLongPress(int which, MotionEvent event);
    }

    LiveStreamHelper(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                touchEvent.onSingleTapUp(which, e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchEvent != null) {
                    touchEvent.onLongPress(which, e);
                }
            }
        });
    }

    void attach(P2PDev device, int which, LiveViewTouchEvent touchEvent) {
        this.device = device;
        this.which = which;
        this.touchEvent = touchEvent;
    }

    void detach() {
        device = null;
        touchEvent = null;
    }

    /**
     * Without a touch listener the touch is left to the view's own handling.
     */
    boolean onTouchEvent(MotionEvent event) {
        return touchEvent != null && gestureDetector.onTouchEvent(event);
    }
}
