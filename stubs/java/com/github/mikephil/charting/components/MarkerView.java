// Plain stand-in for MPAndroidChart (no reachable registry serves it): only the members this app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before the marker is drawn; subclasses fill in their views. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    // The chart draws the marker inside its own bounds, so it needs no reference back.
    public void setChartView(BarChart chart) { }
}
