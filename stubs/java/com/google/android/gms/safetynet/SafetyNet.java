/*
 * Stand-in for SafetyNet's entry class (play-services-safetynet, not served). SafetyNet is a
 * service of Google Play services, which is not on this device: the client made here answers as
 * the API's client does on a device without it (see SafetyNetClient).
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    /**
     * The context is not used, and each call gives a new client.
     */
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
