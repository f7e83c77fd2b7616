/*
 * Stands in for MPAndroidChart's LargeValueFormatter: large values shortened with a suffix,
 * e.g. 950 -> "950", 1200 -> "1.2k", 3400000 -> "3.4m".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIXES.length - 1) {
            v /= 1000;
            i++;
        }
        return new DecimalFormat("0.#").format(v) + SUFFIXES[i];
    }
}
