// Plain stand-in for MPAndroidChart (no reachable registry serves it): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> values;
    private int[] colors = {Color.GRAY};
    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 255;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public List<BarEntry> getEntries() {
        return values;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor() {
        return colors == null || colors.length == 0 ? Color.GRAY : colors[0];
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    // Values are not drawn over the bars by this stand-in.
    public void setDrawValues(boolean enabled) { }
}
