// Plain stand-in for the Google Analytics library (not served by any reachable registry);
// it holds only the members this app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", String.valueOf(params));
    }
}
