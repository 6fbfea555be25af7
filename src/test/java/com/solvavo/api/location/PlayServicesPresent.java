package com.solvavo.api.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services on it: Robolectric's device has none, so the library's check
 * answers SERVICE_MISSING; a test that needs them puts this shadow in its @Config.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesPresent {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
