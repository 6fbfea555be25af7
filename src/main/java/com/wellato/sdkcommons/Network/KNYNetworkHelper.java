/*
 * Static pass-throughs to runtime state, with no state of their own: the tablet check, the
 * application context and host-name validation.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.HttpIntegrityUtil;

/**
 * The app state that the SDK's TLS classes read, as the runtime keeps it.
 */
public class KNYNetworkHelper {

    /** A universal app on a tablet reads its assets under tab/. */
    public static boolean isTablet() {
        // Both flags must be set, so a tablet running an app that is not universal gives false.
        return KonyApplication.isUniversalApp && KonyApplication.isTabletDevice;
    }

    public static Context getApplicationContext() {
        return KonyMain.getAppContext();
    }

    /** A host name of two labels or more, optionally after "*.". */
    public static boolean isHostNameValidWithRegexPrefix(String hostName) {
        return HttpIntegrityUtil.isValidHost(hostName);
    }
}
