/*
 * Stand-in for the Wearable API's message client (play-services-wearable), whose data layer is
 * Google Play services' (not on this device): messages go to the stand-in watch,
 * com.solvavo.stubs.PairedWatch, and its messages come to the listeners added here.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.stubs.PairedWatch;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return PairedWatch.send(nodeId, path, data);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        PairedWatch.addMessageListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(PairedWatch.removeMessageListener(listener));
    }
}
