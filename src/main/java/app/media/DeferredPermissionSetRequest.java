/*
 * Runnable that answers a permission-set request no activity could show. It marks every requested
 * permission 50001 and passes both arrays to the listener's sendResults, but only when the
 * listener is a LuaPermissionCallback.
 */
package app.media;

import java.util.Arrays;

final class DeferredPermissionSetRequest implements Runnable {
    private RuntimePermissions.PermissionListener callback;
    private String[] permissions;

    DeferredPermissionSetRequest(String[] perms, RuntimePermissions.PermissionListener listener) {
        this.permissions = perms;
        this.callback = listener;
    }

    @Override
    public final void run() {
        int[] status = new int[this.permissions.length];
        Arrays.fill(status, 50001);
        if (this.callback instanceof PermissionLib.LuaPermissionCallback) {
            ((PermissionLib.LuaPermissionCallback)this.callback).sendResults(this.permissions, status);
        }

    }
}
