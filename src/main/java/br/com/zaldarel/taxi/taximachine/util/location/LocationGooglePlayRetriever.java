package br.com.zaldarel.taxi.taximachine.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location, from the framework's location providers.
 */
public class LocationGooglePlayRetriever {
    private final Context context;

    private LocationGooglePlayRetriever(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationGooglePlayRetriever getInstance(Context context) {
        return new LocationGooglePlayRetriever(context);
    }

    /**
     * The last known location of the GPS, else of the network; null when none is known or the
     * location permission is not granted.
     */
    public Location getCurrentGPSData() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location local = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return local != null ? local : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
