/*
 * Dispatches camera widget calls by their interned method name. Each of the five capture methods
 * wraps the arguments in a runnable, posts it to the main thread and returns at once with no
 * values. releaseRawBytes is handed to a new CameraLib on the calling thread, and its result is
 * returned.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

/**
 * The camera widget's methods (voltmx.ui.Camera). Each call runs on the UI thread, where the
 * camera is used; args[0] is the CameraWidget. releaseRawBytes is camera.releaseRawBytes called
 * on the widget. Scripts construct the widget itself with new voltmx.ui.Camera(...), which the VM
 * builds.
 */
public final class CameraWidgetLib extends JSLibrary {
    private static final String[] methodNames = {"openCamera", "closeCamera", "takePicture",
            "startVideoCapture", "stopVideoCapture", "releaseRawBytes"};

    public CameraWidgetLib() {
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        KonyApplication.getLogger().log(1, "JSCameraWidgetLib", " ENTER <Camera Object>." + methodName);
        String name = methodName.intern();
        if (name == "openCamera") {
            // Because the work is posted, execute returns before the camera has acted, and nothing
            // from the runnable reaches the script as a return value.
            KonyMain.runOnMainThread(new OpenCameraRunnable(this, args));
        } else if (name == "closeCamera") {
            KonyMain.runOnMainThread(new CloseCameraRunnable(this, args));
        } else if (name == "takePicture") {
            KonyMain.runOnMainThread(new TakePictureRunnable(this, args));
        } else if (name == "startVideoCapture") {
            KonyMain.runOnMainThread(new StartVideoCaptureRunnable(this, args));
        } else if (name == "stopVideoCapture") {
            KonyMain.runOnMainThread(new StopVideoCaptureRunnable(this, args));
        } else if (name == "releaseRawBytes") {
            // Unlike the others, this call runs synchronously on the calling thread, so
            // CameraLib's result comes back as this call's values.
            return new CameraLib().execute(methodName, args);
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "voltmx.ui.Camera";
    }
}
