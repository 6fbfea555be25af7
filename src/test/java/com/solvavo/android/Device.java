/*
 * Shadows that make Robolectric's device look like a phone to the app. Play services report
 * whatever status a test sets, and TabHost and TabSpec run Android's own code.
 */
package com.solvavo.android;

import android.content.Context;
import android.widget.TabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device that the tests and the start command (RunApp) run on: robolectric.properties names
 * these shadows for both. Robolectric's own device lacks what the app's jobs need of a phone.
 */
public final class Device {
    private Device() {
    }

    /**
     * Google Play services installed, in the state a test gives them (up to date at each start,
     * AppDriver.startApp): what every availability check of Play services' client library finds.
     */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServices {
        /**
         * Static, so it outlives a test; startApp sets it back to SUCCESS each time.
         */
        public static int status = ConnectionResult.SUCCESS;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            // The context and the minimum version are ignored: every check gets status.
            return status;
        }
    }

    /** Robolectric's own TabHost keeps its tabs in a list; this and TabSpec let Android's run. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }
}
