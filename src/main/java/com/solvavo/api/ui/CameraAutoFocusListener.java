package com.solvavo.api.ui;

import android.hardware.Camera;

import com.solvavo.android.KonyApplication;

/**
 * Auto focus listener for camera preview
 */
final class CameraAutoFocusListener implements Camera.AutoFocusCallback {

	private CameraController controller;

	/**
	 * Constructor
	 * 
	 * @param controller
	 *            camera controller for which this listener needs to be created
	 */
	CameraAutoFocusListener(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		KonyApplication.getLogger().log(
				0, "KonyCamera",
				"onAutoFocus: Success = " + success);
		controller.onAutoFocusDone();
	}
}
