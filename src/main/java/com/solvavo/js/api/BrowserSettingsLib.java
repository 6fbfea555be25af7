/*
 * Dispatches script calls in the voltmx.ui.BrowserSettings namespace to static BrowserWidget
 * methods: registering a safe-browsing allow list with a callback, reading the privacy policy URL,
 * and setting a callback for when safe browsing is initialized. Wrong argument shapes raise a
 * LuaError with code 11001, and any other method name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class BrowserSettingsLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.BrowserSettings";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // Interning lets the branches compare with == against string literals, which the language
        // always interns.
        String name = methodName.intern();
        if(name == "setSafeBrowsingWhitelist") {
            if(args != null && 2 == args.length && args[0] instanceof LuaTable && args[1] instanceof Function) {
               // An empty table is accepted but nothing is registered, and the call still returns
               // null.
               if (((LuaTable)args[0]).list.size() > 0) {
                  BrowserWidget.setSafeBrowsingWhitelist(((LuaTable)args[0]).list, (Function)args[1]);
               }

               return null;
            }

            throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
         } else if(name == "getSafeBrowsingPrivacyPolicyUrl") {
            return new Object[]{BrowserWidget.getSafeBrowsingPrivacyPolicyUrl()};
         } else if(name == "setOnSafeBrowsingInitializedCallback") {
            if(args != null && args.length > 0 && args[0] instanceof Function) {
               BrowserWidget.setOnSafeBrowsingInitializedCallback((Function)args[0]);
               return null;
            } else {
               throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
            }
         } else {
            return null;
         }
    }
}
