/*
 * Stands in for MPAndroidChart's YAxis: the value axis on the left or right of a chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
