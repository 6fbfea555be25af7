/*
 * Passes every call on to a form Library created by the first constructor and shared statically
 * across all FormJSLib instances.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FormJSLib extends JSLibrary {
    private static Library formLibrary;

    public FormJSLib() {
        if (formLibrary != null) {
            return;
        }
        formLibrary = WindowsLibrary.createFormLibrary();
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {

        // The method name is interned before being handed over.
        return formLibrary.execute(methodName.intern(), params);
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.form";
    }
}
