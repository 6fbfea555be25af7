/*
 * Stand-in for the Wearable API's entry class (play-services-wearable). The library's clients talk
 * to the data layer that Google Play services keeps with a paired watch, which is not on this
 * device; the clients made here talk to the stand-in watch, com.solvavo.stubs.PairedWatch.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
