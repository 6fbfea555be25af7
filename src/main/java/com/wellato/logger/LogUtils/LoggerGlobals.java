/*
 * Single static holder for the context. It is volatile, so a value set on one thread is seen by
 * others, and it stays null until setAppContext is called.
 */
package com.wellato.logger.LogUtils;

import android.content.Context;

/**
 * Process-wide state of the logger: the application context used for its internal configuration.
 */
public final class LoggerGlobals {

    private static volatile Context appContext;

    private LoggerGlobals() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stores the application context of the given context (so an Activity is not kept alive), or
     * the context itself when it has none. A null context clears the stored one.
     */
    public static void setAppContext(Context context) {
        if (context == null) {
            appContext = null;
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // The fallback covers contexts whose getApplicationContext returns null.
        appContext = applicationContext != null ? applicationContext : context;
    }
}
