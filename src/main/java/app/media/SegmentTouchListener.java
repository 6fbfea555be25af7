/*
 * Decides for each touch whether the segment's view consumes it (release mode) or passes it on
 * after drag handling.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener of a segment's view: in release mode a touch down sends the widget event and
 * every touch is consumed; otherwise moves, ups and cancels feed the widget's drag handling and
 * the touch goes on to the list.
 */
final class SegmentTouchListener implements View.OnTouchListener {
    private final AnimationEvent segment;

    SegmentTouchListener(AnimationEvent segment) {
        this.segment = segment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (AppState.isReleaseMode()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                segment.sendEvent();
            }
            return true;
        }
        // The down event is skipped here; only later events reach handleDragEvent, and only when
        // the widget has drag events.
        if (event.getAction() != MotionEvent.ACTION_DOWN && segment.hasDragEvents()) {
            segment.handleDragEvent(event);
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
