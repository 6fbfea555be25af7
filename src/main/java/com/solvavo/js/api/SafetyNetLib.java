/*
 * Validates script calls in the voltmx.safetynet namespace and hands each valid call to a new
 * SafetyNetHelper. attest takes an API key string, a nonce string, and success and failure
 * callbacks. isVerifyAppsEnabled, enableVerifyApps and listHarmfulApps each take two callbacks.
 * Each failed check logs an exit line and throws a LuaError with its own code from 100 to 111, so
 * the code identifies both the operation and the failing parameter. When nothing is thrown,
 * execute returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import app.media.SafetyNetHelper;

public final class SafetyNetLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.safetynet";
    }

    @Override
    public Object[] execute(String name, Object[] param) {
        name = name.intern();
        if (name == "attest") {
            // The length is checked before any element is read, so fewer than four arguments
            // throws 100 rather than an index error. Extra arguments are ignored.
            if (param.length < 4) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.attest via invalid number of params");
                throw new LuaError(100, "Error", "Invalid number of parameters for voltmx.safetynet.attest()");
            }else{
                // Checks run in parameter order and stop at the first failure. For example, a
                // numeric key throws 101 even if the nonce is also wrong, and a null key also
                // fails instanceof and throws 101.
                if (!(param[0] instanceof String)) {
                    KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.attest via invalid api key param");
                    throw new LuaError(101, "Error", "Invalid API KEY parameter for voltmx.safetynet.attest()");
                } else {
                    if (!(param[1] instanceof String)) {
                        KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.attest via invalid nonce param");
                        throw new LuaError(102, "Error", "Invalid nonce parameter for voltmx.safetynet.attest()");
                    }else{
                        if (!(param[2] instanceof Function)) {
                            KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.attest via invalid success callback param");
                            throw new LuaError(103, "Error", "Invalid success callback parameter for voltmx.safetynet.attest()");
                        }else{
                            if (!(param[3] instanceof Function)) {
                                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.attest via invalid failure callback param");
                                throw new LuaError(104, "Error", "Invalid failure callback parameter for voltmx.safetynet.attest()");
                            }else{
                                // A fresh helper is made for each call. All four arguments have
                                // passed their instanceof checks, so none of the casts can fail.
                                new SafetyNetHelper().attest((String) param[0], (String) param[1], (Function) param[2], (Function) param[3]);
                            }
                        }
                    }
                }
            }
        } else if (name == "isVerifyAppsEnabled") {
            // Both the success and failure callbacks are required.
            if (param.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.isVerifyAppsEnabled via invalid number of params");
                throw new LuaError(105, "Error", "Invalid number of parameters for voltmx.safetynet.isVerifyAppsEnabled()");
            }else{
                // One check covers both callbacks, so either one being wrong gives 106, and the
                // message does not say which.
                if (!(param[0] instanceof Function) || !(param[1] instanceof Function)) {
                    KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.isVerifyAppsEnabled via invalid param type");
                    throw new LuaError(106, "Error", "Invalid callback parameter for voltmx.safetynet.isVerifyAppsEnabled()");
                }else{
                    // Both callbacks have been type-checked above.
                    new SafetyNetHelper().isVerifyAppsEnabled((Function) param[0], (Function) param[1]);
                }
            }
        } else if (name == "enableVerifyApps") {
            // Both the success and failure callbacks are required.
            if (param.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.enableVerifyApps via invalid number of params");
                throw new LuaError(107, "Error", "Invalid number of parameters for voltmx.safetynet.enableVerifyApps()");
            }else{
                // Same shape as isVerifyAppsEnabled, with codes 107 for the count and 108 for
                // either callback.
                if (!(param[0] instanceof Function) || !(param[1] instanceof Function)) {
                    KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.enableVerifyApps via invalid param type");
                    throw new LuaError(108, "Error", "Invalid callback parameter for voltmx.safetynet.enableVerifyApps()");
                }else{
                    new SafetyNetHelper().enableVerifyApps((Function) param[0], (Function) param[1]);
                }
            }
        } else if (name == "listHarmfulApps") {
            // Both callbacks are required and type-checked here.
            if (param.length < 2) {
                KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.listHarmfulApps via invalid number of params");
                throw new LuaError(109, "Error", "Invalid number of parameters for voltmx.safetynet.listHarmfulApps()");
            }else{
                // Unlike the two operations above, each callback is checked on its own: 110 for
                // the success callback and 111 for the failure callback.
                if (!(param[0] instanceof Function)) {
                    KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.listHarmfulApps via invalid param type");
                    throw new LuaError(110, "Error", "Invalid success callback parameter for voltmx.safetynet.listHarmfulApps()");
                }else{
                    if (!(param[1] instanceof Function)) {
                        KonyApplication.getInstance().log(1, "JSSafetyNetLib", " EXIT voltmx.safetynet.listHarmfulApps via invalid param type");
                        throw new LuaError(111, "Error", "Invalid failure callback parameter for voltmx.safetynet.listHarmfulApps()");
                    }else{
                        new SafetyNetHelper().listHarmfulApps((Function) param[0], (Function) param[1]);
                    }
                }
            }
        }
        // Unknown names and every call that passes its checks fall through to null.
        return null;
    }
}
