/*
 * Forwards each message to KonyApplication.getLogger() under one fixed tag, and each method passes
 * its own fixed level number; the one shared instance holds no state.
 */
package com.wellato.sdkcommons.Logger;

import com.solvavo.android.KonyApplication;

/**
 * The SDK commons' log, written to the app's logger under the tag "SDKCommons".
 */
public class KNYLoggerUtility {
    private static final String TAG = "SDKCommons";
    /**
     * Created when the class loads, so getSharedInstance needs no locking and never returns null.
     */
    private static final KNYLoggerUtility sharedInstance = new KNYLoggerUtility();

    private KNYLoggerUtility() {
    }

    public static KNYLoggerUtility getSharedInstance() {
        return sharedInstance;
    }

    public void logTrace(String message) {
        // The logger is looked up on every call rather than kept, so each message goes to
        // whichever logger is current at that moment.
        KonyApplication.getLogger().log(1, TAG, message);
    }

    public void logDebug(String message) {
        KonyApplication.getLogger().log(0, TAG, message);
    }

    public void logInfo(String message) {
        KonyApplication.getLogger().log(4, TAG, message);
    }

    /**
     * Uses the same level number as logInfo, so performance and info messages differ only in their
     * text.
     */
    public void logPerformance(String message) {
        KonyApplication.getLogger().log(4, TAG, message);
    }

    public void logWarning(String message) {
        KonyApplication.getLogger().log(3, TAG, message);
    }

    public void logError(String message) {
        KonyApplication.getLogger().log(2, TAG, message);
    }

    public void logFatal(String message) {
        KonyApplication.getLogger().log(6, TAG, message);
    }
}
