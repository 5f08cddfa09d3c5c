/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and, on Android 8.0 and later, creates the high-importance notification channel used by
 * notifications built with Util.NOTIFICATION_CHANNEL_ID.
 */
package br.com.zaldarel.taxi.taximachine;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.Tracker;

import br.com.zaldarel.taxi.taximachine.util.Util;

public class CustomApplication extends Application {
    private static Context context;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel canal = new NotificationChannel(Util.NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(canal);
        }
    }

    /**
     * The application context, for code that is given none.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The tracker is created on the first call, and synchronized keeps two threads from creating
     * two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
