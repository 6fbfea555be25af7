/*
 * Installed on the VM thread. Any exception escaping that thread is converted to a LuaError and
 * posted to the main thread as an ErrorReportTask, so the error dialog is built on the main
 * thread.
 */
package com.solvavo.android;

import com.solvavo.vm.ErrorUtil;
import com.solvavo.vm.LuaError;

final class StartupUncaughtHandler implements Thread.UncaughtExceptionHandler {
    final StartupInitializer startup;

    StartupUncaughtHandler(StartupInitializer startup) {
        this.startup = startup;
    }


    @Override
    public final void uncaughtException(Thread thread, Throwable exp) {
        LuaError errObj = ErrorUtil.toLuaError(exp);
        ErrorReportTask errorTask = new ErrorReportTask(this, errObj, exp);
        KonyMain.runOnMainThread(errorTask);
    }
}
