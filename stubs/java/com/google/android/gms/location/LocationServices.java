/*
 * Stand-in for the entry of Google Play services' location APIs (fused location provider,
 * geofencing, location settings), which run in the Play services app and so are not on this
 * device. It takes the place of the library's class of this name and hands out this folder's
 * clients, which answer from the device's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
