/*
 * Serves global UI functions from an empty namespace. Alerts are forwarded to a shared
 * WindowsLibrary, createAnimation parses a definition table into an animation, and
 * makeAffineTransform builds a new JS object in the voltmx.ui.AnimationTransform namespace.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import app.media.AnimationHelper;

public final class UiLib
extends JSLibrary {
    /**
     * Static, so every UiLib instance shares one WindowsLibrary; the first constructor call
     * creates it.
     */
    private static Library delegate;

    public UiLib() {
        if (delegate == null) {
            delegate = new WindowsLibrary();
        }
    }

    @Override
    public final String getNameSpace() {
        return "";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name = methodName.intern();
        if (name == "Alert") {
            return UiLib.delegate.execute("Alert", args);
        }
        if (name == "createAnimation") {
            KonyApplication.getInstance().log(1, "JSUILib", "ENTER kony.ui.createAnimation");
            Object definition = args[0];
            // Exactly one non-null argument is accepted; anything else raises error 900.
            if (definition == null || args.length != 1) {
                throw new LuaError("Invalid parameters specified for widget createAnimation()", 900);
            }
            Object[] result = new Object[]{AnimationHelper.parseAnimation((LuaTable)definition)};
            KonyApplication.getInstance().log(1, "JSUILib", "EXIT kony.ui.createAnimation");
            return result;
        }
        if (name == "makeAffineTransform") {
            Object[] result = new Object[1];
            KonyApplication.getInstance().log(1, "JSUILib", "ENTER kony.ui.makeAffineTransform");
            // TransformLib.createInstance ignores the empty argument array and wraps only the
            // handle.
            result[0] = KonyJSVM.createJSObject("voltmx.ui.AnimationTransform", new Object[0]);
            KonyApplication.getInstance().log(1, "JSUILib", "EXIT kony.ui.makeAffineTransform");
            return result;
        }
        if (name == "dismissAlert") {
            return UiLib.delegate.execute("dismissAlert", args);
        }
        // Unrecognised names return null.
        return null;
    }
}
