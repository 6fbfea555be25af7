/*
 * Bridges script calls on a filter object to ImageFilter. createInstance binds a new ImageFilter
 * to the script-side handle. execute receives that filter as the first argument and dispatches on
 * the method name to apply a filter, fetch the result image or clear it. Only getOutputImage
 * yields a value; the other calls return null.
 */
package com.solvavo.api.filters;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class FilterLib extends JSLibrary {

    private static final String[] methodNames = new String[]{"applyFilter", "getOutputImage", "clearFilterData"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(final String methodName, final Object[] args) {
        KonyApplication.getLogger().log(1, "JSFilterLib", " ENTRY " + " <filter object>." + methodName);
        ImageFilter filter = null;
        Object res = null;

        // args[0] is the ImageFilter itself; with no arguments the filter stays null and the call
        // only logs.
        if (args != null && args.length != 0) {
            filter = (ImageFilter) args[0];
        }

        if (filter != null) {
            // Interned so the == checks match the literal method names; an unrecognised name falls
            // through with nothing logged on exit.
            String iName = methodName.intern();
            if (iName == "applyFilter") {
                // applyFilter expects its configuration table as the second argument and passes on
                // the table's key-value map.
                LuaTable rawConfig = (LuaTable) args[1];
                filter.applyFilter(rawConfig.map);
                KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + methodName);
            } else if (iName == "getOutputImage") {
                res = filter.getOutputImage();
                KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + methodName);
            } else if (iName == "clearFilterData") {
                filter.clear();
                KonyApplication.getLogger().log(1, "JSFilterLib", " EXIT " + " kony.filter." + methodName);
            }
        } else {
            KonyApplication.getLogger().log(1, "JSFilterLib",
                    " EXIT " + " kony.filter." + methodName + "via invalid args where image filter is null");
        }

        return res != null ? new Object[]{res} : null;
    }

    @Override
    public final Object createInstance(Object[] args, long objRef) {
        return new ImageFilter(objRef);
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.filter.Filter";
    }
}
