/*
 * One shared instance writes errors to android.util.Log; String.valueOf turns a null message into
 * the text "null", so Log.e never gets null.
 */
package com.wellato.cms.client;

import android.util.Log;

/**
 * The metrics client's own diagnostics, written to android.util.Log under the tag "KonyCMS".
 */
public final class KonyLogger {
    private static final String TAG = "KonyCMS";
    private static final KonyLogger sharedInstance = new KonyLogger();

    private KonyLogger() {
    }

    public static KonyLogger getSharedInstance() {
        return sharedInstance;
    }

    public void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
