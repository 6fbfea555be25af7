/*
 * Called by the list view for each dispatched touch; it reports down and up as widget events only
 * when the widget has the matching callback.
 */
package app.media;

import android.view.MotionEvent;

/**
 * Sees every touch of the CollectionView, including those its rows consume, and reports the
 * widget's onTouchStart / onTouchEnd events.
 */
final class CollectionTouchHandler {
    private final CollectionView2 owner;

    CollectionTouchHandler(CollectionView2 owner) {
        this.owner = owner;
    }

    void onTouchEvent(MotionEvent event) {
        // Masked action, so a second finger going down or up is not reported.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && this.owner.onTouchStartCallback != null) {
            this.owner.reportUIEvent("Touch", "onTouchStart");
        } else if (action == MotionEvent.ACTION_UP && this.owner.onTouchEndCallback != null) {
            this.owner.reportUIEvent("Touch", "onTouchEnd");
        }
    }
}
