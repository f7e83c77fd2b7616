/*
 * Stands in for MPAndroidChart's Highlight: the selected bar, as the index of its data set and
 * its value.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float y;
    private final int dataSetIndex;

    public Highlight(float y, int dataSetIndex) {
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
