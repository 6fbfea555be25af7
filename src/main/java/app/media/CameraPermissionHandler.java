/*
 * Receives the answer to the camera permission request made by MLCameraView. On a grant it opens
 * the camera and starts the preview, or waits for the surface if it is not ready yet. On a denial
 * it reports a failure.
 */
package app.media;

import com.solvavo.android.KonyApplication;

final class CameraPermissionHandler implements
        RuntimePermissions.PermissionListener {

    private MLCameraView view;

    CameraPermissionHandler(MLCameraView view){
        this.view = view;
    }

    @Override
    public void onPermissionsResult(int result){
        KonyApplication.getLogger().log(0, MLCameraView.TAG, "onPermissionsResult called");
        // 50002: permission granted
        if (result == 50002) {
            // Set first so that surfaceChanged can also open the camera later.
            view.isPermissionAvailable = true;
            KonyApplication.getLogger().log(0, MLCameraView.TAG, "isSurfaceViewAvailable = "+view.surfaceAvailable);

            if(view.surfaceAvailable){
                view.openCamera();
                view.startPreview();
            }else{
                //defer it till surface is avaiable
                view.surfaceHolder.addCallback(view);
            }
        } else {
            KonyApplication.getLogger().log(0, MLCameraView.TAG, "PERMISSION_DENIED Error");
            // Any result other than 50002 counts as a denial; nothing is reported when no failure
            // listener is set.
            if (view.failureListener != null) {
                view.failureListener.onFailure(50001);
            }
        }
    }
}
