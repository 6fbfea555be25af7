/*
 * Exposes the voltmx.ui.PickerView namespace by forwarding every call, with its name interned, to
 * one library that all instances share.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class PickerViewLib extends JSLibrary {

    private static Library delegate;

    public PickerViewLib() {
        // The delegate is static, so only the first constructor call creates it and later
        // instances reuse it.
        if (delegate != null) return;
        delegate = WindowsLibrary.createFeatureLibraryTen();

    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.PickerView";
    }

    @Override
    public final Object[] execute(String name, Object[] param) {
        name = name.intern();
        return delegate.execute(name, param);
    }
}
