/*
 * Stands in for MPAndroidChart's ViewPortHandler; here it holds how far the chart may zoom in on x.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float maxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float maxScaleX) {
        this.maxScaleX = Math.max(1f, maxScaleX);
    }

    public float getMaxScaleX() {
        return maxScaleX;
    }
}
