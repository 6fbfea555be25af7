/*
 * Exposes a script factory under the voltmx.filter namespace. Its only recognised method,
 * createFilter, builds a script object in the voltmx.filter.Filter namespace, the one FilterLib
 * serves, and passes the caller's arguments through.
 */
package com.solvavo.api.filters;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

public final class FilterFactoryLib extends JSLibrary {

    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
        // Interning lets the == comparison below match the interned literal.
        String iMethodName = methodName.intern();
        KonyApplication.getLogger().log(1, "JSFilterFactoryLib", " ENTRY " + " kony.filter." + methodName);
        Object res = null;

        if (iMethodName == "createFilter") {
            res = KonyJSVM.createJSObject("voltmx.filter.Filter", args);
            KonyApplication.getLogger().log(1, "JSFilterFactoryLib", " EXIT " + " kony.filter." + methodName);
        }

        // Unknown method names leave res null, so the call returns null.
        return res != null ? new Object[]{res} : null;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.filter";
    }
}
