/*
 * Runnable posted to the UI thread that reports status 50001 to its stored listener when run.
 */
package app.media;

final class DeniedNotifier implements Runnable {
    private RuntimePermissions.PermissionListener callback;

    DeniedNotifier(RuntimePermissions.PermissionListener listener) {
        this.callback = listener;
    }

    @Override
    public final void run() {
        this.callback.onPermissionsResult(50001);
    }
}
