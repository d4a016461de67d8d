/*
 * Takes a location once, at construction, from the last fix cached by any enabled provider; there
 * are no live updates. The first provider with a cached fix wins. The fix is stored through
 * GpsLocation's onLocationChanged, and the numeric accessors parse GpsLocation's string getters.
 */
package meldanex.com.age_gamenet_cash.core.services;

import meldanex.com.age_gamenet_cash.data.setting.GpsLocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * GpsLocation that takes the last known fix as soon as it is built, with the numeric accessors
 * ClsLogItem reads. Without location permission or an enabled provider there is no fix and
 * canGetLocation() is false.
 */
public class GpsTracker extends GpsLocation {

    public GpsTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers, and their order decides which
            // cached fix is used.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                    return;
                }
            }
        } catch (SecurityException e) {
            // permesso di localizzazione negato: nessuna posizione
        }
    }

    public boolean canGetLocation() {
        return !getLatitudine().equals("");
    }

    /**
     * Call only after canGetLocation() returns true, because without a fix the stored text is not
     * a number.
     */
    public double getLatitude() {
        return Double.parseDouble(getLatitudine());
    }

    public double getLongitude() {
        return Double.parseDouble(getLongitudine());
    }
}
