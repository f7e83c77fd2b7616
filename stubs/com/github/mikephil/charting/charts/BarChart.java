/*
 * Stands in for MPAndroidChart's BarChart: draws the entries of its BarData as bars (the data
 * sets of a group side by side after groupBars), the x axis labels through the axis' formatter,
 * the values above the bars through the data's formatter, and a legend of the data sets. A tap
 * selects the bar under it and reports it to the OnChartValueSelectedListener; taps, drags,
 * flings and x zoom (pinch, up to the view port's maximum) go to the OnChartGestureListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends FrameLayout {
    private final AxisBase xAxis = new AxisBase();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    private final float density;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private BarData data;
    private BarEntry highlighted;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;
    private boolean pinchZoom, drawBarShadow, drawGridBackground;
    private boolean scaleYEnabled = true, doubleTapToZoomEnabled = true;
    private float dragOffsetY;
    // x zoom (1 = whole axis) and how far the zoomed content is scrolled, in pixels
    private float zoom = 1f, transX;
    private float pinchStartZoom, pinchStartSpanX, pinchStartSpanY, pinchStartSpan;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                selectAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                if (doubleTapToZoomEnabled) {
                    // Here a double tap zooms only the x axis, by 1.4 around the tap; the
                    // library's double tap also zooms y by 1.4 when y scaling is enabled.
                    zoomTo(zoom * 1.4f, e.getX());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                lastGesture = ChartGesture.DRAG;
                scrollContent(distanceX);
                if (gestureListener != null) {
                    gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is only reported here. After a drag, the library also keeps the chart
                // scrolling and slowing down when drag deceleration is on, as it is by default.
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchStartZoom = zoom;
                pinchStartSpanX = Math.max(1f, detector.getCurrentSpanX());
                pinchStartSpanY = Math.max(1f, detector.getCurrentSpanY());
                pinchStartSpan = Math.max(1f, detector.getCurrentSpan());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleX = detector.getCurrentSpanX() / pinchStartSpanX;
                float scaleY = scaleYEnabled ? detector.getCurrentSpanY() / pinchStartSpanY : 1f;
                if (pinchZoom) {
                    scaleX = detector.getCurrentSpan() / pinchStartSpan;
                    scaleY = scaleYEnabled ? scaleX : 1f;
                }
                lastGesture = pinchZoom ? ChartGesture.PINCH_ZOOM : ChartGesture.X_ZOOM;
                // Only the x zoom is applied: scaleY reaches onChartScale but the bars keep their
                // height, unlike the library, which also scales the y axis when y scaling is
                // enabled.
                zoomTo(pinchStartZoom * scaleX, detector.getFocusX());
                if (gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, scaleX, scaleY);
                }
                return true;
            }
        });
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public BarData getBarData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        highlighted = null;
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Pinch zoom: both directions by the same factor; otherwise x and y by their own spans. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /** A grey bar behind each bar over the whole height. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Moves the top of the bar area by this many dp (negative: more room for the bars). */
    public void setDragOffsetY(float offset) {
        // The library uses this offset to let the chart be dragged past its bounds on the y axis;
        // here it shifts where the bar area starts instead.
        dragOffsetY = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        float left = 8 * density + (axisLeft.isEnabled() ? paint.measureText("0000") : 0);
        float right = 8 * density + (axisRight.isEnabled() ? paint.measureText("0000") : 0);
        float top = Math.max(0f, (8 + dragOffsetY) * density) + textSize;
        float bottom = 8 * density + (xAxis.isEnabled() ? textSize * 1.5f : 0) + textSize * 2;
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (data == null || content.width() <= 0 || content.height() <= 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYLabels(canvas, axisLeft, content.left - 2 * density, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, content.right + 2 * density, Paint.Align.LEFT);
        drawXLabels(canvas, textSize);

        canvas.save();
        canvas.clipRect(content.left, 0, content.right, content.bottom);
        paint.setTextAlign(Paint.Align.CENTER);
        float halfWidth = data.getBarWidth() / 2f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            paint.setTextSize(set.getValueTextSize() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                bar.set(xToPixel(e.getX() - halfWidth), yToPixel(Math.max(e.getY(), 0)),
                        xToPixel(e.getX() + halfWidth), yToPixel(Math.min(e.getY(), 0)));
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                if (e == highlighted) {
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(bar, paint);
                }
                paint.setColor(Color.DKGRAY);
                canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), bar.centerX(), bar.top - 2 * density, paint);
            }
        }
        canvas.restore();
        drawLegend(canvas, textSize);
    }

    private void drawXLabels(Canvas canvas, float textSize) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float min = xMin(), max = xMax();
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float shift = xAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(min / step) * step; v + shift <= max && v <= min + 1000 * step; v += step) {
            float x = xToPixel(v + shift);
            if (x >= content.left && x <= content.right) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), x, content.bottom + textSize * 1.2f, paint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(align);
        // Only the top and bottom values get labels here, while the library's y axis draws a set
        // of evenly spaced labels, six by default.
        canvas.drawText(axis.getValueFormatter().getFormattedValue(yMax()), x, content.top + paint.getTextSize(), paint);
        canvas.drawText(axis.getValueFormatter().getFormattedValue(yMin()), x, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas, float textSize) {
        float x = content.left;
        float y = getHeight() - 8 * density - textSize / 2f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            if (set.getLabel() == null) {
                continue;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - textSize / 2f, x + textSize, y + textSize / 2f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x + textSize * 1.4f, y + textSize / 3f, paint);
            x += textSize * 2.4f + paint.measureText(set.getLabel());
        }
    }

    /** Selects the bar whose column holds the point, or none, and tells the listener. */
    private void selectAt(float px, float py) {
        if (data == null) {
            return;
        }
        // Tapping the highlighted bar again keeps it selected here, whereas the library's tap on
        // an already highlighted value clears the highlight and reports nothing selected.
        highlighted = null;
        int dataSetIndex = -1;
        float halfWidth = data.getBarWidth() / 2f;
        for (int s = 0; s < data.getDataSetCount() && content.contains(px, py); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (px >= xToPixel(e.getX() - halfWidth) && px <= xToPixel(e.getX() + halfWidth)) {
                    highlighted = e;
                    dataSetIndex = s;
                }
            }
        }
        invalidate();
        if (selectionListener == null) {
            return;
        }
        if (highlighted != null) {
            selectionListener.onValueSelected(highlighted, new Highlight(highlighted.getY(), dataSetIndex));
        } else {
            selectionListener.onNothingSelected();
        }
    }

    private void zoomTo(float newZoom, float focusX) {
        newZoom = Math.max(1f, Math.min(newZoom, viewPortHandler.getMaxScaleX()));
        float contentX = (focusX - content.left + transX) / zoom;
        transX = contentX * newZoom - (focusX - content.left);
        zoom = newZoom;
        scrollContent(0);
    }

    private void scrollContent(float dx) {
        transX = Math.max(0f, Math.min(transX + dx, content.width() * (zoom - 1f)));
        invalidate();
    }

    private float xMin() {
        return xAxis.getAxisMinimum(data.getXMin() - data.getBarWidth() / 2f);
    }

    private float xMax() {
        return xAxis.getAxisMaximum(data.getXMax() + data.getBarWidth() / 2f);
    }

    private float yMin() {
        return data.getYMin();
    }

    private float yMax() {
        return data.getYMax() > data.getYMin() ? data.getYMax() : data.getYMin() + 1f;
    }

    private float xToPixel(float x) {
        float range = xMax() - xMin();
        return content.left + (range <= 0 ? 0 : (x - xMin()) / range) * content.width() * zoom - transX;
    }

    private float yToPixel(float y) {
        return content.bottom - (y - yMin()) / (yMax() - yMin()) * content.height();
    }
}
