/*
 * Exposes voltmx.ui.SegmentedUI2 by passing every call, with its name interned, to a static
 * delegate built once by WindowsLibrary.createSegmentLib.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class SegmentedUI2Lib extends JSLibrary {

    private static Library delegate;

    public SegmentedUI2Lib() {
        // Only the first construction creates the delegate. This class keeps its own static field,
        // separate from the one in SegmentedUILib.
        if (delegate != null) return;
        delegate = WindowsLibrary.createSegmentLib();

    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.SegmentedUI2";
    }

    @Override
    public final Object[] execute(String name, Object[] param) {
        name = name.intern();
        return delegate.execute(name, param);
    }
}
