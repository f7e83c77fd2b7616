package com.github.mikephil.charting.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The event timeline (J31) draws its day groups as bars and opens the events of a tapped bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarChartTest {
    private Entry selected;
    private Highlight highlight;
    private int nothingSelected;

    @Test
    public void drawsGroupedBarsAndReportsTheTappedOne() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        ArrayList<BarEntry> early = new ArrayList<>(Arrays.asList(new BarEntry(-1f, 5, -1), new BarEntry(0f, 2, 0)));
        ArrayList<BarEntry> late = new ArrayList<>(Arrays.asList(new BarEntry(-1f, 0, -1), new BarEntry(0f, 7, 0)));
        BarDataSet earlySet = new BarDataSet(early, "1-12h");
        earlySet.setColor(Color.RED);
        BarDataSet lateSet = new BarDataSet(late, "13-24h");
        lateSet.setColor(Color.BLUE);
        List<IBarDataSet> sets = Arrays.asList(earlySet, lateSet);
        chart.setData(new BarData(sets));
        chart.getBarData().setBarWidth(0.4f);
        chart.getXAxis().setAxisMinimum(-1);
        chart.getXAxis().setAxisMaximum(-1 + chart.getBarData().getGroupWidth(0.1f, 0.05f) * 2);
        chart.getXAxis().setCenterAxisLabels(true);
        List<Float> labelled = new ArrayList<>();
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                labelled.add(value);
                return "d" + (int) value;
            }
        });
        chart.groupBars(-1f, 0.1f, 0.05f);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                selected = e;
                highlight = h;
            }

            @Override
            public void onNothingSelected() {
                nothingSelected++;
            }
        });

        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // upper half: above the legend; only the tall bars (5 and 7 of 7) reach it
        int red = firstColumn(bitmap, Color.RED);
        int blue = firstColumn(bitmap, Color.BLUE);
        assertTrue("red bar drawn", red >= 0);
        assertTrue("blue bar of day 0 drawn right of the red one of day -1", blue > red);
        assertEquals(Arrays.asList(-1f, 0f), labelled);

        tap(chart, blue + 2, 100);
        assertSame(late.get(1), selected);
        assertEquals(0, selected.getData());
        assertEquals(1, highlight.getDataSetIndex());
        assertEquals(7f, highlight.getY(), 0f);

        selected = null;
        tap(chart, 1, 1);
        assertNull(selected);
        assertEquals(1, nothingSelected);
    }

    private static int firstColumn(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight() / 2; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
