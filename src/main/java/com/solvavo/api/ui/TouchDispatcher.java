/*
 * Feeds each touch on a view to the camera controller's detectors and reports the touch handled if
 * either consumed it.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchDispatcher implements View.OnTouchListener {

    private CameraController host;

    TouchDispatcher(CameraController host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // A null primary detector counts as not handled; the secondary detector is consulted only
        // when it is enabled.
        boolean handled = this.host.touchDetector != null ? this.host.touchDetector.onTouchEvent(event) : false;
        // Both detectors always receive the event
        boolean secondaryHandled = this.host.secondaryTouchEnabled && this.host.secondaryTouchDetector != null ? this.host.secondaryTouchDetector.onTouchEvent(event) : false;
        return handled || secondaryHandled;
    }
}
