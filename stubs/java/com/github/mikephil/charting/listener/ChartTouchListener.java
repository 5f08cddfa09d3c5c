// Plain stand-in for the MPAndroidChart library (not served by any reachable registry);
// it holds only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

public abstract class ChartTouchListener implements View.OnTouchListener {
    protected BarChart mChart;

    public ChartTouchListener(BarChart chart) {
        mChart = chart;
    }
}
