/*
 * Runnable that copies one named entry of a data table onto the script object behind a widget
 * table, using that widget's native pointer; the widget table must be a LuaWidget.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

final class SetJsPropertyTask implements Runnable {
    private LuaTable propertyTable;
    private LuaTable widget;
    private DataWidget bridge;
    private Object propertyName;

    SetJsPropertyTask(DataWidget view, LuaTable table, String name, LuaTable data) {
        bridge = view;
        widget = table;
        propertyName = name;
        propertyTable = data;
    }

    public final void run() {
        long pointer = ((LuaWidget) widget).getJSObject();
        KonyJSVM.setProperty(pointer, propertyName, propertyTable.getTable(propertyName));
    }
}
