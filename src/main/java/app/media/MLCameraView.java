/*
 * SurfaceView that shows the back camera's preview and, while detection is on, hands each preview
 * frame to an image classifier. Surface callbacks drive the lifecycle. surfaceCreated checks the
 * camera permission and opens the camera, or asks for permission through CameraPermissionHandler.
 * surfaceChanged records the size and starts the preview, and surfaceDestroyed releases the
 * camera. startPreview sets size, focus, orientation and NV21 format and installs one frame buffer
 * that MLCameraPreviewCallback hands back after each frame. Failures are reported through the
 * optional CameraFailureListener.
 */
package app.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Labelled;

import java.util.List;

public final class MLCameraView extends SurfaceView
        implements SurfaceHolder.Callback, Labelled {
    /**
     * Log tag, shared with the permission handler.
     */
    static String TAG = "KonyMLCamera";


    public MLCameraView(KonyMain context){
        super(context);

        // Kept in a field so the permission handler can add this view as a callback again.
        surfaceHolder = this.getHolder();
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setSizeFromLayout();

    }

    /**
     * Read by the preview callback for every frame; toggled by startDetection and stopDetection.
     */
    boolean detecting = false;
    /**
     * Created once with this view and reused whenever the camera is reopened; it reads detecting,
     * classifier, previewSize and camera from this view.
     */
    private Camera.PreviewCallback previewCallback = new MLCameraPreviewCallback(this);
    /**
     * Index of the back-facing camera, or -1 when none was found; getDisplayRotation reads it.
     */
    private int cameraId=-1;

    /**
     * True between surfaceCreated and surfaceDestroyed; the permission handler uses it to decide
     * whether to open the camera right away.
     */
    boolean surfaceAvailable = false;

    SurfaceHolder surfaceHolder;

    Camera camera;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KonyApplication.getLogger().log(0, TAG, "surfaceCreated called");
        // Marked before the permission check so that a grant arriving later finds the surface
        // ready.
        surfaceAvailable = true;
        // 4: camera permission, 50002: permission granted
        int result = RuntimePermissions.checkPermissionStatus(4);
        // When permission is already granted only the camera is opened; the preview starts in
        // surfaceChanged, which the platform calls after surfaceCreated.
        if(result == 50002)
        {
            isPermissionAvailable =  true;
            openCamera();
        }else{

            // Otherwise the handler opens the camera and starts the preview once the user answers.
            RuntimePermissions.requestPermissionWithListener(4, new CameraPermissionHandler(this));
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        KonyApplication.getLogger().log(0, TAG, "surfaceChanged called : width = "+width+
                "height = "+height);

        // These sizes feed chooseOptimalPreviewSize; releaseCamera sets them back to zero.
        previewWidth = width;
        previewHeight = height;

        // Reopens a camera released earlier, for example by handleOrientationChange, as long as
        // permission was granted.
        if(camera == null && isPermissionAvailable){
            openCamera();
        }
        // startPreview returns at once when no camera is open.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KonyApplication.getLogger().log(0, TAG, "surfaceDestroyed called ");
        surfaceAvailable = false;
        releaseCamera();
    }

    /**
     * Set once the permission is known to be granted, whether it was already held or granted
     * through the request.
     */
    boolean isPermissionAvailable = false;

    public boolean openCamera(){
        KonyApplication.getLogger().log(0, TAG, "openCameraAndSetPreviewDisplay called");

        int cam = -1;

        // Picks the first back-facing camera. With none, false is returned and no failure callback
        // is made.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cam = i;
                break;
            }
        }
        cameraId = cam;
        if(cameraId == -1)
            return false;

        try {
            // Camera.open throws RuntimeException when the camera is unavailable; that is reported
            // as failure code 3.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            KonyApplication.getLogger().log(2, TAG, "Exception:"+e.toString());
            if(failureListener != null){
                failureListener.onFailure(3);
            }
            return false;
        }

        if (camera != null) {
            try {
                // Associate the camera with the surface holder
                camera.setPreviewDisplay(getHolder());

            } catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, "Exception:"+e.toString());
                if(failureListener != null){
                    failureListener.onFailure(3);
                    releaseCamera();
                    return false;
                }
            }
        }

        // The preview is not started here; startPreview does that.
        return true;
    }

    /**
     * Size of the running preview, which gives the classifier its frame dimensions.
     */
    Camera.Size previewSize;

    ImageClassifier classifier;

    public void setClassifier(ImageClassifier classifier){
        KonyApplication.getLogger().log(0, TAG, "setKonyImageClassifier called");
        this.classifier = classifier;
    }

    CameraFailureListener failureListener;

    public void setFailureListener(CameraFailureListener failureListener){
        KonyApplication.getLogger().log(0, TAG, "setOnMLCameraFailureListener called");
        this.failureListener = failureListener;
    }

    public void startDetection(){
        KonyApplication.getLogger().log(0, TAG, "startDetection called");

        detecting = true;
    }

    public void stopDetection(){
        KonyApplication.getLogger().log(0, TAG, "stopDetection called");

        detecting = false;
    }

    /**
     * Lets startPreview stop a running preview before reconfiguring, and lets releaseCamera stop
     * it before release.
     */
    private boolean previewing = false;

    public void startPreview() {
        KonyApplication.getLogger().log(0, TAG, "setCameraParametersAndStartPreview called");

        // When called before the camera is open, for example from surfaceChanged without
        // permission, it only logs and returns.
        if(camera == null) {
            KonyApplication.getLogger().log(0, TAG, "mCamera is null");
            return;
        }
        
        try {
    
            Camera.Parameters parameters = camera.getParameters();
            // We choose the preview size that best matches the size available on user screen
            previewSize = chooseOptimalPreviewSize(previewWidth, previewHeight);
    
            // A null choice keeps the camera's default preview size, which is read back below to
            // size the buffer.
            if(previewSize!=null)
                parameters.setPreviewSize(previewSize.width,previewSize.height);

            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // We need to take care of orientation.
            // We do that by changing the orientation of the preview through setDisplayOrientation method
            // We also set the Parameter's rotation property so that when picture is taken it will be oriented properly
            int orientation = getDisplayRotation();
            // getDisplayRotation returns -1 when there is no activity context, and the orientation
            // is then left as it is.
            if (orientation != -1) {
                camera.setDisplayOrientation(orientation);
                parameters.setRotation(orientation);
            }
            
            // Preview frames are delivered into a supplied data buffer.
            parameters.setPreviewFormat(ImageFormat.NV21);

            // In this mode frames arrive only in buffers supplied through addCallbackBuffer; the
            // callback hands each one back, so a single buffer keeps circulating.
            camera.setPreviewCallbackWithBuffer(previewCallback);
    
            if(previewSize == null)
                previewSize = camera.getParameters().getPreviewSize();

            // We decide the frame size and create a buffer for it
            byte[] imageData = createPreviewBuffer(previewSize);
            camera.addCallbackBuffer(imageData);
    
            // A running preview is stopped before the new parameters are applied.
            if (previewing) {
                camera.stopPreview();
            }
    
            camera.setParameters(parameters);
            camera.startPreview();
            previewing = true;
        }catch (Exception e){
            // Any setup failure reports code 3 and releases the camera.
            KonyApplication.getLogger().log(2, TAG, e.toString());
            if(failureListener != null){
                failureListener.onFailure(3);
            }
            releaseCamera();
            return;
        }

    }
    
    private int previewWidth;
    private int previewHeight;

    private int getDisplayRotation() {
        KonyMain konyMain = KonyMain.getActContext();
        if(konyMain == null){
            return -1;
        }
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = konyMain.getWindowManager()
                .getDefaultDisplay()
                .getRotation();
        // Converts the display rotation constant to degrees; an unknown value stays 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example for a back camera with sensor orientation 90 and the display at ROTATION_90: (90
        // - 90 + 360) % 360 = 0. For a front camera at 270 and ROTATION_0: 270 % 360 = 270, then
        // (360 - 270) % 360 = 90, which compensates for the mirrored preview.
        int result = 0;

        // compute the rotation required with respect to camera sensor
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }else{
            result = (info.orientation - degrees + 360) % 360;
        }
    
        return result;
    }

    private Camera.Size chooseOptimalPreviewSize (int textureViewWidth, int textureViewHeight) {

        // Requires an open camera; every supported size is logged.
        List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();

        KonyApplication.getLogger().log(0, TAG, "Previewsize list");
        for (Camera.Size size : list) {
            KonyApplication.getLogger().log(0, TAG, "" + size.width + " x " + size.height);
        }

        // The first supported size decides whether the camera lists sizes as landscape (width >
        // height) or portrait.
        Camera.Size defaultSize = list.get(0);
        // match the view's orientation to the orientation of the camera sizes
        boolean transpose = defaultSize.width > defaultSize.height
                ? textureViewWidth < textureViewHeight
                : textureViewWidth > textureViewHeight;

        // Example: with landscape camera sizes and a portrait view of 1080 x 1920, transpose is
        // true, so the target becomes 1920 x 1080, ratio 1.78.
        int width = transpose ? textureViewHeight : textureViewWidth;
        int height = transpose ? textureViewWidth : textureViewHeight;
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = ((double) width) / height;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // First pass: among sizes whose aspect ratio is within 0.1 of the target, keep the one
        // whose height is closest to the target height; on a tie the earlier size wins.
        for (Camera.Size size : list) {
            double ratio = ((double) size.width) / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // Fallback: among sizes no larger than the target in either dimension, take the one
        // closest by Euclidean distance. It returns null when every size is larger.
        if (optimalSize == null) {
            KonyApplication.getLogger().log(0, TAG, "optimalSize = null");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : list) {
                if(size.width > width || size.height > height) continue;;

                double diff = Math.hypot(size.height - height, size.width - width);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }

        if (optimalSize != null)
        KonyApplication.getLogger().log(0, TAG, "selected PreviewSize = "
                +optimalSize.width+" x "+optimalSize.height);

        return optimalSize;
    }

    private static byte[] createPreviewBuffer(Camera.Size previewSize) {
        // NV21 uses 12 bits per pixel; for 640 x 480 that is 3,686,400 bits, or 460,800 bytes,
        // plus one spare byte for 460,801.
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) previewSize.height * previewSize.width * bitsPerPixel;
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0) + 1;

        return new byte[bufferSize];
    }    

    /**
     * Only releases the camera; surfaceChanged reopens it the next time the surface changes.
     */
    public void handleOrientationChange(){
        KonyApplication.getLogger().log(0, TAG, "handleOrientationChange is called");
        releaseCamera();
    }
    
    private void releaseCamera() {
        KonyApplication.getLogger().log(0, TAG, "releaseCameraResource() called ");
        // When no camera is open this only zeroes the sizes, so it can be called repeatedly.
        if(camera != null) {
            if(previewing){
                camera.stopPreview();
                previewing = false;
            }
            // Detaches the frame callback before the camera is released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        previewWidth = 0;
        previewHeight = 0;
    }

    public void release(){
        releaseCamera();
    }
    
    @Override
    public String getLabel() {
        return "KonyMLCamera";
    }
    
    /**
     * Receives numeric codes: 3 from opening the camera or setting up the preview, and 50001 from
     * a denied permission.
     */
    static public interface CameraFailureListener{
        void onFailure(int errorCode);
    }
    
}
