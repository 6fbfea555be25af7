/*
 * Runnable that passes stored data to the widget's setData, sending null in place of the LuaNil
 * sentinel; other data must be a LuaTable.
 */
package app.media;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SetTableTask implements Runnable {
    private DataWidget bridge;
    private Object table;

    SetTableTask(DataWidget view, Object data) {
        bridge = view;
        table = data;
    }

    public final void run() {
        bridge.setData(table != LuaNil.nil ? (LuaTable) table : null);
    }
}
