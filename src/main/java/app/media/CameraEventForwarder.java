/*
 * Passes each camera failure code from the camera view's listener to the owning widget's
 * fireFailure.
 */
package app.media;

final class CameraEventForwarder implements MLCameraView.CameraFailureListener {

    private MLCameraView2 owner;

    CameraEventForwarder(MLCameraView2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int code) {
        owner.fireFailure(code);
    }

}
