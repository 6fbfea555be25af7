/*
 * Adapter that forwards a runtime permission result to PhoneInfoLib.handlePermissionResult,
 * passing along the TelephonyManager captured when the callback was built.
 */
package com.solvavo.js.api;

import android.telephony.TelephonyManager;

import app.media.RuntimePermissions;

final class TelephonyPermissionCallback implements RuntimePermissions.PermissionListener {

    private PhoneInfoLib owner;
    private TelephonyManager telephonyManager;

    TelephonyPermissionCallback(PhoneInfoLib owner, TelephonyManager telephonyManager) {
        this.owner = owner;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void onPermissionsResult(int resultCode) {
        // The result code is passed on unchanged and is not checked here.
        owner.handlePermissionResult(resultCode, telephonyManager);
    }
}
