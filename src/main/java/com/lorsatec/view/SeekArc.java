/*
 * Draws a 270-degree arc with a filled portion and a round thumb whose position shows progress out
 * of max, and turns touches on it back into progress values. The listener gets
 * onStartTrackingTouch on touch down, then onProgressChanged on every update, then
 * onStopTrackingTouch on up or cancel. setProgress and touch handling both go through
 * updateProgress, so each change is clamped and redrawn the same way.
 */
package com.lorsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an arc of 270 degrees, open at the bottom, with a thumb at the progress.
 * Touching the arc moves the progress there.
 */
public class SeekArc extends View {
    /**
     * Android measures angles clockwise from the positive x axis with y pointing down, so 135 is
     * lower left; with the 270-degree sweep the arc ends at 45, lower right, leaving a 90-degree
     * gap centred straight below.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The thumb radius in px (8dp); onDraw shrinks the arc radius by it so the thumb stays inside
     * the view.
     */
    private final float thumbRadius;
    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFBDBDBD);
        // Copies the stroke style, width and cap, so the progress arc differs only in colour.
        progressPaint.set(arcPaint);
        progressPaint.setColor(0xFF1E6FB8);
        thumbPaint.setColor(0xFF1E6FB8);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // Progress is clamped down here without calling the listener, unlike setProgress.
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // The value is clamped to 0..max, and the listener is told on every call even when the
        // value is unchanged; setProgress(150) with max 100 reports 100 with fromUser false.
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200x200 px view with no padding at density 2 gives thumbRadius 16 and radius
        // 84 around (100, 100).
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - thumbRadius;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress 50 of 100 gives a 135-degree sweep, putting the thumb at 270 degrees, top
        // centre; the max > 0 check avoids dividing by zero.
        float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(cx + (float) (radius * Math.cos(thumbAngle)),
                cy + (float) (radius * Math.sin(thumbAngle)), thumbRadius, thumbPaint);
    }

    /**
     * A touch in the opening below the arc moves the thumb to the nearer end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag until up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // The action is not masked, so extra fingers going down or up land here.
                return super.onTouchEvent(event);
        }
    }

    private int progressAt(float x, float y) {
        // The touch angle around the view's centre, from -180 to 180 degrees.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Java's % keeps the sign, so adding 360 and taking % again maps into 0..360; a touch
        // straight below (90) gives (-45 + 360) % 360 = 315.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the 270..360 gap, the first 45 degrees past the end snap to max and the rest to
            // 0: 285 gives 270, while 315, exactly halfway, gives 0.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // For example, fromStart 135 with max 100 gives 50.
        return (int) Math.round(fromStart / SWEEP_ANGLE * max);
    }
}
