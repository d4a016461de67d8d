/*
 * Holds the latest position fix as latitude and longitude strings for other code to read. The
 * values change only through onLocationChanged, and the three provider and status callbacks do
 * nothing.
 */
package meldanex.com.age_gamenet_cash.data.setting;

import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsLocation implements LocationListener {

    private String latitudine,longitudine;

    private LocationManager locationManager = (LocationManager) Costanti.applicationContext.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Before the first fix arrives the field is null, so it is set to and returned as "".
     */
    public String getLatitudine() {
        if(latitudine==null)
            latitudine="";
        return latitudine;
    }

    public String getLongitudine() {
        if(longitudine==null)
            longitudine="";
        return longitudine;
    }

    @Override
    public void onLocationChanged(Location location) {
        // String.valueOf turns the doubles into decimal text, such as "45.07".
        latitudine=String.valueOf(location.getLatitude());
        longitudine=String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


}
