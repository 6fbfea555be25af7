/*
 * Runnable that builds a new row in the owner's row context, fills it from the Lua table through
 * fillRow and puts it into the grid at the stored index with updateRow.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class EntryTask implements Runnable {
    private int index;
    private ActionBridge owner;
    private LuaTable table;

    EntryTask(ActionBridge actionBridge, LuaTable luaTable, int i) {
        this.owner = actionBridge;
        this.table = luaTable;
        this.index = i;
    }

    @Override
    public final void run() {
        DataGrid.Row row = this.owner.dataTable.new Row(this.owner.rowContext);
        this.owner.fillRow(this.table, row);
        this.owner.dataTable.updateRow(this.index, row);
    }
}
