// Plain stand-in for the MPAndroidChart library (not served by any reachable registry);
// it holds only the members this app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
