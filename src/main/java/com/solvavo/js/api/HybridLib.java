/*
 * Checks registerHandler's two arguments and stores the handler in KonyHybridJSInterface's static
 * table, which every hybrid web view reads from. Registering again under the same name replaces
 * the earlier handler.
 */
package com.solvavo.js.api;

import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * The voltmx.hybrid namespace: registerHandler(name, handler) takes the handler that a hybrid web
 * view's page reaches through androidhybrid.invoke(name, data) (KonyHybridJSInterface); a nil
 * handler takes it away.
 */
public final class HybridLib extends JSLibrary {
    private static final String[] methodNames = {"registerHandler"};

    @Override
    public final String getNameSpace() {
        return "voltmx.hybrid";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name = methodName.intern();
        if (name == "registerHandler") {
            // Both arguments are required even to remove a handler, so the script must pass nil
            // explicitly.
            if (args == null || args.length < 2) {
                throw new LuaError(101, "Error", "Invalid number of arguments");
            }
            if (!(args[0] instanceof String) || !(args[1] instanceof Function || args[1] == LuaNil.nil)) {
                throw new LuaError(100, "Error", "Invalid type of parameters");
            }
            // nil is passed on as null, which setHandler treats as removal.
            KonyHybridJSInterface.setHandler((String) args[0], args[1] instanceof Function ? (Function) args[1] : null);
        }
        return null;
    }
}
