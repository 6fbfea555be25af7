/*
 * Passes each touch event straight to the selector widget's drag handling, so the selector sees
 * every raw motion event.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.media.TouchListener;

final class RadioDragListener implements TouchListener {
    private SelectorWidget selector;

    RadioDragListener(SelectorWidget selector2) {
        this.selector = selector2;
    }

    @Override
    public final void handleTouch(MotionEvent event) {
        this.selector.handleDragEvent(event);
    }
}
