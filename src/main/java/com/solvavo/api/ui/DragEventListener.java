/*
 * Passes every touch event it receives straight to the owning container's handleDragEvent, without
 * filtering.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.media.TouchListener;

final class DragEventListener implements TouchListener {
    private LuaContainer owner;

    DragEventListener(LuaContainer container) {
        this.owner = container;
    }

    @Override
    public final void handleTouch(MotionEvent motionEvent) {
        this.owner.handleDragEvent(motionEvent);
    }
}
