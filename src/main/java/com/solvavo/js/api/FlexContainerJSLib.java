/*
 * Forwards every call to a Library built once by WindowsLibrary.createFlexContainerLibrary and
 * kept in a static field shared by all instances.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FlexContainerJSLib extends JSLibrary {

    private static Library flexContainerLibrary;

    public FlexContainerJSLib() {
        // Later constructions reuse the existing library instead of creating another.
        if (flexContainerLibrary != null) {
            return;
        }
        flexContainerLibrary = WindowsLibrary.createFlexContainerLibrary();
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        return flexContainerLibrary.execute(methodName.intern(), params);
    }


    @Override
    public final String getNameSpace() {
        return "voltmx.ui.FlexContainer";
    }
}
