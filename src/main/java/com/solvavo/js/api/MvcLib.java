/*
 * Bridges "_kony.mvc" calls: showForm and destroyForm are forwarded as "show" and "destroy" to a
 * form library, and setAppLevelWidget records a FlexLayout2 container in one of two static
 * KonyMain fields, chosen by the table's type. The form library lives in a static field, so all
 * instances share whichever one was created last. setAppLevelWidget answers with numeric codes in
 * a one-element array, and any other name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class MvcLib extends com.solvavo.libintf.JSLibrary
{
    private static com.solvavo.libintf.Library standardLibrary;

    public MvcLib()
    {
        // Every construction replaces the shared static library, including for instances created
        // earlier.
        standardLibrary = com.solvavo.api.WindowsLibrary.createFormLibrary();
    }

    public final Object[] execute(final String function, final Object[] args)
    {
        Object[] retVal = null;
        String method = function.intern();
        if(method == "showForm")
        {
            // The arguments pass through unchanged and the library's result is returned as is.
            retVal = standardLibrary.execute("show", args);
        }
        else if(method == "destroyForm")
        {
            retVal = standardLibrary.execute("destroy", args);
        }
        else if(method == "setAppLevelWidget")
        {
            com.solvavo.android.KonyApplication.getLogger().log(1, "StandardLib", "ENTER kony.application.setAppLevelWidget");
            // args must not be null; an empty array returns code 8001.
            if (args.length > 0) {
                Object param = args[0];
                if (param instanceof LuaTable) {
                    LuaTable brko = (LuaTable)param;
                    // widget type defaults to 2 when not given
                    int widgetType = ((Double) CommonUtil.convertToType(brko.getTable("type"), 1, Double.valueOf(2.0))).intValue();
                    if (widgetType == 1) {
                        param = brko.getTable("container");
                        // For type one, a container that is not a FlexLayout2 returns 8003 instead
                        // of throwing.
                        if (param instanceof app.media.FlexLayout2) {
                            com.solvavo.android.KonyMain.appLevelWidgetTypeOne = (app.media.FlexLayout2) param;
                            com.solvavo.android.KonyMain.appLevelWidgetTypeOne.setIsFromAppLevelWidget(true);
                            retVal = new Object[] {8000};
                        }  else {
                            com.solvavo.android.KonyApplication.getLogger().
                              log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
                            retVal = new Object[]{8003};
                        }
                    } else {
                        param = brko.getTable("container");
                        // Any type other than one, e.g. 3, lands here, and a bad container throws
                        // LuaError rather than returning a code.
                        if (param instanceof app.media.FlexLayout2) {
                            com.solvavo.android.KonyMain.appLevelWidget = (app.media.FlexLayout2) param;
                            com.solvavo.android.KonyMain.appLevelWidget.setIsFromAppLevelWidget(true);
                            retVal = new Object[] {8000};
                        } else {
                            com.solvavo.android.KonyApplication.getLogger().
                              log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
                            throw new LuaError(101, "Error", "Invalid arguments for kony.application.setAppLevelWidget");
                        }
                    }
                }else {
                    com.solvavo.android.KonyApplication.getLogger().
                    log(2, "StandardLib", "Invalid type of arguments for kony.application.setAppLevelWidget");
                    // A first argument that is not a table returns code 8002.
                    retVal = new Object[]{8002};
                }
            } else {
                com.solvavo.android.KonyApplication.getLogger().
                    log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
                retVal = new Object[]{8001};
            }
            com.solvavo.android.KonyApplication.getLogger().log(1, "StandardLib", "EXIT kony.application.setAppLevelWidget");
            return retVal;
        }
        return retVal;
    }

    public final String getNameSpace()
    {
        return "_kony.mvc";
    }
}
