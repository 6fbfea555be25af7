/*
 * Maps request codes and permission names to Android runtime permissions. Codes are either named
 * groups or bit masks over permissionFlags. It checks their grant state and asks for them through
 * ActivityCompat.requestPermissions. Each request stores its listener in pendingCallbacks under a
 * free request code. onRequestPermissionsResult, called with that code, removes the listener and
 * turns the grant results into the statuses 50001, 50002 or 50004. The ensure methods block the
 * calling thread on a PermissionWaiter until that status arrives, and code lookups only return
 * permissions the manifest declares, read when the class loads.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.media.PermissionLib.LuaPermissionCallback;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public final class RuntimePermissions {
    private static String TAG = "RuntimePermissions";
    /**
     * Entry i is 1 << i and stands for permissionNames[i]; the two arrays must keep the same
     * length and order.
     */
    private static final int[] permissionFlags;
    /**
     * Also the candidate list for declaredPermissions, so a permission missing here is never
     * returned for a request code.
     */
    private static final String[] permissionNames;
    /**
     * Listeners awaiting a result, keyed by the request code given to requestPermissions; an entry
     * is removed when its result arrives.
     */
    private static Hashtable<Integer, PermissionListener> pendingCallbacks;
    /**
     * Built in the static block from the parallel arrays, e.g. 4 maps to CAMERA and 256 to
     * RECORD_AUDIO.
     */
    private static HashMap<Integer, String> flagToPermission;
    /**
     * This null initializer runs before the static block, so the call made there performs the
     * lookup.
     */
    private static ArrayList<String> requestedPermissions = null;
    /**
     * The entries of permissionNames that the manifest declares; every code lookup is filtered
     * through it.
     */
    private static ArrayList<String> declaredPermissions;
    /**
     * Per-code result of getPermissionsForCode; null when none of the code's permissions is
     * declared.
     */
    private static HashMap<Integer, String[]> permissionCache;

    /**
     * Receives one status for a whole request: 50001, 50002 or 50004 from
     * onRequestPermissionsResult, or the value posted by a notifier runnable.
     */
    public interface PermissionListener {
        void onPermissionsResult(int status);
    }

    /**
     * Example: with keys 0 and 2 pending, size is 2, which is taken, so 3 is returned.
     */
    private static int registerCallback(PermissionListener listener) {
        synchronized (pendingCallbacks) {
            int id = pendingCallbacks.size();
            while (pendingCallbacks.containsKey(id)) {
                ++id;
            }
            pendingCallbacks.put(id, listener);
            return id;
        }
    }

    /**
     * Computed once and then returned as is. A NameNotFoundException is logged and leaves the
     * field null, so the next call tries the lookup again.
     */
    public static synchronized ArrayList<String> getRequestedPermissions() {
        if (requestedPermissions == null) {
            try {
                PackageManager pm = KonyMain.getAppContext().getPackageManager();
                String packageName = KonyMain.getAppContext().getPackageName();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                // packageInfo.requestedPermissions is null when the manifest declares no
                // permissions, so that case is treated as an empty list.
                List<String> declaredNames = packageInfo.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(packageInfo.requestedPermissions);
                requestedPermissions = new ArrayList();
                String[] names = permissionNames;
                int count = names.length;

                for(int index = 0; index < count; ++index) {
                    String permName = names[index];
                    // The result keeps the order of permissionNames, not the manifest order.
                    if (declaredNames.contains(permName)) {
                        requestedPermissions.add(permName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                KonyApplication.getLogger().log(2, TAG, e.toString());
            }
        }

        return requestedPermissions;
    }

    /**
     * Group codes 1001 (coarse and fine location), 1003, 1005, 1007, 1009 and 1021 have fixed
     * lists, and any other code is read as a bit mask. In every branch a permission is added only
     * if the manifest declares it.
     */
    private static String[] getPermissionsForCode(int permCode) {
        // Created on first use rather than in the static block.
        if (permissionCache == null) {
            permissionCache = new HashMap();
        }

        String[] perms = (String[])permissionCache.get(permCode);
        // A stored null cannot be told apart from a missing key, so a code with no declared
        // permissions is worked out again on each call.
        if (perms == null) {
            ArrayList<String> perm = new ArrayList(3);
            if (permCode == 1007) {
                if (declaredPermissions.contains("android.permission.READ_CALENDAR")) {
                    perm.add("android.permission.READ_CALENDAR");
                }

                if (declaredPermissions.contains("android.permission.WRITE_CALENDAR")) {
                    perm.add("android.permission.WRITE_CALENDAR");
                }
            } else if (permCode == 1003) {
                if (declaredPermissions.contains("android.permission.CAMERA")) {
                    perm.add("android.permission.CAMERA");
                }
            } else if (permCode == 1005) {
                if (declaredPermissions.contains("android.permission.READ_CONTACTS")) {
                    perm.add("android.permission.READ_CONTACTS");
                }

                if (declaredPermissions.contains("android.permission.WRITE_CONTACTS")) {
                    perm.add("android.permission.WRITE_CONTACTS");
                }

                if (declaredPermissions.contains("android.permission.GET_ACCOUNTS")) {
                    perm.add("android.permission.GET_ACCOUNTS");
                }
            } else if (permCode != 1001) {
                if (permCode == 1009) {
                    if (declaredPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                        perm.add("android.permission.READ_EXTERNAL_STORAGE");
                    }

                    if (declaredPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        perm.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                } else if (permCode == 1021) {
                    if (declaredPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        perm.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }

                    if (declaredPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        perm.add("android.permission.ACCESS_COARSE_LOCATION");
                    }

                    if (declaredPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        perm.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                } else if (permCode != 1011) {
                    // Any other code is a bit mask over permissionFlags
                    int[] flags = permissionFlags;
                    int count = flags.length;

                    for(int index = 0; index < count; ++index) {
                        int flag = flags[index];
                        // Example: mask 260 = 256 | 4 yields CAMERA and RECORD_AUDIO when both are
                        // declared; a mask of 0 matches no flag.
                        if ((permCode & flag) == flag && declaredPermissions.contains(permissionNames[index])) {
                            perm.add((String)flagToPermission.get(flag));
                        }
                    }
                }
            } else {
                if (declaredPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                    perm.add("android.permission.ACCESS_COARSE_LOCATION");
                }

                if (declaredPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                    perm.add("android.permission.ACCESS_FINE_LOCATION");
                }
            }

            // An empty list becomes null, which callers treat as nothing to check or request.
            if (!perm.isEmpty()) {
                perms = new String[perm.size()];
                perm.toArray(perms);
            }

            permissionCache.put(permCode, perms);
        }

        return perms;
    }

    /**
     * Prompts only when the check gives 50001, blocks until the answer arrives, and throws
     * LuaError 2300 with errorData if the answer is still 50001. Any other status, such as 50000
     * for code -1, is returned unchanged.
     */
    public static int ensurePermission(int reqCode, String errorData) {
        int status = checkPermissionStatus(reqCode);
        if (status == 50001) {
            status = requestPermissionBlocking(reqCode);
            if (status == 50001) {
                throw new LuaError(2300, "PermissionError", errorData);
            }
        }

        return status;
    }

    /**
     * Returns 50000 for -1 and 50002 when every mapped permission is granted. Otherwise it returns
     * 50001, which includes a code that maps to nothing or a missing application context.
     */
    public static int checkPermissionStatus(int reqCode) {
        if (reqCode == -1) {
            return 50000;
        } else {
            int status = 50001;
            String[] perms = getPermissionsForCode(reqCode);
            Context context = KonyMain.getAppContext();
            if (perms != null && context != null) {
                String[] names = perms;
                int count = perms.length;

                for(int index = 0; index < count; ++index) {
                    String perm = names[index];
                    // -1 is PackageManager.PERMISSION_DENIED; one denied permission is enough to
                    // report 50001.
                    if (ActivityCompat.checkSelfPermission(context, perm) == -1) {
                        return status;
                    }
                }

                status = 50002;
            }

            return status;
        }
    }

    /**
     * Prompts for the code's permissions and waits on a PermissionWaiter until
     * onRequestPermissionsResult delivers the status. Without an activity or mapped permissions it
     * returns 50001 at once. The thread that later calls onRequestPermissionsResult must not be
     * the one blocked here, or the wait never ends.
     */
    private static int requestPermissionBlocking(int reqCode) {
        if (reqCode == -1) {
            return 50000;
        } else {
            String[] perms = getPermissionsForCode(reqCode);
            KonyMain mainActivity = KonyMain.getActivityContext();
            if (perms != null && mainActivity != null) {
                RuntimePermissions.PermissionWaiter waiter = new RuntimePermissions.PermissionWaiter();
                // The request ID is the lowest free ID starting at the current map size, so it
                // never replaces a pending listener.
                int numCallbacks = registerCallback(waiter);
                ActivityCompat.requestPermissions(mainActivity, perms, numCallbacks);
                synchronized(waiter) {
                    // The loop re-tests the sentinel after each wakeup, and testing under the lock
                    // means a result set before wait() is not missed. An interrupt is caught and
                    // the wait resumes.
                    while(waiter.result == Integer.MIN_VALUE) {
                        try {
                            KonyApplication.getLogger().log(0, TAG, "Waiting for permission");
                            waiter.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                return waiter.result;
            } else {
                return 50001;
            }
        }
    }

    /**
     * The listener gets its status later from onRequestPermissionsResult. For code -1 it comes
     * from GrantedNotifier, and when nothing can be asked it comes from DeniedNotifier posted to
     * the UI thread.
     */
    public static void requestPermissionWithListener(int reqCode, PermissionListener listener) {
        if (reqCode == -1) {
            KonyMain.postToUiThread(new GrantedNotifier(listener));
        } else {
            String[] perms = getPermissionsForCode(reqCode);
            KonyMain mainActivity = KonyMain.getActivityContext();
            if (perms != null && mainActivity != null) {
                int requestID = registerCallback(listener);
                ActivityCompat.requestPermissions(mainActivity, perms, requestID);
            } else {
                KonyMain.postToUiThread(new DeniedNotifier(listener));
            }
        }
    }

    /**
     * An empty array or any -1 gives 50001; all granted gives 50002.
     */
    private static int toStatus(int[] grantResults) {
        if (grantResults.length == 0) {
            return 50001;
        } else {
            int[] results = grantResults;
            int count = grantResults.length;

            for(int index = 0; index < count; ++index) {
                int res = results[index];
                if (res == -1) {
                    return 50001;
                }
            }

            return 50002;
        }
    }

    /**
     * A denial for which the system no longer offers a rationale counts as permanent; with no
     * current activity the answer is false.
     */
    private static boolean isPermanentlyDenied(String permission) {
        KonyMain currentAct = KonyMain.getActContext();
        return currentAct == null ? false : !currentAct.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Sends a result to the listener registered under reqCode and frees that code; an unknown code
     * finds no listener and is ignored. Set-mode LuaPermissionCallbacks get one status per
     * permission, and those with neverAskAgainStatus get one status that can be 50004. All other
     * LuaPermissionCallbacks get the toStatus summary.
     */
    public static void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = (PermissionListener)pendingCallbacks.remove(reqCode);
        if (listener instanceof LuaPermissionCallback) {
            LuaPermissionCallback luaListener = (LuaPermissionCallback)listener;
            if (luaListener.isPermissionSet) {
                int count = grantResults.length;
                int[] returnStatus = new int[count];

                for(int i = 0; i < count; ++i) {
                    // 50004 marks a denial for which no rationale may be shown any more
                    if (grantResults[i] == -1) {
                        returnStatus[i] = isPermanentlyDenied(permissions[i]) ? 50004 : 50001;
                    } else {
                        returnStatus[i] = 50002;
                    }
                }

                ((LuaPermissionCallback)listener).sendResults(permissions, returnStatus);
            } else if (luaListener.neverAskAgainStatus) {
                // Starts at 50001 so an empty result stays denied.
                int returnValue = 50001;
                if (grantResults.length != 0) {
                    returnValue = 50002;

                    // Example: for results {0, -1}, 50001 if the second permission still allows a
                    // rationale; if not, 50004 and the loop stops there.
                    for(int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] == -1) {
                            if (isPermanentlyDenied(permissions[i])) {
                                returnValue = 50004;
                                break;
                            }

                            returnValue = 50001;
                        }
                    }
                }

                ((LuaPermissionCallback)listener).onPermissionsResult(returnValue);
            } else {
                ((LuaPermissionCallback)listener).onPermissionsResult(toStatus(grantResults));
            }
        } else if (listener != null) {
            // Other listeners, such as PermissionWaiter, get the toStatus summary.
            listener.onPermissionsResult(toStatus(grantResults));
        }

    }

    /**
     * Checks one name without the manifest filter used for request codes: -1 maps to 50001 and
     * anything else to 50002.
     */
    public static int getPermissionStatus(String permission) {
        int status = ActivityCompat.checkSelfPermission(KonyMain.getAppContext(), permission);
        return status == -1 ? 50001 : 50002;
    }

    /**
     * Without an activity, NoActivityNotifier posts 50001 in place of a prompt.
     */
    public static void requestSinglePermission(String permission, PermissionListener listener) {
        KonyMain mainActivity = KonyMain.getActivityContext();
        if (mainActivity == null) {
            KonyMain.postToUiThread(new NoActivityNotifier(listener));
        } else {
            int requestID = registerCallback(listener);
            ActivityCompat.requestPermissions(mainActivity, new String[]{permission}, requestID);
        }
    }

    /**
     * All names go out as one request; without an activity, DeferredPermissionSetRequest reports
     * 50001 for each name through sendResults.
     */
    public static void requestPermissionSet(String[] perms, LuaPermissionCallback listener) {
        KonyMain mainActivity = KonyMain.getActivityContext();
        if (mainActivity == null) {
            KonyMain.postToUiThread(new DeferredPermissionSetRequest(perms, listener));
        } else {
            int requestID = registerCallback(listener);
            ActivityCompat.requestPermissions(mainActivity, perms, requestID);
        }

    }

    /**
     * isAutoRevokeWhitelisted exists from SDK 30; below that the method returns true.
     */
    public static boolean isAutoRevokeAllowed() {
        return Build.VERSION.SDK_INT >= 30 ? KonyMain.getAppContext().getPackageManager().isAutoRevokeWhitelisted() : true;
    }

    /**
     * Prompts for POST_NOTIFICATIONS only when it is not already granted; a refusal is only
     * logged.
     */
    public static void requestNotificationPermission() {
        if (getPermissionStatus("android.permission.POST_NOTIFICATIONS") != 50002) {
            requestSinglePermission("android.permission.POST_NOTIFICATIONS", (status) -> {
                if (status != 50002) {
                    KonyApplication.getLogger().log(0, TAG, "Insufficient permissions for Notification");
                }

            });
        }

    }

    /**
     * The seven group codes that getPermissionsForCode maps by name. PermissionLib answers any
     * other numeric code with 50000 before a check or request.
     */
    public static boolean isRuntimeRequestCode(int permission) {
        return permission == 1001 || permission == 1003 || permission == 1005 || permission == 1007 || permission == 1009 || permission == 1011 || permission == 1021;
    }

    /**
     * Same flow as ensurePermission, but the answer passes through MediaPermissionResultAdapter.
     * So on SDK 34 and later, a denial limited to READ_MEDIA_IMAGES or READ_MEDIA_VIDEO does not
     * raise the LuaError.
     */
    public static int ensurePermissionAsync(int permission, String errorData) {
        int status = checkPermissionStatus(permission);
        if (status == 50001) {
            status = requestPermissionAsync(permission);
            if (status == 50001) {
                throw new LuaError(2300, "PermissionError", errorData);
            }
        }

        return status;
    }

    /**
     * The adapter is in set mode, so onRequestPermissionsResult hands it the per-permission
     * statuses. The adapter folds them into the single result this thread waits for.
     */
    private static int requestPermissionAsync(int reqCode) {
        RuntimePermissions.PermissionWaiter waiter = new RuntimePermissions.PermissionWaiter();
        requestPermissionWithListener(reqCode, new MediaPermissionResultAdapter(waiter));
        synchronized(waiter) {
            while(waiter.result == Integer.MIN_VALUE) {
                try {
                    KonyApplication.getLogger().log(0, TAG, "Waiting for permission");
                    waiter.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        return waiter.result;
    }

    static {
        permissionFlags = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};
        permissionNames = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
        pendingCallbacks = new Hashtable();
        // Reads permissionNames, so that array must be assigned before this call.
        declaredPermissions = getRequestedPermissions();
        flagToPermission = new HashMap();

        for(int i = 0; i < permissionFlags.length; ++i) {
            flagToPermission.put(permissionFlags[i], permissionNames[i]);
        }

    }

    /**
     * One-shot listener for the blocking requests; result holds Integer.MIN_VALUE until a status
     * arrives.
     */
    static final class PermissionWaiter implements PermissionListener {
        int result = Integer.MIN_VALUE;

        private PermissionWaiter() {
        }

        /**
         * Synchronized with the waiting loop, so the new value is visible to the waiter and
         * notify() wakes it.
         */
        @Override
        public final synchronized void onPermissionsResult(int status) {
            this.result = status;
            this.notify();
        }
    }
}
