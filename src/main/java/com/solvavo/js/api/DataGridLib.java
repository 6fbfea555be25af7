/*
 * Hands every voltmx.ui.DataGrid call to one static Library that the first constructor gets from
 * WindowsLibrary.createFeatureLibraryNine.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class DataGridLib extends JSLibrary {
    private static Library delegate = null;

    public DataGridLib() {
        // Later instances keep the delegate already created.
        if(delegate != null) {
            ;
        } else {
            delegate = WindowsLibrary.createFeatureLibraryNine();
        }
    }

    public final Object[] execute(String methodName, Object[] args) {
        // The interned name and the arguments go to the delegate, and its result is returned
        // unchanged.
        return delegate.execute(methodName.intern(), args);
    }

    public final String getNameSpace() {
        return "voltmx.ui.DataGrid";
    }
}
