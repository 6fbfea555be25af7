package app.media;

import android.os.Build;

/**
 * Folds per-permission statuses into one status for a blocking PermissionWaiter.
 */
final class MediaPermissionResultAdapter extends PermissionLib.LuaPermissionSetCallback {
    private RuntimePermissions.PermissionWaiter callback;

    MediaPermissionResultAdapter(RuntimePermissions.PermissionWaiter waiter) {
        this.callback = waiter;
    }

    @Override
    public final void sendResults(String[] permissions, int[] status) {
        int len = status.length;
        int result;
        // An empty status array (interrupted request) is reported as denied, so requestPermissionAsync
        // does not keep waiting.
        if (len > 0) {
            result = 50001;

            for(int i = 0; i < len; ++i) {
                if (status[i] != 50002) {
                    String perm = permissions[i];
                    // From SDK 34 on, a denied image or video permission does not fail the request
                    if (!perm.equals("android.permission.READ_MEDIA_IMAGES") && !perm.equals("android.permission.READ_MEDIA_VIDEO") || Build.VERSION.SDK_INT < 34) {
                        result = 50001;
                        break;
                    }

                    result = 50002;
                } else {
                    result = 50002;
                }
            }

            this.callback.onPermissionsResult(result);
        } else {
            this.callback.onPermissionsResult(50001);
        }

    }
}
