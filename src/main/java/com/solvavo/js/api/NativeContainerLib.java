/*
 * Gives scripts the view of a NativeContainer under "voltmx.ui.NativeContainer"; getContainerView
 * is the only recognised name, and any other name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.NativeContainer;

public final class NativeContainerLib extends com.solvavo.libintf.JSLibrary{

    private Object[] pendingArgs = null;
    
    public Object[] execute(final String function, final Object[] args) {
        String method = function.intern();
        Object[] retVal = null;

        if(method == "getContainerView") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSNativeContainerLib", "Executing getContainerView method");
            // args must hold at least one element, and the first must be a NativeContainer;
            // getContainerView's array is returned directly as the answer.
            NativeContainer NC = (NativeContainer) args[0];
            retVal = NC.getContainerView();
        }
        return retVal;
    }

    public String getNameSpace() {
        return "voltmx.ui.NativeContainer";
    }

}
