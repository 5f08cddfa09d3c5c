/*
 * Writes caught errors to the Android log at error level under the CrashUtil tag.
 */
package br.com.zaldarel.taxi.taximachine.util;

import android.util.Log;

/**
 * Records errors the app caught.
 */
public class CrashUtil {
    private static final String TAG = "CrashUtil";

    public static void log(String texto) {
        Log.e(TAG, texto);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
