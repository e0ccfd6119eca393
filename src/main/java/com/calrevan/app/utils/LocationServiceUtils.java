package com.calrevan.app.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reads whether the phone's location service is on (needed to scan Wi-Fi/BLE).
 */
public class LocationServiceUtils {

    /**
     * True when GPS or network location is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
