/*
 * Five static wrappers that each pass the message to KonyApplication's logger with the same tag
 * and a fixed numeric level. Nothing is filtered here, so the app logger alone decides what is
 * kept.
 */
package com.wellato.binarydatamanager.misc;

import com.solvavo.android.KonyApplication;

/**
 * The binary data SDK's log, written to the app's logger under the tag "BinaryDataManager".
 */
public class BinaryLogger {
    private static final String TAG = "BinaryDataManager";

    public static void logTrace(String message) {
        KonyApplication.getLogger().log(1, TAG, message);
    }

    public static void logDebug(String message) {
        KonyApplication.getLogger().log(0, TAG, message);
    }

    public static void logInfo(String message) {
        KonyApplication.getLogger().log(4, TAG, message);
    }

    public static void logWarning(String message) {
        KonyApplication.getLogger().log(3, TAG, message);
    }

    public static void logError(String message) {
        KonyApplication.getLogger().log(2, TAG, message);
    }
}
