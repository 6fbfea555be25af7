/*
 * Captures an error code, message, Lua error and fatal flag at construction so that the error
 * report can be queued as a Runnable.
 */
package com.solvavo.api.util;

import com.solvavo.android.StartupInitializer;
import com.solvavo.vm.LuaError;

/**
 * Runnable task that forwards an error to StartupInitializer.
 */
final class ErrorDialogTask implements Runnable {
    private int errorCode;
    private String message;
    private LuaError error;
    private boolean fatal;

    ErrorDialogTask(int errorCode, String message, LuaError error, boolean fatal) {
        this.errorCode = errorCode;
        this.message = message;
        this.error = error;
        this.fatal = fatal;
    }

    @Override
    public final void run() {
        // Passes the stored values unchanged to the showError method of the StartupInitializer
        // singleton.
        StartupInitializer.getInstance().showError(this.errorCode, this.message, this.error, this.fatal);
    }
}
