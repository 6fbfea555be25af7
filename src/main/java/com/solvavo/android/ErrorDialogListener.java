/*
 * Handles the answer to the startup error dialog. A yes passes the throwable to the uncaught
 * handler that the VM thread saved at construction, with that thread as the source; a no does
 * nothing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.AlertDialogHelper;

final class ErrorDialogListener implements AlertDialogHelper.DialogResultListener {
    private StartupInitializer startup;
    private Throwable throwable;

    ErrorDialogListener(StartupInitializer startup, Throwable throwable) {
        this.startup = startup;
        this.throwable = throwable;
    }

    @Override
    public final void onResult(boolean isYes) {
        if (isYes) {
            StartupInitializer.vmThread.uncaughtHandler.uncaughtException(StartupInitializer.vmThread, throwable);
        } else {
            return;
        }

    }
}
