/*
 * Hands the table to the primary callback when the host's resultTarget is 0, or to the secondary
 * callback when it is 1. Any other target, or a null callback, delivers nothing.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ResultDispatcher implements Runnable {
    private LuaTable table;
    private FormHost owner;

    ResultDispatcher(FormHost host, LuaTable table) {
        this.owner = host;
        this.table = table;
    }

    @Override
    public final void run() {
        if (FormHost.primaryCallback != null && this.owner.resultTarget == 0) {
            FormHost.primaryCallback.onResult(this.table);
        } else if (FormHost.secondaryCallback != null && this.owner.resultTarget == 1) {
            FormHost.secondaryCallback.onResult(this.table);
        }
    }
}
