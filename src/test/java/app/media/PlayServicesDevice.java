package app.media;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services installed on the test's device, in the state the test gives it (up to date
 * unless told otherwise): what the availability checks of Play services' client library find.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesDevice {
    public static int status = ConnectionResult.SUCCESS;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return status;
    }
}
