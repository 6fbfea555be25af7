/*
 * Handles the voltmx.push script calls register, deRegister and setCallbacks, passing them on to
 * PushManager after checking their arguments. Each branch logs entry and exit. An argument problem
 * only sets an error code, which becomes a LuaError after the branches finish, so the exit line is
 * logged before the throw. When nothing is thrown the method returns null, including for unknown
 * names.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.PushManager;
import app.media.RuntimePermissions;

public final class PushLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.push";
    }

    @Override
    public Object[] execute(String name, Object[] param) {
        name = name.intern();
        int errorcode = 0;
        if (name == "register") {
            KonyApplication.getInstance().log(1, "JSPushLib", " ENTER voltmx.push.register");
            // Notification permission is requested only when both the app's target and the device
            // are at API level 33 (Tiramisu) or later. Registration carries on either way.
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && KonyMain.deviceSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                RuntimePermissions.requestNotificationPermission();
            }

            // Exactly one argument is expected; a null param or any other count gives 1400.
            if (param != null && param.length == 1) {
                Object arg = param[0];
                Object senderId;
                if (arg != null && arg instanceof LuaTable) {
                    senderId = ((LuaTable) arg).getTable("senderid");
                } else {
                    senderId = null;
                }
                // A non-table argument and a table without senderid both end in 1401. For example,
                // {senderid: "123"} registers with "123".
                if (senderId != null && senderId != LuaNil.nil) {
                    PushManager.getInstance().register((String) senderId);
                } else {
                    errorcode = 1401;
                }
            } else {
                errorcode = 1400;
            }
            KonyApplication.getInstance().log(1, "JSPushLib", " EXIT voltmx.push.register");
        } else if (name == "deRegister") {
            KonyApplication.getInstance().log(1, "JSPushLib", " ENTER voltmx.push.deRegister");
            if (param != null && param.length == 1) {
                Object arg = param[0];
                // deRegister only checks that its single argument is a table; the table's contents
                // are not read.
                if (arg != null && arg instanceof LuaTable) {
                    PushManager.getInstance().deRegister();
                } else {
                    errorcode = 1401;
                }
            } else {
                errorcode = 1400;
            }
            KonyApplication.getInstance().log(1, "JSPushLib", " EXIT voltmx.push.deRegister");
        } else if (name == "setCallbacks") {
            KonyApplication.getInstance().log(1, "JSPushLib", " ENTER voltmx.push.setCallbacks");
            // The value returned by setCallbacks is used directly as the error code, so a 1400 or
            // 1401 from it throws below.
            errorcode = PushManager.setCallbacks(param);
            KonyApplication.getInstance().log(1, "JSPushLib", " EXIT voltmx.push.setCallbacks");
        }

        // A code of 0 from any branch skips both throws.
        if (errorcode == 1400)
            throw new LuaError("Invalid number of arguments for voltmx.push API's", errorcode);
        if (errorcode == 1401)
            throw new LuaError("Illegal arguments for voltmx.push API's", errorcode);

        return null;
    }
}
