package com.solvavo.api.ui;

import android.view.View;

/**
 * Listener to handle click events on camera view screen
 */
final class CameraClickListener implements View.OnClickListener {

    private CameraController controller;

    /**
     * Constructor
     * 
     * @param controller camera controller for which this listener needs to be created
     */
    CameraClickListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if(!controller.capturing)
        {
            controller.capture();
        }
    }
}
