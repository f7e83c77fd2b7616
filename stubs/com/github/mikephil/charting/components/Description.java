/*
 * Stands in for MPAndroidChart's Description, the text in a chart's corner. Its callers give it
 * no text, so this bar chart draws no description and setEnabled has nothing to switch.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
