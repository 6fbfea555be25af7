/*
 * Runnable that finishes the activity returned by getActivityContext, which hands control back to
 * the host app, and does nothing when no activity is registered.
 */
package com.wellato.library;

import com.solvavo.android.KonyMain;

/**
 * Closes the library's activity and returns to the host app.
 */
final class ExitLibraryTask implements Runnable {
    @Override
    public final void run() {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            activity.finish();
        }
    }
}
