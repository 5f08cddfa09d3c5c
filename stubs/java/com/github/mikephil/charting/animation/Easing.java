// Plain stand-in for MPAndroidChart (no reachable registry serves it): only the members this app calls.
package com.github.mikephil.charting.animation;

public enum Easing {
    EaseOutCirc;

    public float getInterpolation(float t) {
        float s = t - 1f;
        return (float) Math.sqrt(1f - s * s);
    }
}
