/*
 * Stand-in for the Wearable API's capability client (play-services-wearable), whose data layer is
 * Google Play services' (not on this device): capabilities are those of the stand-in watches of
 * com.solvavo.stubs.PairedWatch. The filter makes no difference there: every watch is reachable.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.stubs.PairedWatch;

public class CapabilityClient {
    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(PairedWatch.capability(capability));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        PairedWatch.addCapabilityListener(listener, capability);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
        return Tasks.forResult(PairedWatch.removeCapabilityListener(listener, capability));
    }
}
