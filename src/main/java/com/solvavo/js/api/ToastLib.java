/*
 * Builds a ToastWidget from the script's table when voltmx.ui.Toast is constructed and ties it to
 * the script object's handle. On show, it hands the widget's show to the main thread.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * The toast class, voltmx.ui.Toast: a script constructs it from its table (text, duration,
 * alignConfig, template, ...) and shows it; the toast itself shows on the UI thread.
 */
public final class ToastLib extends JSLibrary {
    private static final String[] methodNames = {"show"};

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.Toast";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        ToastWidget toast = new ToastWidget((LuaTable) args[0]);
        // The handle links the widget back to its script object.
        toast.setJSObject(handle);
        return toast;
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name = methodName.intern();
        if (name == "show") {
            final ToastWidget toast = (ToastWidget) args[0];
            // The widget's show is handed to the main thread, and execute does not wait for it.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }
        return null;
    }
}
