/*
 * When an item is checked, stores the current selection table and the checked items, converted by
 * toKeyValues, on the container under the selected-indices and selected-items keys. Only then, if
 * an onSelection function is set, a message (what 1) with the container as key0 is sent to the
 * main handler, so the callback sees the updated selection.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class TableResultCallback implements CheckGroup.OnItemCheckListener {
    private LuaContainer owner;

    TableResultCallback(LuaContainer container) {
        this.owner = container;
    }

    @Override
    public final void onItemChecked(CheckGroup.CheckItem checkItem) {
        Object table = this.owner.getTable(LuaContainer.onSelectionKey);
        LuaTable selectionTable = this.owner.getSelectionTable();
        LuaTable checkedItems = this.owner.toKeyValues(this.owner.checkList.getCheckedItems());
        this.owner.setTableInternally(LuaContainer.selectedIndicesKey, selectionTable);
        this.owner.setTableInternally(LuaContainer.selectedItemsKey, checkedItems);
        boolean debugMode = KonyMain.debugMode;
        if (table != LuaNil.nil) {
            Message obtain = Message.obtain();
            obtain.what = 1;
            obtain.obj = table;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this.owner);
            obtain.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(obtain);
        }
    }
}
