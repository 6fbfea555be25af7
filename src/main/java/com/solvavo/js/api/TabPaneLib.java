/*
 * Checks the arguments of a script's addTab call and passes them to the tab pane's own
 * WidgetBridge, with a nil image turned into null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetBridge;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * The tab pane's methods, voltmx.ui.TabPane: addTab(tabId, tabName, image, container) adds a tab
 * that shows the container. A wrong call throws 11001.
 */
public final class TabPaneLib extends JSLibrary {
    private static final String[] methodNames = {"addTab"};

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.TabPane";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // Interned so that == matches the literal; any other name does nothing and returns null.
        String name = methodName.intern();
        // The image, args[3], is not type-checked: nil becomes null, and any other value passes on
        // as it is.
        if (name == "addTab") {
            // (tabPane, tabId, tabName, image, container); the image may be nil.
            if (args == null || args.length < 5 || !(args[0] instanceof WidgetBridge) || !(args[1] instanceof String)
                    || !(args[2] instanceof String) || !(args[4] instanceof LuaWidget)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to TabPane addTab() method", 11001);
            }
            ((WidgetBridge) args[0]).addTab((String) args[1], (String) args[2], args[3] == LuaNil.nil ? null : args[3],
                    (LuaWidget) args[4]);
        }
        return null;
    }
}
