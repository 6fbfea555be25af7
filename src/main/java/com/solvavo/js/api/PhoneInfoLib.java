/*
 * Answers voltmx.net calls. isNetworkAvailable reads the active network from ConnectivityManager
 * synchronously, and loadClientCertificate hands its table to KonySslSocketFactory.
 * getMobileNetworkType is asynchronous: its callback is stored in pendingCallback and the
 * phone-state permission is checked or requested. handlePermissionResult later takes the callback,
 * reads the network type and sends both through the main handler. The one pending callback is the
 * only state these steps share.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.media.RuntimePermissions;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonySslSocketFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The voltmx.net namespace: whether a network is there, the mobile data network's type, and the
 * client certificate for two-way TLS.
 */
public final class PhoneInfoLib extends JSLibrary {
    private static final String TAG = "JSNetLib";
    /** The network kinds that isNetworkAvailable asks about. */
    public static final int NETWORK_MOBILE = 1, NETWORK_WIFI = 2, NETWORK_ANY = 3;
    /** RuntimePermissions' mask bit of READ_PHONE_STATE. */
    private static final int PHONE_STATE_PERMISSION = 2048;
    private static final String[] methods = new String[] {
            "isNetworkAvailable", "getMobileNetworkType", "loadClientCertificate"
    };

    /**
     * Only getMobileNetworkType uses this context, to get the TelephonyManager; isNetworkAvailable
     * uses the app context instead.
     */
    private final Context context;
    /** The getMobileNetworkType callback that waits for the permission, or null. */
    private Function pendingCallback;

    public PhoneInfoLib(Context context) {
        this.context = context;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.net";
    }

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(String method, Object[] args) {
        String name = method.intern();
        KonyApplication.getInstance().log(1, TAG, " ENTER voltmx.net." + name);
        // A missing or null first argument reads as LuaNil.nil and fails every type check below.
        Object arg = args != null && args.length > 0 ? args[0] : LuaNil.nil;
        Object[] result = null;
        if (name == "isNetworkAvailable") {
            // Any non-number reads as 0 and throws. The test is on the double, so 2.0 passes as
            // Wi-Fi while 2.5 throws.
            double type = arg instanceof Double ? (Double) arg : 0;
            if (type != NETWORK_MOBILE && type != NETWORK_WIFI && type != NETWORK_ANY) {
                throw new LuaError(100, "Error", "Invalid network type for voltmx.net.isNetworkAvailable");
            }
            result = new Object[] { isNetworkAvailable((int) type) };
        } else if (name == "getMobileNetworkType") {
            if (!(arg instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid callback for voltmx.net.getMobileNetworkType");
            }
            // Only one callback waits at a time; a second call made before the first is answered
            // takes its place.
            pendingCallback = (Function) arg;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (RuntimePermissions.checkPermissionStatus(PHONE_STATE_PERMISSION) == 50002) {
                // With the permission held, the answer is sent at once, from within this call.
                handlePermissionResult(50002, telephonyManager);
            } else {
                RuntimePermissions.requestPermissionWithListener(PHONE_STATE_PERMISSION,
                        new TelephonyPermissionCallback(this, telephonyManager));
            }
        } else if (name == "loadClientCertificate") {
            if (!(arg instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }
            result = new Object[] { KonySslSocketFactory.loadClientCertificate(arg) };
        }
        KonyApplication.getInstance().log(1, TAG, " EXIT voltmx.net." + name);
        return result;
    }

    /**
     * True when the active network is connected and of the kind asked for: 1 mobile, 2 Wi-Fi, 3
     * any.
     */
    public static boolean isNetworkAvailable(int type) {
        ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return false;
        }
        if (type == NETWORK_MOBILE) {
            return active.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        if (type == NETWORK_WIFI) {
            return active.getType() == ConnectivityManager.TYPE_WIFI;
        }
        // For NETWORK_ANY, a connected active network counts whatever its type.
        return true;
    }

    /**
     * Answers the waiting getMobileNetworkType callback with the permission status and, where it
     * was granted, the TelephonyManager.NETWORK_TYPE_* of the mobile data network.
     */
    void handlePermissionResult(int status, TelephonyManager telephonyManager) {
        // Taking and clearing the field first means each stored callback is answered once; with
        // none stored, the call does nothing.
        Function callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        // Without the permission, or without a TelephonyManager, the type stays nil and only the
        // status carries information.
        Object networkType = LuaNil.nil;
        if (status == 50002 && telephonyManager != null) {
            // getDataNetworkType exists from API 24; older releases fall back to getNetworkType.
            networkType = Double.valueOf(Build.VERSION.SDK_INT >= 24
                    ? telephonyManager.getDataNetworkType() : telephonyManager.getNetworkType());
        }
        // The main handler gets the callback as obj and its two arguments in the bundle: the
        // status as a Double under key0, and the network type or nil under key1.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle();
        data.putSerializable("key0", Double.valueOf(status));
        data.putSerializable("key1", (java.io.Serializable) networkType);
        msg.setData(data);
        KonyMain.getMainHandler().sendMessage(msg);
    }
}
