/*
 * Touch listener that either consumes everything and reports downs, or forwards non-down events to
 * drag handling and lets the list handle the touch.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener of the CollectionView widget's view: in release mode a touch down sends the
 * widget event and every touch is consumed; otherwise moves, ups and cancels feed the widget's drag
 * handling and the touch goes on to the list.
 */
final class CollectionTouchListener implements View.OnTouchListener {
    private final CollectionView2 owner;

    CollectionTouchListener(CollectionView2 owner) {
        this.owner = owner;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (AppState.isReleaseMode()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.owner.sendEvent();
            }
            // Returning true keeps the view's own touch handling from running, so in release mode
            // the list gets no touches.
            return true;
        }
        // Downs never reach drag handling here, and other actions reach it only when the widget
        // has drag events.
        if (event.getAction() != MotionEvent.ACTION_DOWN && this.owner.hasDragEvents()) {
            this.owner.handleDragEvent(event);
        }
        return false;
    }
}
