/*
 * Runnable that reports status 50000 to its listener; requestPermissionWithListener posts it for
 * request code -1.
 */
package app.media;

final class GrantedNotifier implements Runnable {
    private RuntimePermissions.PermissionListener callback;

    GrantedNotifier(RuntimePermissions.PermissionListener listener) {
        this.callback = listener;
    }

    @Override
    public final void run() {
        this.callback.onPermissionsResult(50000);
    }
}
