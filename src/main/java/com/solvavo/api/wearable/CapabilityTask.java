/*
 * Runnable that starts an asynchronous capability lookup by name and hands completion to a
 * CapabilityCallback built around itself, which reads the holder and callback fields.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

final class CapabilityTask implements Runnable {
    final WearableModule.ResultHolder holder;
    private String capabilityName;
    private WearableModule outer;
    final Function callback;

    CapabilityTask(final WearableModule outer, final String capabilityName, final WearableModule.ResultHolder holder, final Function callback) {
        this.outer = outer;
        this.capabilityName = capabilityName;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // run returns as soon as the lookup is queued; the holder is filled later, in the
        // listener.
        Wearable.getCapabilityClient(KonyApplication.getAppContext()).getCapability(this.capabilityName, 0).addOnCompleteListener(new CapabilityCallback(this));
    }
}
