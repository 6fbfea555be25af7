/*
 * Calls onPermissionResolved on the host for result code 50002; any other code makes the host
 * report 50001.
 */
package com.solvavo.api.ui;

import app.media.RuntimePermissions;

final class PermissionResultListener2 implements RuntimePermissions.PermissionListener {
    private FormHost owner;

    PermissionResultListener2(FormHost host) {
        this.owner = host;
    }

    @Override
    public final void onPermissionsResult(int i) {
        if (i == 50002) {
            this.owner.onPermissionResolved();
        } else {
            this.owner.reportResult(50001);
        }
    }
}
