/*
 * Runs one capture at a time for a CameraPreviewView and reads and writes that view's fields
 * directly. capture picks a cache file, then either starts autofocus through a
 * CameraAutoFocusListener or calls onAutoFocusDone at once. onAutoFocusDone asks the camera for a
 * JPEG, with this object as the picture callback. onPictureTaken saves the bytes, sets
 * captureResult, restarts the preview and reports success; any failure clears capturing and
 * reports status 6.
 */
package com.solvavo.api.ui;

import android.hardware.Camera;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the preview's camera: focuses first where the camera focuses on request,
 * then writes the JPEG that the camera gives to a file of the app's cache (where
 * camera.releaseRawBytes deletes it) and hands its Uri to the view's capture callback.
 */
final class CameraController implements Camera.PictureCallback {
	/**
	 * Shared state: camera and the callbacks are read from the view, and captureTarget,
	 * capturedData and captureResult are written back to it.
	 */
	private final CameraPreviewView view;

	/** True from the request until the picture is handed on. */
	boolean capturing;

	CameraController(CameraPreviewView view) {
		this.view = view;
	}

	final void capture() {
		if (view.camera == null) {
			return;
		}
		capturing = true;
		view.captureTarget = new File(KonyMain.getAppContext().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		String focus = view.camera.getParameters().getFocusMode();
		// Only the auto and macro focus modes take an autoFocus request; any other mode goes
		// straight to the shot.
		if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focus) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focus)) {
			view.camera.autoFocus(new CameraAutoFocusListener(this));
		} else {
			onAutoFocusDone();
		}
	}

	final void onAutoFocusDone() {
		// The camera may have been released while focusing, since releaseCamera nulls it; the
		// capture then ends without a status.
		if (view.camera == null) {
			capturing = false;
			return;
		}
		try {
			// Arguments are a shutter listener, no raw callback, and this object as the JPEG
			// callback. Android throws a RuntimeException when the camera cannot take a picture in
			// its current state.
			view.camera.takePicture(new CameraShutterListener(this), null, this);
		} catch (RuntimeException e) {
			KonyApplication.getLogger().log(2, "KonyCamera", "takePicture: " + e);
			failed();
		}
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		// The bytes are kept on the view as well as being written to captureTarget.
		view.capturedData = data;
		try {
			FileOutputStream out = new FileOutputStream(view.captureTarget);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			KonyApplication.getLogger().log(2, "KonyCamera", "saving the picture: " + e);
			failed();
			return;
		}
		view.captureResult = Uri.fromFile(view.captureTarget);
		capturing = false;
		// The preview stops once a picture is taken.
		if (view.camera != null) {
			view.camera.startPreview();
		}
		if (view.captureCallback != null) {
			view.captureCallback.onCaptureComplete(true, view.captureResult);
		}
	}

	private void failed() {
		capturing = false;
		if (view.statusListener != null) {
			view.statusListener.notifyStatus(6);
		}
	}
}
