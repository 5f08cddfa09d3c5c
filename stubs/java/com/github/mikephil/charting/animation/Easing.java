// Plain stand-in for the MPAndroidChart library (not served by any reachable registry);
// it holds only the members this app calls.
package com.github.mikephil.charting.animation;

public enum Easing {
    EaseOutCirc;

    public float getInterpolation(float t) {
        float s = t - 1f;
        return (float) Math.sqrt(1f - s * s);
    }
}
