/*
 * Runnable that asks the owner to insert a row built from the Lua table at the stored index.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class TableUpdateTask implements Runnable {
    private int index;
    private ActionBridge owner;
    private LuaTable table;

    TableUpdateTask(ActionBridge actionBridge, LuaTable luaTable, int i) {
        this.owner = actionBridge;
        this.table = luaTable;
        this.index = i;
    }

    @Override
    public final void run() {
        this.owner.insertRow(this.table, this.index);
    }
}
