/*
 * Touch callback that passes each motion event straight to the widget's handleDragEvent, adding no
 * handling of its own.
 */
package app.media;

import android.view.MotionEvent;

final class DragEventForwarder implements TouchHelper {
    private DataWidget bridge;

    DragEventForwarder(DataWidget view) {
        bridge = view;
    }

    public final void onTouch(MotionEvent motionEvent) {
        bridge.handleDragEvent(motionEvent);
    }
}
