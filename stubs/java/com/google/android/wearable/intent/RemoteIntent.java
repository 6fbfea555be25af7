/*
 * Stand-in for the Wearable Support library's RemoteIntent (com.google.android.support:wearable,
 * not served), which asks a paired watch to open an intent. The watch is the stand-in of
 * com.solvavo.stubs.PairedWatch: a connected one opens it (RESULT_OK); for any other node the
 * request fails (RESULT_FAILED).
 */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.solvavo.stubs.PairedWatch;

public final class RemoteIntent {
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    /**
     * Only a result code reaches the receiver, and nothing is started from the intent. The library
     * instead hands the intent to the watch.
     */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        if (resultReceiver != null) {
            resultReceiver.send(PairedWatch.isConnected(nodeId) ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}
