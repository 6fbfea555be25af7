/*
 * Routes each touch event it receives to the picker container's drag handling, passing the event
 * unchanged.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.media.TouchListener;

final class DragListener implements TouchListener {
    private PickerView2 container;

    DragListener(PickerView2 container2) {
        this.container = container2;
    }

    @Override
    public final void handleTouch(MotionEvent event) {
        this.container.handleDragEvent(event);
    }
}
