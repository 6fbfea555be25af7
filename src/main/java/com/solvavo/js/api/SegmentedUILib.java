/*
 * Exposes voltmx.ui.SegmentedUI by passing every call, with its name interned, to a static
 * delegate built once by WindowsLibrary.createSegmentLib.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class SegmentedUILib extends JSLibrary {

    private static Library delegate;

    public SegmentedUILib() {
        // Only the first construction creates the delegate; all later instances share it.
        if (delegate != null) return;
        delegate = WindowsLibrary.createSegmentLib();

    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.SegmentedUI";
    }

    @Override
    public final Object[] execute(String name, Object[] param) {
        name = name.intern();
        return delegate.execute(name, param);
    }
}
