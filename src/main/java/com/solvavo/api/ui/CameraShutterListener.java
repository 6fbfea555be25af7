package com.solvavo.api.ui;

import android.hardware.Camera;

/**
 * Camera shutter listener when the camera action is taken
 */
final class CameraShutterListener implements Camera.ShutterCallback {
	private CameraController controller;

	/**
	 * Constructor
	 * 
	 * @param controller
	 *            camera controller for which this listener needs to be created
	 */
	CameraShutterListener(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public final void onShutter() {
	}
}
