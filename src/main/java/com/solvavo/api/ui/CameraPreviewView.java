/*
 * Opens and drives the device camera behind a camera widget's preview surface. The surface
 * callbacks and onShow share one camera. It opens only once the permission check reports the
 * granted status, setPreviewDisplay binds it to this surface, and the subclass's configurePreview
 * starts the preview. surfaceDestroyed and onCleanup release it. Failures go through
 * handleCameraError, which releases the camera and reports status 3. Package-private fields are
 * the state shared with CameraController and subclasses.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.media.RuntimePermissions;

import java.io.File;
import java.util.List;

/**
 * The camera's preview: a SurfaceView on android.hardware.Camera, placed in a layout of its own
 * (rootLayout: the preview with any overlay, then the subclass's controls). The camera opens when
 * the view shows (onShow, or the surface once the permission is granted) and is released when
 * the surface goes or the widget closes it; a picture is taken through the CameraController.
 */
public abstract class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, RuntimePermissions.PermissionListener {

    /** Told of a finished capture: true with the picture's or the recording's Uri. */
    public interface CaptureCallback {
        void onCaptureComplete(boolean success, Uri uri);
    }

    /** Told of a failure: 3 the camera could not be used, 6 a capture failed, 50001 no permission. */
    public interface StatusListener {
        void notifyStatus(int status);
    }

    /** RuntimePermissions' code of the camera permission. */
    private static final int CAMERA_PERMISSION = 4;

    /**
     * Null whenever no camera is held; every use checks it, and releaseCamera sets it back to
     * null.
     */
    Camera camera;
    /**
     * Read when the camera opens; applyFlashMode changes this object, and per Android a change
     * takes effect only once it is set back on the camera.
     */
    Camera.Parameters cameraParams;
    /**
     * The id of the opened camera, -1 before one has opened; getDisplayOrientation returns -1
     * while it is -1.
     */
    int cameraId = -1;
    /** The file the next picture is written to. */
    File captureTarget;
    /** The activity orientation to keep while the preview shows; -1 leaves it as it is. */
    int requestedOrientation = -1;
    /**
     * The surface size from the last surfaceChanged, kept for configurePreview.
     */
    int surfaceWidth;
    int surfaceHeight;
    String defaultFlashMode;
    /** 0 auto, 1 on, 2 off, 3 torch; another value restores the camera's own mode; -1 leaves it. */
    int flashMode = -1;
    boolean zoomEnabled;
    boolean zoomSupported;
    int minZoom;
    int maxZoom;
    int initialZoom;
    float minCircleSize;
    float maxCircleSize;
    int circleSize;
    /**
     * releaseCamera calls stopPreview only while this is true.
     */
    boolean previewRunning;
    /**
     * The last screen rotation getDisplayOrientation read, -1 before it runs.
     */
    int displayRotation = -1;
    /**
     * Holds the value of CameraKeys.FOCUS_MODE, 1 by default.
     */
    int focusMode = 1;
    /**
     * setOrientation acts only once this is true.
     */
    boolean layoutBuilt;
    DrawableStyle borderSkin;
    DrawableStyle frameSkin;
    LinearLayout.LayoutParams previewParams;
    FrameLayout.LayoutParams surfaceParams;
    ViewGroup.LayoutParams rootParams;
    FrameLayout previewContainer;
    View overlayView;
    LinearLayout rootLayout;
    /**
     * onCleanup clears its callback so the drawable holds no reference to a view.
     */
    Drawable defaultBackground;
    /** Where a recording goes: 1 the media store, 2 a file of the app. */
    int storageLocation = 2;
    CaptureCallback captureCallback;
    boolean controlsHidden;
    /**
     * The last picture's JPEG bytes, set by the controller.
     */
    byte[] capturedData;
    Uri captureResult;
    StatusListener statusListener;
    final CameraController controller;

    /**
     * Registering as the holder's callback lets the surface's lifecycle drive the camera. The -1
     * layout params are MATCH_PARENT, and the layouts created here stay empty until buildLayout
     * fills them.
     */
    public CameraPreviewView(Context context) {
        super(context);
        getHolder().addCallback(this);
        this.rootLayout = new LinearLayout(context);
        this.rootParams = new ViewGroup.LayoutParams(-1, -1);
        this.previewContainer = new FrameLayout(context);
        this.previewParams = new LinearLayout.LayoutParams(-1, -1);
        this.surfaceParams = new FrameLayout.LayoutParams(-1, -1);
        this.defaultBackground = new PaintDrawable(0xFFDDDDDD);
        this.controller = new CameraController(this);
        // A tap on the preview takes a picture.
        setOnClickListener(new CameraClickListener(this.controller));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With the permission already granted, the surface opens the camera itself; otherwise it
        // waits for onShow to ask. setPreviewDisplay runs either way and returns false when there
        // is no camera.
        if (this.camera == null && RuntimePermissions.checkPermissionStatus(CAMERA_PERMISSION) == 50002) {
            openCamera();
        }
        setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // configurePreview runs on every size change, not only the first.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        configurePreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface the preview draws to is gone, so the camera is let go; it opens again at the
        // next surfaceCreated or onShow.
        releaseCamera();
    }

    /** Opens the camera, after asking for the permission where it is not granted, and starts its preview. */
    public void onShow() {
        // Asks and returns at once; onPermissionsResult calls onShow again once the permission is
        // granted.
        if (RuntimePermissions.checkPermissionStatus(CAMERA_PERMISSION) != 50002) {
            RuntimePermissions.requestPermissionWithListener(CAMERA_PERMISSION, this);
            return;
        }
        // A camera that is already open is kept; when opening fails, openCamera has already
        // reported status 3.
        if (this.camera == null && !openCamera()) {
            return;
        }
        // configurePreview runs only once the camera is bound to this holder.
        if (setPreviewDisplay()) {
            configurePreview();
        }
    }

    @Override
    public final void onPermissionsResult(int status) {
        // A denial reaches statusListener as 50001; with no listener it is dropped.
        if (status == 50002) {
            onShow();
        } else if (this.statusListener != null) {
            this.statusListener.notifyStatus(50001);
        }
    }

    /** The first back-facing camera, else the first one; false (and status 3) when none opens. */
    private boolean openCamera() {
        // Example: with camera 0 facing front and camera 1 facing back, id starts at 0 and the
        // loop picks 1. With only a front camera, 0 stays. With no camera, id stays -1 and the
        // throw below sends it to the same catch.
        int count = Camera.getNumberOfCameras();
        int id = count > 0 ? 0 : -1;
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        try {
            if (id == -1) {
                throw new RuntimeException("no camera");
            }
            // Camera.open throws a RuntimeException when the camera is in use or unavailable, and
            // that lands in the catch below.
            this.camera = Camera.open(id);
            this.cameraId = id;
            this.cameraParams = this.camera.getParameters();
            this.zoomSupported = this.cameraParams.isZoomSupported();
            // maxZoom stays 0 where zoom is not supported.
            this.maxZoom = this.zoomSupported ? this.cameraParams.getMaxZoom() : 0;
            return true;
        } catch (RuntimeException e) {
            KonyApplication.getLogger().log(2, getTagName(), "Camera.open: " + e);
            handleCameraError();
            return false;
        }
    }

    private boolean setPreviewDisplay() {
        if (this.camera == null) {
            return false;
        }
        try {
            // Any failure to bind the surface releases the camera and reports status 3.
            this.camera.setPreviewDisplay(getHolder());
            return true;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, getTagName(), "setPreviewDisplay: " + e);
            handleCameraError();
            return false;
        }
    }

    /** Takes a picture unless one is being taken; it reaches captureCallback. */
    public final void takePicture() {
        // Only one capture runs at a time; capturing clears on success, on failure and when the
        // camera is released.
        if (this.camera != null && !this.controller.capturing) {
            this.controller.capture();
        }
    }

    public void setOrientation(int orientation) {
        if (this.layoutBuilt) {
            applyLayoutOrientation(orientation);
        }
    }

    /** The layout orientation that matches the screen: 6 side by side, 7 one above the other. */
    final int getScreenLayoutOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 7;
    }

    /** Sets the flash mode that flashMode names, where the camera has it. */
    final void applyFlashMode() {
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};
        // flashMode indexes this array: for example, 2 picks FLASH_MODE_OFF, and any value outside
        // 0 to 3 falls back to defaultFlashMode.
        String mode = this.flashMode >= 0 && this.flashMode < modes.length ? modes[this.flashMode] : this.defaultFlashMode;
        List<String> supported = this.cameraParams.getSupportedFlashModes();
        // A mode the camera lacks, or a camera with no flash modes at all (a null list), leaves
        // the setting unchanged.
        if (mode != null && supported != null && supported.contains(mode)) {
            this.cameraParams.setFlashMode(mode);
        }
    }

    /**
     * The rotation that turns the camera's picture upright on the screen, or -1 without an
     * activity; it keeps the screen's rotation in displayRotation.
     */
    final int getDisplayOrientation() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null || this.cameraId == -1) {
            return -1;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        this.displayRotation = rotation;
        // Maps the Surface rotation constant to degrees.
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        // Example: a front camera mounted at 270 with the screen at ROTATION_0 gives (360 - 270 %
        // 360) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's picture is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera mounted at 90 with the screen at ROTATION_90 gives (90 - 90 +
        // 360) % 360 = 0; the +360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size whose width to height ratio is within 0.1 of the given one and whose height is
     * nearest the surface's; without one, the size whose height is nearest.
     */
    final Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double ratio, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Heights are compared with the surface's shorter side, so portrait and landscape surfaces
        // of the same size give the same target.
        int target = Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        // Pass 0 keeps only sizes within 0.1 of ratio, and pass 1 runs only if none matched,
        // dropping the ratio test. Example: with ratio 1.333 on a 1080x1920 surface the target is
        // 1080. 1440x1080 (diff 0) beats 1280x960 (diff 120), and 1920x1080 (ratio 1.778) is
        // skipped in pass 0.
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Camera.Size size : sizes) {
                if (pass == 0 && Math.abs((double) size.width / size.height - ratio) > 0.1) {
                    continue;
                }
                double diff = Math.abs(size.height - target);
                // Strict less-than keeps the first of several equally close sizes.
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /** Reports that the camera could not be used (status 3) and lets it go. */
    final void handleCameraError() {
        KonyApplication.getLogger().log(2, getTagName(), "camera error");
        // The camera is freed before the listener is told.
        releaseCamera();
        if (this.statusListener != null) {
            this.statusListener.notifyStatus(3);
        }
    }

    final void releaseCamera() {
        if (this.camera != null) {
            // stopPreview runs only if the preview was started. Nulling camera afterwards makes
            // every other method treat the camera as gone.
            if (this.previewRunning) {
                this.camera.stopPreview();
            }
            this.camera.release();
            this.camera = null;
        }
        this.previewRunning = false;
        // A capture in progress is abandoned, so takePicture can start a new one once a camera is
        // open again.
        this.controller.capturing = false;
    }

    public void onCleanup() {
        releaseCamera();
        this.defaultBackground.setCallback(null);
    }

    /** Chooses the preview's size and settings and starts the preview. */
    public abstract void configurePreview();

    /** Takes the widget's properties that the view reads. */
    public abstract void applyProperties(LuaTable prop);

    public abstract void applyFocusMode();

    /** Puts the preview and the controls into rootLayout; once. */
    public abstract void buildLayout();

    /** 6 or 2: the controls beside the preview; 7: below it. */
    public abstract void applyLayoutOrientation(int orientation);

    public abstract void setHidden(boolean hidden);

    public abstract void onDetach();

    public abstract void setCaption(String caption);

    public abstract void resetView();

    public abstract String getTagName();
}
