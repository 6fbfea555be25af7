/*
 * Gives scripts access to automation settings under "voltmx.automation". They can store and read
 * an IP address on the KonyApplication singleton and switch JS debugging in the automation
 * context. Arguments of the wrong shape are ignored rather than raising errors, and only
 * getIPAddress returns a value.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public final class AutomationLibrary extends JSLibrary {

    public AutomationLibrary () {

    }

    @Override
    public final Object[] execute (final String name, final Object[] args) {

        final String nsname = name.intern ();
        if (nsname == "start") {
            // the flag is only read here, its value is not used
            boolean coreLibInitialized = KonyMain.isCoreLibInitialized;
        } else if (nsname == "startAutomationClient") {
            // Needs a non-nil String and a Double as the first two arguments. When they match, the
            // branch only reads the flag.
            if (args.length >= 2 && args[0] != LuaNil.nil && args[0] instanceof String && args[1] != LuaNil.nil && args[1] instanceof Double) {
                boolean coreLibInitialized = KonyMain.isCoreLibInitialized;
            }
        } else if (nsname == "setIPAddress") {
            // Only a call with exactly one String argument updates the address; any other call
            // leaves the stored value unchanged.
            if (args.length == 1 && args[0] instanceof String)
                KonyApplication.getInstance ().automationIPAddress = (String)args[0];
        } else if (nsname == "getIPAddress") {
            // The stored address is wrapped in a one-element array, the shape execute uses to
            // return values.
            return new Object[] {KonyApplication.getInstance ().automationIPAddress};
        } else if (nsname == "enableJSDebuggingInAutomationContext") {
            // Needs exactly one Boolean argument; any other argument shape leaves the setting as
            // it was.
            if (args.length == 1 && (args[0] instanceof Boolean)) {
                KonyApplication.getInstance ().setJSDebuggingInAutomationContext ((Boolean)args[0]);
            }
        }
        return null;
    }

    @Override
    public final String getNameSpace () {
        return "voltmx.automation";
    }
}
