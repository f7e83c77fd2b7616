/*
 * Stands in for MPAndroidChart's ChartTouchListener; here it names the gestures that the bar
 * chart reports to its OnChartGestureListener.
 */
package com.github.mikephil.charting.listener;

public class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
