package com.lorsatec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvalia.IAVListener;
import com.velvalia.P2PDev;

/**
 * Shows a camera's decoded frames: attached, it listens to the device's AV events and draws each
 * frame scaled to the whole view. Taps and long presses go to the attach call's touch listener.
 */
public class TouchedView extends View implements IAVListener {
    private final LiveStreamHelper helper;
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();
    private volatile Bitmap lastFrame;

    public TouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new LiveStreamHelper(context);
    }

    public void attachCamera(P2PDev device, int which) {
        attachCamera(device, which, null);
    }

    /**
     * A camera attached before is detached first.
     */
    public void attachCamera(P2PDev device, int which, LiveStreamHelper.LiveViewTouchEvent touchEvent) {
        deAttachCamera();
        helper.attach(device, which, touchEvent);
        device.regAVListener(this);
    }

    /**
     * The last frame stays shown and returned by getLastFrame.
     */
    public void deAttachCamera() {
        if (helper.device != null) {
            helper.device.unregAVListener(this);
        }
        helper.detach();
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    @Override
    public void updateAVInfo(int codeInfo, Object obj, int arg1, int arg2) {
    }

    @Override
    public void updateAVInfo2(int codeInfo, Object obj, int arg1, int arg2) {
    }

    /**
     * Called on the device's thread.
     */
    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
        lastFrame = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = lastFrame;
        if (frame != null && !frame.isRecycled()) {
            viewRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, viewRect, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return helper.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
