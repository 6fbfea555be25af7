/*
 * Entry points for the script runtime. Each one checks its Object[] arguments and maps a numeric
 * request code or permission names onto RuntimePermissions. checkPermission returns a status table
 * at once; the request methods later call the script Function they were given. Wrong argument
 * counts or callback types throw a LuaError, while an unusable first argument is answered with
 * status 50000. Results reach the script as a Message posted to the main handler, with the
 * Function as obj and a LuaTable under "key0", so the callback runs on that handler's thread.
 */
package app.media;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class PermissionLib {
    /**
     * Returns one table. A runtime request code or a permission name gives its status plus
     * canRequestPermission true; anything else gives only status 50000. args[1], when present,
     * must be a LuaTable of options, which only code 1003 uses.
     */
    public static Object[] checkPermission(Object[] args) {
        if (args == null || args.length <= 0) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.checkPermission()");
        }
        // A nil or non-number, non-string first argument is answered rather than thrown, and
        // args[1] is type-checked only after this test passes.
        if (args[0] != null && args[0] != LuaNil.nil && (args[0] instanceof Number || args[0] instanceof String)) {
            if (args.length > 1 && !(args[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.application.checkPermission()");
            } else {
                int returnStatus = 0;
                if (args[0] instanceof Number) {
                    int permission = ((Number)args[0]).intValue();
                    // Any number outside the seven group codes, a bit mask included, gets 50000
                    // without any permission check.
                    if (!RuntimePermissions.isRuntimeRequestCode(permission)) {
                        LuaTable table = new LuaTable();
                        table.map.put("status", 50000);
                        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000  return:2");
                        return new Object[]{table};
                    } else {
                        Hashtable reqFlags = args.length > 1 ? ((LuaTable)args[1]).map : null;
                        // Example: 1003 with {isVideoCapture=true} becomes 260, which
                        // checkPermissionStatus reads as a mask meaning CAMERA plus RECORD_AUDIO.
                        permission = buildRequestFlags(permission, reqFlags);
                        returnStatus = RuntimePermissions.checkPermissionStatus(permission);
                        LuaTable table = new LuaTable();
                        table.map.put("status", new Double((double)returnStatus));
                        table.map.put("canRequestPermission", true);
                        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission ");
                        return new Object[]{table};
                    }
                } else {
                    if (args[0] instanceof String) {
                        returnStatus = RuntimePermissions.getPermissionStatus((String)args[0]);
                    }

                    LuaTable table = new LuaTable();
                    table.map.put("status", new Double((double)returnStatus));
                    table.map.put("canRequestPermission", true);
                    KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission ");
                    return new Object[]{table};
                }
            }
        } else {
            LuaTable table = new LuaTable();
            table.map.put("status", 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000");
            return new Object[]{table};
        }
    }

    /**
     * Expects args[0] as a LuaTable of permission names and args[1] as the Function. Fewer than
     * two args or a non-Function callback throws, and further args are ignored. The callback gets
     * a table of name to status, or {status=50000} when args[0] is not a table or holds an entry
     * that is not a non-empty string.
     */
    public static void requestPermissionSet(Object[] args) {
        if (args != null && args.length >= 2) {
            int argc = args.length;
            if (!(args[1] instanceof Function)) {
                throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.application.requestPermission()");
            } else {
                Function luaCallback = (Function)args[1];
                if (!(args[0] instanceof LuaTable)) {
                    sendStatus(luaCallback, 50000);
                    KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                } else {
                    LuaTable rpermList = (LuaTable)args[0];
                    Object[] rpermArray = rpermList.getArrayValues();
                    ArrayList<String> permIO = new ArrayList();
                    Object[] values = rpermArray;
                    int count = rpermArray.length;

                    for(int index = 0; index < count; ++index) {
                        Object str = values[index];
                        // One bad entry rejects the whole set before any request is made.
                        if (!(str instanceof String) || TextUtils.isEmpty((String)str)) {
                            sendStatus(luaCallback, 50000);
                            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                            return;
                        }

                        permIO.add((String)str);
                    }

                    // Set mode makes onRequestPermissionsResult report each permission separately
                    // through sendResults, including 50004 entries.
                    LuaPermissionCallback callback = new LuaPermissionCallback();
                    callback.luaCallback = luaCallback;
                    callback.neverAskAgainStatus = true;
                    callback.isPermissionSet = true;
                    RuntimePermissions.requestPermissionSet((String[])permIO.toArray(new String[0]), callback);
                    KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestPermissionSet");
                }
            }
        } else {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.requestPermission()");
        }
    }

    /**
     * Expects a permission code or name, the Function, and an optional LuaTable of options. Wrong
     * counts or types throw, while a nil or other-typed first argument gets 50000 through the
     * callback. The option getNeverAskAgainStatus lets a permanent denial come back as 50004
     * instead of 50001.
     */
    public static void requestPermission(Object[] args) {
        if (args != null && args.length >= 2) {
            // args[2] is optional, but when present it must be a table.
            if (args[1] instanceof Function && (args.length <= 2 || args[2] instanceof LuaTable)) {
                Function luaCallback = (Function)args[1];
                if (args[0] != null && args[0] != LuaNil.nil && (args[0] instanceof Number || args[0] instanceof String)) {
                    Hashtable rpermHT = null;
                    if (args.length > 2) {
                        rpermHT = ((LuaTable)args[2]).map;
                    }

                    boolean neverAskAgainStatus = false;
                    if (rpermHT != null && rpermHT.containsKey("getNeverAskAgainStatus")) {
                        neverAskAgainStatus = (Boolean)CommonUtil.convertToType(rpermHT.get("getNeverAskAgainStatus"), 0, Boolean.FALSE);
                    }

                    LuaPermissionCallback callback = new LuaPermissionCallback();
                    callback.luaCallback = luaCallback;
                    callback.neverAskAgainStatus = neverAskAgainStatus;
                    if (args[0] instanceof Number) {
                        int permission = ((Number)args[0]).intValue();
                        // Same rule as checkPermission: only the seven group codes may be
                        // requested by number.
                        if (!RuntimePermissions.isRuntimeRequestCode(permission)) {
                            sendStatus(luaCallback, 50000);
                            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000  return:2");
                            return;
                        }

                        // Options can turn 1003 into a camera or camera-and-audio mask, as in
                        // checkPermission.
                        permission = buildRequestFlags(permission, rpermHT);
                        RuntimePermissions.requestPermissionWithListener(permission, callback);
                    } else if (args[0] instanceof String) {
                        // The neverAskAgainStatus flag set above still shapes the result of a
                        // by-name request.
                        RuntimePermissions.requestSinglePermission((String)args[0], callback);
                    }

                    KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission");
                } else {
                    sendStatus(luaCallback, 50000);
                    KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid types of parameters passed to voltmx.application.requestPermission()");
            }
        } else {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.requestPermission()");
        }
    }

    /**
     * Posts {status=n} to luaCallback through the main handler, and sends nothing when the
     * callback is null. sendResults uses the same message layout.
     */
    private static void sendStatus(Function luaCallback, int status) {
        if (luaCallback == null) {
        } else {
            LuaTable table = new LuaTable(0, 1);
            table.map.put("status", new Double((double)status));
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = luaCallback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, table);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }

    /**
     * Only code 1003 with a non-empty options table changes. isVideoCapture true gives 260 (CAMERA
     * and RECORD_AUDIO), otherwise 4 (CAMERA). With isAccessModePublic true below SDK 33, 1024
     * (WRITE_EXTERNAL_STORAGE) is added, e.g. 260 | 1024 = 1284. Every other input comes back
     * unchanged, so 1003 with no options stays the camera group code.
     */
    private static int buildRequestFlags(int requestFlags, Hashtable hashTableObject) {
        int requestFlagsInteneral = requestFlags;
        if (requestFlags == 1003) {
            Boolean isVideo = null;
            Boolean isPublic = null;
            if (hashTableObject != null && !hashTableObject.isEmpty()) {
                isVideo = (Boolean)CommonUtil.convertToType(hashTableObject.get("isVideoCapture"), 0);
                Object isPublicObj = CommonUtil.convertToType(hashTableObject.get("isAccessModePublic"), 0);
                // A missing isAccessModePublic counts as false.
                if (isPublicObj != null) {
                    isPublic = (Boolean)isPublicObj;
                } else {
                    isPublic = false;
                }

                if (isVideo != null && isVideo) {
                    requestFlagsInteneral = 260;
                } else {
                    requestFlagsInteneral = 4;
                }

                if (isPublic && Build.VERSION.SDK_INT < 33) {
                    requestFlagsInteneral |= 1024;
                }
            }
        }

        return requestFlagsInteneral;
    }

    /**
     * Preset to set mode, so onRequestPermissionsResult calls sendResults with one status per
     * permission. MediaPermissionResultAdapter extends it and folds those statuses itself.
     */
    public abstract static class LuaPermissionSetCallback extends LuaPermissionCallback {
        public LuaPermissionSetCallback() {
            this.neverAskAgainStatus = true;
            this.isPermissionSet = true;
        }
    }

    /**
     * Relays results to a script Function. RuntimePermissions.onRequestPermissionsResult reads its
     * flags to choose between onPermissionsResult and sendResults.
     */
    public static class LuaPermissionCallback implements RuntimePermissions.PermissionListener {
        /**
         * When true, a denied permission that no longer shows a rationale is reported as 50004;
         * ignored once isPermissionSet is true.
         */
        boolean neverAskAgainStatus = false;
        Function luaCallback = null;
        /**
         * Takes precedence over neverAskAgainStatus and sends results per permission to
         * sendResults.
         */
        boolean isPermissionSet = false;

        @Override
        public void onPermissionsResult(int status) {
            // Single-status path; nothing is sent when no script callback is set.
            PermissionLib.sendStatus(this.luaCallback, status);
        }

        /**
         * Sends a table mapping each permission name to its status as a Double, e.g. CAMERA to
         * 50002 and RECORD_AUDIO to 50001. permissionSet must be at least as long as results, and
         * nothing is sent without a script callback.
         */
        public void sendResults(String[] permissionSet, int[] results) {
            if (this.luaCallback != null) {
                int len = results.length;
                LuaTable resultTable = new LuaTable();

                for(int i = 0; i < len; ++i) {
                    resultTable.setTable(permissionSet[i], new Double((double)results[i]));
                }

                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = this.luaCallback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key" + 0, resultTable);
                msg.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }
}
