/*
 * Stands in for MPAndroidChart's ValueFormatter: turns an axis or bar value into its text. By
 * default whole numbers show without decimals and others with up to two.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
