/*
 * Connects script code with a React Native bridge. setCallback stores a script Function in a
 * static field shared by every instance, and sendResult passes an id and a result table to
 * KonyReactNativeModule. Bad arguments throw LuaError with code 101, other names are only logged,
 * and execute returns null whenever it doesn't throw.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ReactNativeLib
        extends JSLibrary {

    /**
     * Public and static, so the latest setCallback call replaces the Function for all instances;
     * it stays null until it is set.
     */
    public static Function callback;
    private String TAG = "JSReactNativeLib";
    private String[] methodNames = new String[]{
            "setCallback",
            "sendResult",

    };

    @Override
    public Object[] execute(String name, Object[] args) {
        name = name.intern();
        if (name == "setCallback") {
            KonyApplication.getInstance().log(0, TAG, "setCallback API is called ");
            // The argument is accepted only if the first element is a Function. A missing, null or
            // nil first argument, or any other type, throws.
            if (args != null && args.length > 0 && args[0] != LuaNil.nil && args[0] != null && args[0] instanceof Function) {
                callback = (Function) args[0];

            } else {
                throw new LuaError(101, "Error", "voltmx.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
            }

        } else if (name == "sendResult") {
            KonyApplication.getInstance().log(0, TAG, "sendResult API is called ");
            String id = null;
            LuaTable resultData = null;
            if (args != null && args.length >= 2 && args[0]!=LuaNil.nil && args[0] != null) {
                // The id goes through CommonUtil.convertToType before the cast to String.
                id = (String) CommonUtil.convertToType(args[0], 2);
                // The second argument must be a table; nil, null or any other type throws.
                // Arguments beyond the second are ignored.
                if (args[1]!=LuaNil.nil && args[1]!=null && (args[1] instanceof LuaTable)) {
                    resultData = (LuaTable) args[1];
                }else{
                    throw new LuaError(101, "Error", "resultData argument is null or invalid argument is passed to voltmx.reactNative.sendResult()");
                }

            } else {
                throw new LuaError(101, "Error", "voltmx.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");

            }
            // Reached only after both the id and the resultData checks pass.
            KonyReactNativeModule.sendResultToReactNative(id, resultData);


        } else {
            KonyApplication.getInstance().log(0, TAG, "no method index matching");

        }

        return null;
    }
}
