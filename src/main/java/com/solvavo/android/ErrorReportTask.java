/*
 * Carries a script error from the VM thread's uncaught handler to the main thread, then passes the
 * error's code and message, with the raw throwable, to StartupInitializer.onError for display.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

final class ErrorReportTask implements Runnable {

    private StartupUncaughtHandler handler;
    private LuaError error;
    private Throwable throwable;

    ErrorReportTask(StartupUncaughtHandler handler, LuaError error, Throwable throwable) {
        this.handler = handler;
        this.error = error;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        handler.startup.onError(error.getErrorCode(), error.getErrorMessage(), throwable);

    }
}
