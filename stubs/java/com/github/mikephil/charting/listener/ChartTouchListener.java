// Plain stand-in for MPAndroidChart (no reachable registry serves it): only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

public abstract class ChartTouchListener implements View.OnTouchListener {
    protected BarChart mChart;

    public ChartTouchListener(BarChart chart) {
        mChart = chart;
    }
}
