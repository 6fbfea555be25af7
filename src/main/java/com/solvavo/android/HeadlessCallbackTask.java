/*
 * Runs the registered headless-mode library callback on the main thread.
 * StartupInitializer.invokeHeadlessCallback posts it with the host's input already converted to a
 * LuaTable.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class HeadlessCallbackTask implements Runnable {

    private Function callback;
    private LuaTable table;

    HeadlessCallbackTask(Function callback, LuaTable table) {
        this.callback = callback;
        this.table = table;
    }

    @Override
    public final void run() {
        try {
            KonyApplication.getLogger().log(0, StartupInitializer.TAG, "Calling registered headless mode library callback ");
            // The table is the callback's only argument; any Exception it throws is logged at
            // level 2 and dropped.
            callback.execute(new Object[]{table});
        } catch (Exception exp) {
            KonyApplication.getLogger().log(2, StartupInitializer.TAG, exp.getMessage());
        }
    }
}
